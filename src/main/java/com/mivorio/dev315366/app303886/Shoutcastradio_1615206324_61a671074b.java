/*
 * Presents a list of audio streams and tracks, plays them through a bound AudioService and keeps
 * the screen in step with that service through local broadcasts. The playlist comes from a
 * playlist manager service that loads a saved JSON file or expands resource arrays, or it is built
 * on the spot from those arrays. The shared playlist field is read by the list adapter, by
 * syncServicePlaylist, by the receivers and by the cache sync task; when the service already holds
 * a matching list, the activity adopts the service's object. onStart binds the audio and cache
 * services and registers the receivers, and onStop saves the list, unbinds and unregisters, so
 * every service call checks for null first. Long presses open a track info dialog filled by
 * background tasks, plus share, ringtone and download actions; the ringtone actions wait on
 * runtime permissions.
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
 * The adapter built in refreshList calls back through the two adapter listener interfaces, so row
 * taps reach onItemClick and long presses reach onCreateContextMenu with the row position.
 */
public class Shoutcastradio_1615206324_61a671074b extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    //region Saved Instance Data
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo", GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key must be the same
     * in both places, or the restore gets defaults such as false and null.
     */
    private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady", NEED_REFRESH_ACTION_KEY = "NeedRefreshAction", PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle", TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum", TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear", TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast", TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    /**
     * Carries lastBadHtml across recreation, so hasNewHtml keeps comparing against the same URI.
     */
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    /**
     * Restores the last title text, which onCreate passes straight back to setTitleText.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";
    //endregion

    //region Instance Variables
    private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();
    /**
     * Background colour of the controls bar, set only when onToolbarSwatchReady gets a body swatch
     * other than -1.
     */
    private int toolbarColor;
    /**
     * Holds the text last passed to setTitleText; the Stopped and now-playing handlers compare it
     * with the no_track string to decide whether to blank the title.
     */
    private String statusText;
    /**
     * Set when audioConnection connects and set to null in onDestroy; onStop only unbinds, so
     * callers check it for null or use isPlaylistActive before relying on it.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between a successful cache connection and the unbind in onStop or a disconnect.
     */
    private boolean cacheBound;
    /**
     * Taken from the binder in cacheConnection; download, cache and delete actions fall back to
     * starting AudioCacheService with an intent while this is null.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop; the task's loops check isCancelled on each item, so a
     * cancel stops the pass partway through the playlist.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState;
     * it stays null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog; set to 0 whenever new info opens and saved only while
     * the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Text for the track info dialog, filled by fillTrackInfo or by the TrackInfoTask listener and
     * saved across recreation; a null or empty field hides its section in onPrepareDialog.
     */
    String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 is open; it is saved as a
     * Parcelable, and a restored value makes onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running info or stats task, kept so that cancelling the progress dialog or onDestroy can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Volatile, so a write made on one thread is seen by reads on any other; hasNewHtml skips the
     * stats fetch for a URI equal to this value.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need expanding; it decides
     * whether onStop saves the list and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Armed only on a fresh launch and cleared once auto-play has been decided, either in
     * onServiceConnected or in refreshList, whichever first has both a list and a service.
     */
    private boolean autoPlayPending;
    /**
     * True only between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner should show once the options menu exists;
     * onCreateOptionsMenu replays it through showRefreshAction.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be open; its OK button and cancel clear it, and
     * it survives recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Cleared together with the binding flag when the cache service disconnects.
     */
    private CacheSession pendingCache;
    private SeekBar seekBar;
    private TextView currentTimeView, trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet looked up; onCreate fills it from StationNames.getTitleResId, and the share
     * fallbacks use it to get the station name.
     */
    int accentColorIndex = -1;
    /**
     * -1 in both pending fields means no ringtone, notification or alarm request is waiting for a
     * permission; every result path sets them back to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a new message replaces the one already showing.
     */
    private Toast toast = null;
    /**
     * Starting value until applyThemeColors sets a colour from the toolbar theme or a swatch.
     */
    private int textColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBinding marks a bindService call still in progress, so onStart and playTrackAt do not
     * bind twice; onStop clears both flags after it unbinds.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Gates for the ringtone, notification and alarm entries of the long-press menu; each flag is
     * checked when the menu is built and again when a choice is handled.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * shareMenuEnabled gates the long-press share entry, and shareOptionEnabled gates the toolbar
     * share item.
     */
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    /**
     * Blink phase, read and flipped by the blinkTimer runnable.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity, so it posts to the thread that built the activity; the info task
     * listeners use it to change dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 means no display was available.
     */
    private int lastRotation = -1;
    /**
     * Track index from the AutoPlayTrack launch extra, or -1 when the extra is absent; it takes
     * precedence over auto-playing track 0.
     */
    private int autoPlayTrack = -1;
    //endregion

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName component, final IBinder service) {
            // The binder exposes the service through a reference whose get() returns the instance;
            // serviceBound tells onStop that an unbind is due.
            audioService = (AudioService) ((ServiceBinder) service).service.get();
            serviceBound = true;
            // Shows the title, time and buttons only if the service is already on this activity's
            // list.
            updateNowPlaying();

            // A service paused on this list stops the blink timer, so the time view is no longer
            // toggled.
            if (audioService != null && isPlaylistActive() == true && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.stop();
                }
            }

            // With no playlist yet, for example while the manager is still loading, the auto-play
            // flags stay armed and refreshList uses them once the list arrives.
            if (playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    // On a match the activity drops its own copy and uses the service's object, so
                    // index and state changes made by the service show up in the adapter without
                    // copying.
                    if (playlist.isSameAs(serviceList) == true) {
                        // The audioService has a matching playlist
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(serviceList);
                    }
                } else {
                    // A service with no list or an empty one receives this activity's playlist
                    // with auto-play off, so nothing starts unless one of the flags below fires.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the "AutoPlayTrack" extra takes precedence over the
                // generic auto-play of track 0. The early return makes sure only one of the two
                // ever fires, and both flags are cleared so a later reconnect does not replay.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending == true) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName component) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Once connected, the cache file names are set before any other use of the service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName component, final IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).service.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615206324_61a671074b_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName component) {
            cacheBound = false;
            pendingCache = null;
        }
    };

    // Toggles the current time view on each tick so it blinks
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick sets the view from timeVisible and then flips it, so two ticks make one
            // full blink.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible == true ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service once a second: it moves the seek bar when one exists, otherwise it updates
     * only the time text, and it posts itself again only while isPlaying, so the chain ends by
     * itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        // A position of -1 means the service has none; the seek bar receives it as
                        // it is, while the text falls back to 0:00.
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() == true) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() == true) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * True only when the service holds a list that isSameAs this activity's playlist; receivers,
     * buttons and prev or next all branch on it.
     */
    private boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * The intent carries only the file name; the list itself goes to the manager through the
     * static setCurrentPlaylist before the SAVE action starts.
     */
    private void savePlaylist() {
        final Context context = this;
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.SAVE", null, context, Shoutcastradio_1615206324_61a671074b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206324_61a671074b_playlist.json");
        Shoutcastradio_1615206324_61a671074b_PlaylistManager.setCurrentPlaylist(playlist);
        context.startService(intent);
    }

    /**
     * Looks the view up lazily, because onCreate never fetches currentTimeView; with no view in
     * the layout the call does nothing.
     */
    private void setTimeText(final String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Preference file for shuffle and repeat modes; it is kept apart from getPreferences, which
     * holds the list scroll state.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * False for a null or empty path or an unbound cache service; otherwise the service turns the
     * path into a full file path and the file system is checked for it.
     */
    private boolean cacheFileExists(final String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Starts the blink only when both the timer and the view exist, and shows the view at once so
     * the blink starts from a visible state.
     */
    private void showTimeIndicator() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void stopTimeIndicator() {
        if (blinkTimer != null)
            blinkTimer.stop();
    }

    // Hands the new playlist to the audio service, keeping its current track where possible
    private void syncServicePlaylist(final Playlist newList) {
        // Needs both a service and a new list; a service holding no list simply receives the new
        // one.
        if (audioService != null && newList != null) {
            final Playlist service = audioService.getPlaylist();
            if (service != null) {
                Playlist.ensureInitialized();
                // When the service's list is a different object from the playlist field, the new
                // list must match it by isSameAs, or the method returns without touching the
                // service.
                if (!service.isSameInstance((Object) playlist)) {
                    if (!service.isSameAs(newList)) {
                        return;
                    }
                    // The service's index is kept only if the item there is still the one the
                    // service reports as current. Example: index 2 holds item B while the service
                    // plays C, so C is looked up in the new list, first as an item and then by
                    // URI.
                    int current = service.getCurrentIndex();
                    if (current == -1 || !AudioItem.areSame(service.getItem(current), audioService.getCurrentItem())) {
                        // Current track has changed, find the item in the new list.
                        final AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            current = newList.indexOf(newItem);
                            if (current == -1) {
                                // Didn't find it, see if the playing URI exists in the new List
                                current = newList.indexOfUri(newItem.uri);
                            }
                        } else {
                            current = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own current index
                    // as it was.
                    if (newList.isValidIndex(current) == true) {
                        newList.setCurrentIndex(current);
                    }
                }
                // The new list copies the service's playback state before it is handed over.
                newList.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newList);
            audioService.playerType = 3;
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so it runs only while the activity is
     * started.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are ignored unless the service holds this activity's list, so playback of
            // another list cannot change this screen's title or controls.
            if (isPlaylistActive() == false) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState; Enum.valueOf throws
                // for any other string, including null.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing counts as playing for the buttons, so pause shows while the stream
                    // buffers, and the time resets to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showTimeIndicator();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    // The seek bar is looked up again here because onStop drops the cached
                    // reference.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showTimeIndicator();
                        // After a stop the title is blanked, unless it already shows the no_track
                        // text, which stays.
                        if (statusText != null && !(statusText.equals(getString(R.string.no_track)) == true))
                            setTitleText("");
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        showTimeIndicator();
                        break;
                    // A pause stops the blink, so the paused time stays still.
                    case Paused:
                        updatePlayPauseButtons(false);
                        stopTimeIndicator();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the whole list, so each row reflects the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            // A missing SEEK_POSITION extra reads as 0, which shows 0:00.
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. Non-empty text is blanked instead when
                // the service is stopped and the title is not no_track, which matches the Stopped
                // handler.
                if (text != null && text.length() != 0 == true) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !(statusText.equals(getString(R.string.no_track)) == true))
                        text = "";
                } else
                    text = getString(R.string.no_track);
                setTitleText(text);
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            // A null message leaves the title as it is.
            if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }
    }

    /**
     * Handles results from the playlist manager service; a loaded or expanded list is read from
     * the manager's static getCurrentPlaylist, not from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // See if our audio service is playing ours or a different playlist.
                final boolean playlistActive = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // Repeat is forced off on every loaded list, while shuffle comes from the saved
                // preference through getPlaylistOrder.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615206324_61a671074b.this.getPlaylistOrder();

                // Get the new playlist provided by the playlist manager
                final Playlist newPlaylist = Shoutcastradio_1615206324_61a671074b_PlaylistManager.getCurrentPlaylist();

                // So long as we have a new playlist, validate and use it.
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync the new playlist to the audio service
                    syncServicePlaylist(playlist);
                    // refreshList rebinds the adapter and may start a pending auto-play, which
                    // relies on the service having been synced just above.
                    refreshList();
                    // The loaded list is saved again through savePlaylist; the expanded branch
                    // below does not save, because requestPlaylistExpand already asks the manager
                    // for SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (playlistActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    // As in onServiceConnected, a service paused on this list stops the blink
                    // timer.
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        stopTimeIndicator();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved list loaded, the list is rebuilt from the resource arrays through
                // an expand request, which also shows the refresh spinner.
                requestPlaylistExpand();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean playlistActive = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaylistOrder();

                // Get the new playlist provided by the playlist manager
                final Playlist newPlaylist = Shoutcastradio_1615206324_61a671074b_PlaylistManager.getCurrentPlaylist();

                // So long as we have a new playlist, validate and use it.
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync the new playlist to the audio service
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (playlistActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner started by requestPlaylistExpand is hidden even when no new list
                // arrived.
                hideRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This local statusText shadows the field, so the title text held in the field
                // stays as it is.
                final String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // The STATUS extra must be an exact PlaylistStatus name; only ERROR_EXPANDING
                    // is acted on, and it stops the refresh spinner.
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Background pass that brings each playlist item's cache entry in line with the files on disk
     * and with what the service plays, and returns a Boolean telling onPostExecute whether to
     * redraw. It reaches the activity through the activity field, which has to be set before
     * execute.
     */
    final class CacheSyncTask
            extends AsyncTask<Object, Integer, Object> {
        Shoutcastradio_1615206324_61a671074b activity;

        @Override
        protected Object doInBackground(final Object[] args) {
            boolean changed = false;
            // Without both a playlist and a cache service no work is done and the result is false.
            if (activity.playlist != null && activity.audioCacheService != null) {

                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // The current item counts only when the service is on this list; otherwise
                    // currentItem is AudioItem.empty(), so no row matches as current.
                    final boolean playlistActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    final AudioItem currentItem = (playlistActive == true) ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    // Iterate through our local playlist instance and update the cache state accordingly
                    int count = activity.playlist.size();
                    // The loop checks isCancelled on each item, so cancel(true) from onStop ends
                    // the pass early.
                    for (int i = 0; i < count && isCancelled() == false; i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String currentFile = audioItem.uri;
                            final boolean isCurrent = audioItem.matches(currentItem);

                            // If there is a cache item for this URI, update its status
                            if (activity.audioCacheService.contains(currentFile) == true) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(currentFile);
                                // A pinned entry needs the cache enabled and its file present, or
                                // it is marked not downloaded. Example: with the cache disabled, a
                                // pinned entry whose file is on disk still gets
                                // setDownloaded(false).
                                if (cacheItem.pinned == true) {
                                    if (!(cacheEnabled && activity.cacheFileExists(cacheItem.path))) {
                                        activity.audioCacheService.setDownloaded(currentFile, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(currentFile, true);
                                    } else {
                                        activity.audioCacheService.setState(currentFile, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // If this item is still in the queued state...
                                final CacheItem.CacheState cacheState = cacheItem.state;
                                // A queued entry starts downloading only when auto-download is on
                                // and the item is downloadable and not a live stream.
                                if (autoDownload == true && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() == true && !(audioItem.source.isStream() == true))
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (playlistActive == false || isCurrent == false)) {
                                    // This URI was playing or streaming when the cache item state was last known, but not now
                                    activity.audioCacheService.setState(currentFile, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // If this item is currently playing, update its status now
                            if (playlistActive == true && isCurrent == true) {
                                if (activity.audioService.isPlaying() == true) {
                                    if (activity.audioService.isStreaming() == true) {
                                        activity.audioCacheService.setState(currentFile, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(currentFile, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused() == true) {
                                    activity.audioCacheService.setState(currentFile, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Iterate through our local playlist instance and update the cache state accordingly
                    int count = activity.playlist.size();
                    // Without a service only the download state is checked, and continue skips
                    // entries that need no change, so changed turns true only for real updates.
                    for (int i = 0; i < count && isCancelled() == false; i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String currentFile = audioItem.uri;

                            // If there is a cache item for this URI, update its status
                            if (activity.audioCacheService.contains(currentFile) == true) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(currentFile);
                                if (cacheItem.pinned == true) {
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.path)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(currentFile, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(currentFile, true);
                                    } else {
                                        activity.audioCacheService.setState(currentFile, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // The primitive is boxed into a Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Runs on the UI thread; a cancelled task or a pass with no changes skips the redraw.
            final Boolean changed = (Boolean) result;
            if (isCancelled() == false && changed == true && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Also the base of getAnalyticsEvent, which lowercases it into radio_event.
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206324_61a671074b_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Sets the mode on both the local playlist and the list the service plays, even when those
     * differ, then saves it under PLAYLIST_MODE, which getPlaylistOrder reads first.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String toastText) {
        if (playlist != null) playlist.shuffleMode = shuffleMode;
        final Playlist playing = (audioService != null ? audioService.getPlaylist() : null);
        if (playing != null) playing.shuffleMode = shuffleMode;

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the saved mode is in place when the method
                // returns.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /**
     * The service is told through setRepeatMode, while the local list's field is set directly; the
     * mode name is then saved under REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String toastText) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;

        // Save the new Repeat mode to our preferences
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /**
     * Ignores null or empty text; the first call creates the shared Toast, and later calls only
     * replace its text and show it again.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false, and that
     * blocks setting a ringtone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Asks the manager to load the saved JSON file, passing maxAge in milliseconds: 0 from
     * onCreate when info state is being restored, 86400000 (24 hours) otherwise.
     */
    private void requestPlaylistLoad(final long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615206324_61a671074b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206324_61a671074b_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The task and pending item are cleared at once, and the dialog switch is posted to handler:
     * progress dialog 3 is removed, the fields are filled, and info dialog 2 opens scrolled to the
     * top.
     */
    void showShoutcastInfo(final AudioItem item, final ShoutcastStats stats) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. Example: item title Station with song title Song gives
     * Station, a blank line, then Song; an empty song title leaves just Station.
     */
    private void fillTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        String shoutcastText;
        // The check compares references, so stats count as absent only when they are null or the
        // very object that empty() returns.
        if (stats != null && stats != ShoutcastStats.empty()) {
            final String newline = System.getProperty("line.separator");
            trackTitle = stats.getSongTitle().length() > 0 ? item.title + newline + newline + stats.getSongTitle() : item.title;
            // The stats text has five lines: online or offline from streamStatus (non-zero reads
            // as online), current and unique listeners, peak, maximum and bitrate.
            shoutcastText = new StringBuilder()
                    .append(getString(stats.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, stats.peakListeners)).append(newline)
                    .append(getString(R.string.metadata_max_listeners, stats.maxListeners)).append(newline)
                    .append(getString(R.string.metadata_bitrate, stats.bitrate)).toString();
        } else {
            trackTitle = item.title;
            shoutcastText = "";
        }
        trackShoutcast = shoutcastText;
        // Artist, album and year are cleared, so those dialog sections hide; the description comes
        // from the item.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.description;
    }

    /**
     * Colours the player controls from either a toolbar swatch or the toolbar theme.
     */
    private void applyThemeColors(int textColor) {
        // -1 means no swatch was given, so the colour comes from the toolbar theme attribute; if
        // that attribute does not resolve, the previous textColor stays.
        if (textColor == -1) {
            final int toolbarThemeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarThemeId));
                this.textColor = textColor;
            }
        } else
            this.textColor = textColor;
        // The accent starts as the text colour and is replaced by the toolbar theme's accent when
        // the theme resolves, with the text colour passed as the fallback.
        accentColor = this.textColor;
        int toolbarThemeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0)
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarThemeId), this.textColor);

        // Play, pause and stop are tinted with SRC_IN and the title and time text take the same
        // colour; views missing from the layout are skipped.
        ImageView image = (ImageView) findViewById(R.id.play);
        if (image != null)
            image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        image = (ImageView) findViewById(R.id.pause);
        if (image != null)
            image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        final TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null)
            title.setTextColor(this.textColor);
        final TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null)
            time.setTextColor(this.textColor);
        image = (ImageView) findViewById(R.id.stop);
        if (image != null)
            image.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Pause shows only when show is true and this list is active. Example: show true while the
     * service plays another list gives apply false, so play stays visible and pause hidden.
     */
    private void updatePlayPauseButtons(final boolean show) {
        final boolean apply = (show == true && isPlaylistActive() == true);
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (apply == true)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (apply == true)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True for any non-null URI that differs from lastBadHtml; a null URI returns false.
     */
    private boolean hasNewHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; leaving with
     * back goes to cancelCallback instead.
     */
    private void showPermissionDialog(final String title, final DialogInterface.OnClickListener callback, final DialogInterface.OnCancelListener cancelCallback) {
        new AlertDialog.Builder(this)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .setOnCancelListener(cancelCallback)
                .create()
                .show();
    }

    /**
     * Before Android M no runtime check applies, so it returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Stores the request first, because the system settings screen returns only through
     * onActivityResult with request code 50, which then replays applyMediaAsType with the stored
     * type and index.
     */
    private void requestWriteSettingsPermission(final int type, final int audioIndex) {
        pendingPermissionType = type;
        pendingPermissionRequest = audioIndex;
        String title = getString(R.string.write_settings_permission_request);
        showPermissionDialog(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the write-settings page for this app only.
                        settingsIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        Shoutcastradio_1615206324_61a671074b.this.startActivityForResult(settingsIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;

                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. Without it the method returns after asking, and type becomes
     * the request code, so onRequestPermissionsResult maps 1, 2 and 3 back to ringtone,
     * notification and alarm while the index waits in pendingPermissionRequest.
     */
    private void applyMediaAsType(final int type, final int audioIndex) {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = audioIndex;

        int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a dialog explains it first, and only its OK button sends
            // the request; cancel or back clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String title = getString(R.string.file_save_permission_request);
                showPermissionDialog(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615206324_61a671074b.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Shoutcastradio_1615206324_61a671074b.this.pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;

                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
            return;
        }

        // With the permission granted the work runs now: 1 ringtone, 2 notification, 3 alarm; any
        // other type does nothing, and the pending fields are then cleared.
        switch (type) {
            case 1:
                setMediaAsRingtone(audioIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setMediaAsRingtone(audioIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setMediaAsRingtone(audioIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Moves the local list's index first, then needs an adapter item at that position and a
     * service; without them nothing else happens, although the index has already moved.
     */
    private void playTrackAt(final int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        final AudioItem audioItem = (adapter != null ? adapter.getItem(position) : null);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // The play intent goes to the service's own class with the track index; clearing
            // trackTitleView makes the next setTitleText or updateNowPlaying look the view up
            // again.
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);
            this.trackTitleView = null;

            // If the service is not bound yet, binding with the same intent leaves the view
            // refresh to onServiceConnected; otherwise the view is refreshed now.
            if (serviceBound == false) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else
                updateNowPlaying();
        }
    }

    /**
     * Records the text in statusText even when the layout has no title view, so it can still be
     * saved and compared.
     */
    private void setTitleText(final String title) {
        this.statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * The checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and for ringtones a phone device; each failure shows its own long toast.
     * SetRingtoneService receives the item, the list folder and the type.
     */
    private void setMediaAsRingtone(final int position, final int type) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    if (audioItem.source.isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (this.isPhoneDevice() == true || !(type == RingtoneManager.TYPE_RINGTONE)) {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers here pass only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(final int ringtoneType) {
        int stringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return this.getString(stringId);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Needs the RecyclerView; the first call creates the adapter and later calls only swap in the
     * current playlist, then the saved scroll is restored.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615206324_61a671074b));
        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) playlistAdapter.setPlaylist(this.playlist);
        }

        // Restore the scrolling state if we can.
        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as stopped, or paused on another list.
                // Example: a service paused on this same list gives false, so coming back to the
                // screen does not restart it.
                if (audioService.isStopped() == true || audioService.isPaused() == true && playlistMatch == false) {
                    playTrackAt(autoPlayTrack);
                }
                // The explicit track is used up even when playback did not start, and
                // autoPlayPending is cleared below too, so track 0 never follows it.
                autoPlayTrack = -1;
            } else {
                // With no pending auto-play there is nothing to start or clear.
                if (!autoPlayPending) return;
                boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() == true || audioService.isPaused() == true && playlistMatch == false) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Asks the manager to build the list from the track resource arrays and save it afterwards;
     * the spinner shown here is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast.
     */
    private void requestPlaylistExpand() {
        final Context context = this;
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615206324_61a671074b_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615206324_61a671074b/radio_playlist_97";
        builder.sourceType = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClass = getClass().getName();
        // The manager receives a list with id, order and owner but no tracks; the tracks travel as
        // four resource ids in the intent.
        Shoutcastradio_1615206324_61a671074b_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206324_61a671074b_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206324_61a671074b_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206324_61a671074b_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206324_61a671074b_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206324_61a671074b_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        context.startService(intent);
        showRefreshAction();
    }

    /**
     * Saves the first fully visible row under listIndex; -1, when no row is fully visible, is
     * saved as 0. The list's playback state name and current index go under playerState and
     * currentTrack.
     */
    private void saveListState() {
        if (layoutManager != null) {
            final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            final int visible = position != -1 ? position : 0;
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", visible);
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
     * Reads listIndex back, 0 when it was never saved, and scrolls there only if the layout
     * manager exists.
     */
    private void restoreListScroll() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(position);
        }
    }

    /**
     * The saved PLAYLIST_MODE wins; Enum.valueOf throws if the saved name matches no mode. Without
     * a saved value the order is the local list's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistOrder() {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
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
     * Before the options menu exists, only the request is stored, and onCreateOptionsMenu calls
     * this again once refreshMenuItem is set.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears the stored request whether or not the menu exists, so a later menu build does not
     * show the spinner.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Acts only when the service plays this list; a service that is not active just shows 0:00,
     * and the buttons always follow isPlaying.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlaylistActive() == true) {
            if (audioService.isActive()) {
                // The title is pulled from the service only when no title view is held, which is
                // the case after playTrackAt or onStop cleared it.
                if (trackTitleView == null) setTitleText(audioService.getNowPlayingText());
                final int position = audioService.getPosition();
                setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() == true && currentTimeView != null) {
                    // Removing the pending callback first keeps a single updater chain when this
                    // runs several times.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same contentAdLayout that onCreate fills.
        AdManager.loadContentAd(Shoutcastradio_1615206324_61a671074b.this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are wired before the saved state is read, because restoring
        // statusText calls setTitleText, which needs the title view.
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        this.setTitle(R.string.Shoutcastradio_1615206324_61a671074b_activity_title);

        // Replace and create controls for audio
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id declared in the controls layout instead of assigning a new one to
            // the inflated view.
            controlsStub.setInflatedId(ViewStub.NO_ID);
            final View view = controlsStub.inflate();
            if (view == null)
                controlsStub.setVisibility(View.GONE);
        }

        // Hook controls for audio
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // Set up the recyclerView as a list view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The layout must contain R.id.recycler; the calls below use it without a null check.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Looked up once per instance; -1 marks a value not yet fetched.
        if (accentColorIndex == -1) accentColorIndex = StationNames.getTitleResId(this);

        boolean deferAction = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A restored pending item means an info fetch was under way; deferAction later makes
            // the load use a max age of 0.
            if (pendingItem != null) deferAction = true;
            trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null)
                setTitleText(statusText);
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }

        // Handle the intent, if we aren't recreated and we didn't arrive via a notification
        boolean fromNotification = false;
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play is armed only on a fresh launch. It stays off when the activity is recreated
        // (saved state present) or opened from the playback notification, so a rotation or a
        // notification tap never restarts playback.
        autoPlayPending = !(savedInstanceState != null || fromNotification == true);

        // Handle the playlist
        if (Shoutcastradio_1615206324_61a671074b_PlaylistManager.isLoading(this) == false) {
            // When the manager is idle, an expandable list is loaded from its saved file
            // (NOT_LOADED then triggers an expand) with the refresh action shown; a plain list is
            // built at once from the four resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206324_61a671074b_track_types, R.array.Shoutcastradio_1615206324_61a671074b_track_files);
            if (playlistExpandable == true) {
                needRefreshAction = true;
                // Load or expand the playlist
                final long maxAge = (deferAction == true || showingTrackInfo == true) ? 0L : 86400000L;
                requestPlaylistLoad(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1615206324_61a671074b/radio_playlist_97";
                builder = builder.withResources(this, R.array.Shoutcastradio_1615206324_61a671074b_track_files, R.array.Shoutcastradio_1615206324_61a671074b_track_titles, R.array.Shoutcastradio_1615206324_61a671074b_track_descriptions, R.array.Shoutcastradio_1615206324_61a671074b_track_types);
                builder.sourceType = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistOrder();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClass = getClass().getName();
                playlist = builder.build();

                // A list built here lets refreshList attach the adapter now; auto-play still waits
                // until a service is connected.
                refreshList();
            }
        } else {
            // If we are starting up and the playlist is loading, load it all by expanding if needed
            if (savedInstanceState == null) {
                // While the manager is already loading, the flags are worked out only on a fresh
                // start, since a restored bundle already holds them; the manager's broadcasts will
                // bring the list.
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206324_61a671074b_track_types, R.array.Shoutcastradio_1615206324_61a671074b_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expand shows the spinner, or stores the request until the menu exists.
            if (Shoutcastradio_1615206324_61a671074b_PlaylistManager.isExpanding(this) == true) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(Shoutcastradio_1615206324_61a671074b.this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Record the last rotation
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();

        // -1 tells applyThemeColors to take the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the material theme key.
        return themeChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission; if
     * the permission is now granted and a request is still stored, the ringtone action is
     * replayed, otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                    applyMediaAsType(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Request codes 1 to 3 are the types that applyMediaAsType passed; a denial or an empty result
     * does nothing, and every path then clears the pending request.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setMediaAsRingtone(this.pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setMediaAsRingtone(this.pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setMediaAsRingtone(this.pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    /**
     * Only expandable lists are refreshed on return: a status of EXPANDED triggers a new expand,
     * SAVED a load with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus status = Shoutcastradio_1615206324_61a671074b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the scroll position, so refreshList can restore it after the list is rebuilt.
        saveListState();
        retainedInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause sets it
        // back to false.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // pendingItem is stored only when set, so a restore reads null otherwise.
        if (pendingItem != null) outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll is captured from the dialog's scroll view only while the dialog shows;
        // otherwise the key is not written and onCreate reads 0.
        if (showingTrackInfo == true && trackInfoView != null) {
            final View content = trackInfoView.findViewById(R.id.scrollview);
            if (content != null) {
                trackInfoScrollY = content.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Relaunch our audio service if it was idle
        streamMode = PodcastPreferences.getPlayerType(this);
        // Binding is skipped while already bound or still binding; the START intent carries player
        // type 3, the same type set on the service elsewhere.
        if (serviceBound == false && serviceBinding == false) {
            serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it only when cacheBound is
        // set.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Register to receive Broadcast Intents
        if (audioServiceReceiver == null) {
            // Each receiver is created only when null; onStop unregisters it and sets it to null,
            // so each start registers a fresh set.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Update the current track
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        // The list is saved only for expandable playlists, and not while the manager is already
        // saving.
        super.onStop();
        // Save the playlist
        if (playlistExpandable == true && Shoutcastradio_1615206324_61a671074b_PlaylistManager.isSaving(this) == false)
            savePlaylist();

        // Get rid of any existing task
        if (cacheSyncTask != null) {
            // cancel(true) interrupts the background pass, and onPostExecute then skips the
            // redraw.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding resets both flags, so the next onStart binds again.
        if (this.serviceBound == true) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound == true) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }

        // Unregister from receiving Broadcast Intents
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

        // The cached title view and seek bar are dropped, so the next start looks them up again.
        this.trackTitleView = null;

        this.seekBar = null;

        // Hides the spinner and clears progressWhenReady before the screen goes to the background.
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled and cleared here rather than in onStop, so a fetch can finish
        // while the activity is only stopped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onClick(final View view) {
        // Buttons are told apart by view id; a null view is ignored.
        if (view == null) return;
        final int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                Intent intent;
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Plays the list's current index, or index 0 when there is no list.
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // When this list is active, the service moves to the previous track.
            if (isPlaylistActive() == true) {
                final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // When the service plays another list, prev and next only move this list's index
                // and redraw, without starting playback.
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isPlaylistActive() == true) {
                final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE based on the saved order, so the toggle
            // agrees with getPlaylistOrder even if the list's own field differs.
            if (getPlaylistOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no list or no mode it starts
            // from OFF.
            switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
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

    @Override
    protected void onToolbarSwatchReady(final int bodyTextSwatch, final int titleTextSwatch) {
        // -1 means no body swatch, so the controls keep their background; the title swatch always
        // goes to applyThemeColors, where -1 again means use the theme.
        if (bodyTextSwatch != -1) {
            this.toolbarColor = bodyTextSwatch;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(titleTextSwatch);
    }

    /**
     * Builds the context menu for the list item at the given position.
     *
     * @param menu     The context menu being built.
     * @param position The position of the list item.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final int position) {
        // Builds a menu only for a valid row; the info entry needs an item at that position.
        if (playlist != null && playlist.isValidIndex(position) == true) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // The menu item id is the row position, which onContextItemSelected reads back as
                // the index, while the group id names the action.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled == true && isPhoneDevice() == true)
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (this.notificationMenuEnabled == true)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (this.alarmMenuEnabled == true)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (this.shareMenuEnabled == true)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Item id -1 means no row position, so the item goes to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        // Group 6 stores the item and opens progress dialog 3, whose onPrepareDialog starts the
        // info fetch.
        if (groupId == 6) {
            if (playlist != null) {
                final AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        Intent intent;
        switch (groupId) {
            case 1:
                // Without write-settings access, the settings screen is requested first and the
                // action is replayed from onActivityResult.
                if (this.ringtoneMenuEnabled == true) {
                    if (canWriteSettings()) {
                        applyMediaAsType(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;

            case 2:
                if (this.notificationMenuEnabled == true) {
                    if (canWriteSettings()) {
                        applyMediaAsType(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;

            case 3:
                if (this.alarmMenuEnabled == true) {
                    if (canWriteSettings()) {
                        applyMediaAsType(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;

            case 4:
                if (this.shareMenuEnabled == true) {
                    // Shares buildTrackLabel text through ACTION_SEND; missing list or item shows
                    // a toast, and intent stays null so nothing starts.
                    intent = null;
                    String messageText;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            messageText = buildTrackLabel(audioItem);
                            if (messageText.length() == 0)
                                messageText = getString(R.string.listening_to, StationNames.getStationName(this, this.accentColorIndex));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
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

            // Group 11 downloads a non-stream item and plays it afterwards: the download gets a
            // PendingIntent that starts the service's PLAY action with the track index and the
            // list details.
            case 11:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() == true && !(audioItem.source.isStream() == true)) {
                        final int requestCode = RequestCodes.next();
                        final Playlist current = playlist;
                        final String title = audioItem.title;
                        final Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (current != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", current.playlistId);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615206324_61a671074b_PlaylistManager.getExtraPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        final Intent loadIntent = Shoutcastradio_1615206324_61a671074b_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615206324_61a671074b_playlist.json");
                        // The load intent and the play intent get separate request codes from
                        // RequestCodes.next(), so the two PendingIntents are kept apart.
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlay != null) {
                            // A bound cache service gets the download directly; otherwise a
                            // DOWNLOAD intent with AUTOPLAY true starts AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingPlay);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingPlay);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Group 12 downloads a missing non-stream item without playing it, directly or through
            // a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() == true && !(audioItem.source.isStream() == true)) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            // Group 13 cancels a download, and only when the cache service is bound.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    final AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) audioCacheService.cancelDownload(audioItem.uri);
                }
                break;

            // Groups 14 and 15 both play the chosen row.
            case 14:
            case 15:
                playTrackAt(itemId);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;

            // Group 16 pauses only when this list is active and the row is its current track.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // Group 17 stops under the same condition as group 16.
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // Group 18 resets the row's downloaded size to 0: for the current track of the active
            // list it first stops the service directly; otherwise it needs the cache service. The
            // list is redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        // Prioritize download
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Group 19 deletes the downloaded file, directly or through a DELETE intent.
            case 19:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the share text for an item. Example: title Song, album A, no artist, year 1999 gives
     * Song (A, 1999); a remote item adds a space and its URI. An item with no title uses its URI,
     * and the result is always wrapped in the listening_to string.
     */
    private String buildTrackLabel(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String itemStr = audioItem.title;
            if (itemStr != null && itemStr.length() > 0) {
                final String album = audioItem.album, artist = audioItem.artist, year = audioItem.year;
                boolean hasAlbum = (album != null && album.length() > 0), hasArtist = (artist != null && artist.length() > 0), hasYear = (year != null && year.length() > 0);
                if (hasAlbum == true || hasArtist == true || hasYear == true) {
                    text = itemStr + " (";
                    if (hasAlbum == true) {
                        text += album;
                        if (hasArtist == true)
                            text += ", " + artist;
                        if (hasYear == true)
                            text += ", " + year;
                    } else if (hasArtist == true) {
                        text += artist;
                        if (hasYear == true)
                            text += ", " + year;
                    } else if (hasYear == true) {
                        text += year;
                    }
                    text += ")";
                } else
                    text = itemStr;
                if (audioItem.isRemote() == true) {
                    if (text.length() > 0)
                        text += " ";
                    text += audioItem.uri;
                }
            } else {
                itemStr = audioItem.uri;
                if (itemStr != null && itemStr.length() > 0)
                    text = audioItem.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * The menu is inflated before the share and refresh items are adjusted, since both are looked
     * up by id in it.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate our menu
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // Do not show the share option if it is disabled
        if (this.shareOptionEnabled == true) {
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

        // refreshMenuItem is set only when the refresh action is needed, and a stored spinner
        // request is replayed now that the item exists.
        if (needRefreshAction == true) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady == true) showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Android calls this each time a managed dialog is shown: dialog 2 is filled from the track
     * fields, and dialog 3 starts the fetch that will replace it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Runs only while the info dialog is meant to show and its view exists; each of
                // the five sections below shows its heading, line and text when its field is
                // non-empty, and hides all three otherwise.
                if (this.showingTrackInfo == true && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                        textView.setText(this.trackTitle != null && trackTitle.length() > 0 ? this.trackTitle : getString(R.string.track_has_no_title));
                    View headingView = trackInfoView.findViewById(R.id.artist_heading), lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackArtist != null && this.trackArtist.length() > 0) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(this.trackArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(this.trackAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (this.trackYear != null && this.trackYear.length() > 0) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(this.trackYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(this.trackShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (this.trackDescription != null && this.trackDescription.length() > 0) {
                        if (headingView != null) headingView.setVisibility(View.VISIBLE);
                        if (lineView != null) lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(this.trackDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout; scrolling earlier
                            // would have no content height to scroll within.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restore the saved scroll position
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (headingView != null) headingView.setVisibility(View.GONE);
                        if (lineView != null) lineView.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    return;
                }
                break;

            // The fetch depends on the item: a live stream asks its server for stats, an asset
            // file is read through its descriptor, and anything else is fetched remotely. Each
            // path ends in the info dialog through handler.
            case 3: {
                final AudioItem item = this.pendingItem;
                if (item != null) {
                    if (item.source.isStream()) {
                        // Live streams report their status from the Shoutcast server
                        if (hasNewHtml(item.uri)) {
                            this.pendingItem = item;
                            final ShoutcastStatsTask statsTask = new ShoutcastStatsTask(new ShoutcastStatsTask.Listener() {
                                @Override
                                public void onStatsLoaded(final ShoutcastStats stats) {
                                    showShoutcastInfo(item, stats);
                                }
                            });
                            infoTask = statsTask;
                            statsTask.execute(new String[]{item.uri});
                            return;
                        }
                        showShoutcastInfo(item, ShoutcastStats.empty());
                        return;
                    }
                    this.pendingItem = item;
                    final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                            // The task and pending item are cleared at once; the dialog swap is
                            // posted to handler.
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        // An empty or missing title from the file falls back to
                                        // the item's title; the stream stats section is cleared.
                                        trackTitle = (title != null && title.length() > 0) ? title : item.title;
                                        trackAlbum = album;
                                        trackArtist = artist;
                                        trackYear = year;
                                        trackShoutcast = "";
                                        trackDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                        infoTask = assetTask;
                        try {
                            final String fileName = item.uri;
                            final String folder = playlist != null ? playlist.folder : null;
                            // Example: folder music and uri a.mp3 give music/a.mp3; a null or
                            // empty folder uses the uri alone.
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            this.pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        fillTrackInfo(item, ShoutcastStats.empty());
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
                    infoTask = remoteTask;
                    remoteTask.execute(new String[]{item.uri});
                    return;
                }
                // With no pending item, for example after a cancel, the progress dialog is simply
                // removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            // Dialog 2 is the track info view; OK and cancel both clear showingTrackInfo, so a
            // later recreation does not reopen it.
            case 2:
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();

            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and drops the pending
                // item; with no task running, nothing is cleared.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll is saved first, so refreshList can restore it once the expanded list
                // arrives.
                saveListState();
                requestPlaylistExpand();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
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

            // Prefers the service's now-playing text when it is active, adding the URI for remote
            // items; otherwise it uses the list's current item. If both yield nothing, the station
            // name is shared.
            case R.id.share: {
                String messageText = "";
                if (audioService != null && audioService.isActive() == true) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        messageText = getString(R.string.listening_to, title);
                    final AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote() == true) {
                        if (messageText.length() > 0)
                            messageText += " ";
                        messageText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    messageText = buildTrackLabel(playlist.getCurrentItem());
                }
                if (messageText.length() == 0)
                    messageText = getString(R.string.listening_to, StationNames.getStationName(this, this.accentColorIndex));
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
                startActivity(share);
                handled = true;
            }
            break;

            // handled stays false for both shuffle items, so the call also reaches the superclass.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                // Stops the service, and the item counts as handled even without one.
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            default:
                break;
        }

        if (handled == true) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(final int position) {
        // Negative positions are ignored.
        if (position < 0) return;

        // Start playing
        playTrackAt(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Lowercases the analytics type into radio_event.
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask() {
        infoTask = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingItem = null;
    }
}
