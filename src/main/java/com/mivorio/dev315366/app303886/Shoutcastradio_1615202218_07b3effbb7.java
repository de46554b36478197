/*
 * Runs a radio screen that lists tracks in a RecyclerView and drives a bound AudioService with
 * intents for play, pause, stop, skip and row context actions. The playlist is either built from
 * resource arrays in onCreate or delivered by the PlaylistManager service. That service's local
 * broadcasts land in PlaylistManagerReceiver, replace the playlist field and pass it on through
 * syncServicePlaylist. Playback state comes back through AudioServiceReceiver and the one-second
 * progressTicker, which change the title, time and buttons only while isShowingServicePlaylist
 * holds. onStart binds both services and registers the receivers, and onStop releases them, so the
 * service fields can be null between calls.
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
 * Registers itself in onCreate as the click listener of the play, pause and stop buttons. It is
 * also both the item-click and context-menu listener of the PlaylistAdapter created in
 * refreshPlaylistView, so row taps arrive in onItemClick and row menus in onCreateContextMenu.
 */
public class Shoutcastradio_1615202218_07b3effbb7 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Shared by every instance of the activity; isParentReachable delegates to it, passing this
     * activity and the string material.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private int toolbarColor;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText and restored in onCreate. A stop or a now-playing text change compares it with
     * the no_track string to decide whether to blank the title.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. serviceBound, not this
     * field, records whether the binding is live, so most uses check this field for null before
     * sending intents or reading state.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Bound alongside the audio service in onStart. When it is null, the download and delete
     * context actions fall back to starting AudioCacheService with an explicit action intent
     * instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and dropped in onStop, so no reconciliation pass outlives the stopped screen.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root of the track info dialog's content. It is inflated in onCreateDialog for id 2, and
     * onPrepareDialog and onSaveInstanceState search it for sections and the scroll view.
     */
    private View trackInfoView;
    /**
     * Vertical offset of the info dialog's scroll view. showTrackInfo resets it to 0 for a new
     * result, onSaveInstanceState captures it while the dialog is open, and onPrepareDialog
     * scrolls back to it after layout.
     */
    int trackInfoScrollY;
    /**
     * Text shown by the track info dialog. fillTrackInfo writes these fields, onSaveInstanceState
     * stores them under the TrackInfo keys and onCreate reads them back, so a recreated activity
     * can refill the dialog without querying again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind progress dialog 3. It is set by the track info
     * context action and cleared by showTrackInfo, a cancelled progress dialog or onDestroy. It is
     * saved as GettingTrackInfo so onCreate knows a query was in flight.
     */
    AudioItem pendingItem;
    /**
     * The running info task, if any; the progress dialog's cancel listener and onDestroy cancel it
     * with interruption allowed.
     */
    TrackInfoTask infoTask;
    /**
     * URL of the last stream whose status query came back empty. shouldQueryStatus compares
     * against it so that URL is not queried again, and it survives recreation under the
     * LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that must be expanded. It selects the load
     * path in onCreate and keeps the refresh menu item. It also makes onStop save the list and
     * onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the service are ready. onCreate sets it
     * only for a fresh launch that did not come from a notification. Whichever of
     * onServiceConnected or refreshPlaylistView first sees both the playlist and the service
     * consumes it.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item, present only after onCreateOptionsMenu kept it; startRefreshProgress
     * and stopRefreshProgress expand and collapse its action view when it is set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that refresh progress was requested before the menu item existed, so
     * onCreateOptionsMenu can start it later; saved as StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps the refresh item; set in onCreate for expandable playlists
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be open. Its OK button and its cancel both set
     * it false, and onPrepareDialog fills the dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * This screen's playlist. It can be a separate instance from the service's list even when
     * isSameAs reports equal content, which is why shuffle and repeat changes are written to both.
     */
    private Playlist playlist;
    private CacheSession cacheHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Starts at -1 and is set once in onCreate from StationNames.getTitleResId; the share actions
     * pass it to StationNames.getStationName to build their fallback message.
     */
    int accentColorIndex = -1;
    /**
     * Sound type (1 to 3) and track index waiting on a permission prompt or the settings screen.
     * Both are -1 when nothing waits, and each way the permission flow ends resets them to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the current one instead
     * of queuing another toast.
     */
    private Toast toast = null;
    /**
     * Tint for the control buttons and texts; applyToolbarColor replaces the start value when
     * onCreate runs it.
     */
    private int accentColor = -536870913;
    /**
     * Accent blended with the toolbar theme background by applyToolbarColor; it equals accentColor
     * when the theme attribute does not resolve.
     */
    private int themeAccent = -536870913;
    /**
     * serviceBound is true from onServiceConnected until onStop unbinds. bindRequested stays true
     * from the bind call until onStop, so onStart does not bind again while a connection is still
     * pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gates for the ringtone, notification, alarm and share entries. onCreateContextMenu adds an
     * entry, and onContextItemSelected acts on it, only while its flag is true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Keeps the share action pinned in the toolbar; when false, onCreateOptionsMenu removes it.
     */
    private boolean shareMenuVisible = true;
    /**
     * Visibility that the next blink tick applies to the time view; because it starts false, the
     * first tick hides the time.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so Runnables posted to it run there; the info
     * task callbacks use it to change dialogs.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent. It takes
     * priority over autoPlayPending and is consumed on first use.
     */
    private int autoPlayTrack = -1;

    /**
     * Adopts the bound AudioService and reconciles playlists. If the service already holds equal
     * content, this screen switches to the service's instance; if the service has no list, it gets
     * this screen's. Pending auto-play requests are then honoured.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder's serviceReference may yield null, which is why each later step checks
            // audioService again.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // Runs before the playlists are reconciled, so it only updates the controls when the
            // service was already on an equal list.
            refreshPlaybackUi();
            if (audioService != null && isShowingServicePlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            if (playlist != null && audioService != null) {
                // Whether the service holds a non-empty list decides which side supplies the
                // shared list.
                final Playlist service_playlist = audioService.getPlaylist();
                if (service_playlist != null && service_playlist.size() != 0) {
                    // Taking the service's instance lets both sides see each other's later changes
                    // to the index or modes.
                    if (playlist.isSameAs(service_playlist)) {
                        playlist = service_playlist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(service_playlist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the launching intent wins over the plain auto-play flag.
                // Both are consumed so that a rebind does not start playback again.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack 3 while the service is stopped, track 3
                // plays and both requests are cleared. If the service is playing, nothing starts
                // but the requests are still cleared, so a rebind does not retry.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is reset; audioService keeps its reference until onDestroy.
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Adopts the bound cache service and prepares its cache files before any download action uses
     * it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            // setCacheFile with the shared file name is called before mergeCache with this
            // activity's own file name.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615202218_07b3effbb7_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            cacheBound = false;
            // Dropped together with the flag when the cache service disconnects.
            cacheHolder = null;
        }
    };

    // Toggles the time display on and off while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        // Each tick shows or hides the time view and flips the flag; nothing happens until the
        // time view has been looked up.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Polls the service position once a second while playing. Each run reposts itself only if the
     * service still reports playing, so the chain ends on pause or stop, and refreshPlaybackUi
     * starts it again.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();
                    // -1 means the service has no position yet, and the text then shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Shoutcastradio_1615202218_07b3effbb7.this.progressTicker, 1000L);
                    }
                    return;
                }
                // Without a seek bar, only the time text is updated and the ticker reposts on the
                // time view instead.
                final int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(Shoutcastradio_1615202218_07b3effbb7.this.progressTicker, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for an item. With a title, the non-empty album, artist and year follow
     * in parentheses in that order, joined by commas; remote items then get a space and their URL.
     * Example: title T, artist A, year Y and no album give "T (A, Y)". Without a title the URL
     * alone is used, and a null item gives an empty string; every result is wrapped in the
     * listening_to format.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String result = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                result = item.title;
                final String album = item.album;
                final String artist = item.artist;
                final String year = item.year;
                final boolean have_album = album != null && album.length() > 0;
                final boolean have_artist = artist != null && artist.length() > 0;
                final boolean have_year = year != null && year.length() > 0;
                if (have_album || have_artist || have_year) {
                    result = String.valueOf(result) + " (";
                    if (have_album) {
                        result = String.valueOf(result) + album;
                        if (have_artist) {
                            result = String.valueOf(result) + ", " + artist;
                        }
                        if (have_year) {
                            result = String.valueOf(result) + ", " + year;
                        }
                    }
                    else if (have_artist) {
                        result = String.valueOf(result) + artist;
                        if (have_year) {
                            result = String.valueOf(result) + ", " + year;
                        }
                    }
                    else if (have_year) {
                        result = String.valueOf(result) + year;
                    }
                    result = String.valueOf(result) + ")";
                }
                // Remote items add their URL so the shared text names the stream address.
                if (item.isRemote()) {
                    if (result.length() > 0) {
                        result = String.valueOf(result) + " ";
                    }
                    result = String.valueOf(result) + item.url;
                }
            }
            else if (item.url != null && item.url.length() > 0) {
                result = item.url;
            }
        }
        return this.getString(R.string.listening_to, new Object[] { result });
    }

    /**
     * Sets a sound once storage write permission is held. The type and track are stored first so
     * the rationale dialog and onRequestPermissionsResult can resume. The request code equals the
     * type, so codes 1, 2 and 3 match the switch in that callback.
     */
    private void requestSetSound(final int type, final int track) {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = track;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale path asks for confirmation before the system prompt; declining or
            // cancelling clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                final String prompt = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE;
                            // the same listener serves both buttons of showConfirmDialog.
                            case -1: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202218_07b3effbb7.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
                                break;
                            }
                            case -2: {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                            }
                            default: {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                            }
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                };
                this.showConfirmDialog(prompt, clickListener, cancelListener);
                return;
            }
            // No rationale is needed, so the system prompt appears at once and its answer arrives
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
        }
        else {
        	// Permission is already held. Type 3 becomes sound type 4 because getSoundLabel, and
        	// so applySound, use 1, 2 and 4 for ringtone, notification and alarm.
        	switch (type) {
        		case 1:
        			this.applySound(track, 1);
        			break;
        		case 2:
        			this.applySound(track, 2);
        			break;
        		case 3:
        			this.applySound(track, 4);
        			break;
        		default:
        			break;
        	}
            this.pendingPermissionType = -1;
            this.pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist in the background. The
     * answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate passes a
     * max age of 86400000 ms (one day) or 0, and onRestart passes one day.
     */
    private void loadSavedPlaylist(final long maxAgeMillis) {
        final Intent load_service = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.class);
        load_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202218_07b3effbb7_playlist.json");
        load_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load_service);
    }

    /**
     * Callback target of the info tasks. It clears the task and pending item at once, then posts
     * the dialog work so that removing progress dialog 3, filling the fields and showing dialog 2
     * happen on the handler's thread in that order.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastStatus status) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, status);
                    // A new result starts the description scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    shouldQueryStatus(item.url);
                }
            });
        }
    }

    /**
     * Writes the shuffle mode to this list and, when bound, to the service's list, because the two
     * may be separate instances. The mode name is stored as PLAYLIST_MODE, which getShuffleMode
     * reads first. Menu paths pass a null message to skip the toast.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        Playlist service_playlist = null;
        if (this.audioService != null) {
            service_playlist = this.audioService.getPlaylist();
        }
        if (service_playlist != null) {
            service_playlist.shuffleMode = mode;
        }
        final SharedPreferences prefs = this.getAudioPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Follows the same pattern as setShuffleMode, but the service takes the mode through
     * setRepeatMode. REPEAT_MODE is stored, yet the playlists built or loaded by this activity are
     * given RepeatMode.OFF.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        final SharedPreferences prefs = this.getAudioPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void fillTrackInfo(final AudioItem item, final ShoutcastStatus status) {
        String info;
        // Emptiness is tested by reference against ShoutcastStatus.empty(), the value the
        // responders pass on failure, so only a real status fills the statistics. With a current
        // song, the title becomes the item title, a blank line, then the song.
        if (status != null && status != ShoutcastStatus.empty()) {
            // The platform line separator breaks both the title and the statistics text.
            final String separator = System.getProperty("line.separator");
            this.trackInfoTitle = status.getCurrentSong().length() > 0
                    ? item.title + separator + separator + status.getCurrentSong()
                    : item.title;
            // Five lines joined by the separator: online or offline, current and unique listeners,
            // peak, maximum, and bitrate.
            info = new StringBuilder()
                    .append(this.getString(status.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(separator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(status.currentListeners), Integer.valueOf(status.uniqueListeners)))
                    .append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(status.peakListeners)))
                    .append(separator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(status.maxListeners)))
                    .append(separator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(status.bitrate)))
                    .toString();
        }
        else {
            this.trackInfoTitle = item.title;
            info = "";
        }
        this.trackInfoShoutcast = info;
        // Artist, album and year are cleared on every call, so onPrepareDialog hides those
        // sections for results built here.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by its which value; the
     * cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows pause instead of play only when the service is playing and this screen shows the
     * service's list; otherwise play is visible. The buttons are looked up on first use if the
     * fields are still null.
     */
    private void updatePlayControls(final boolean playing) {
        final boolean show_pause = playing && this.isShowingServicePlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (show_pause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (show_pause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True when the cache service is bound and the file it maps the path to exists on disk; a null
     * or empty path gives false.
     */
    private boolean isCachedFilePresent(final String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * False for a null URL or for the URL whose last query returned no status, so dialog 3 then
     * shows the basic info without querying.
     */
    private boolean shouldQueryStatus(final String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Sends the user to the system screen that lets this package change settings, which
     * onContextItemSelected requires before any sound is set. Request code 50 brings the result to
     * onActivityResult, which resumes through requestSetSound; declining clears the pending
     * request.
     */
    private void requestWriteSettings(final int type, final int track) {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = track;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case -1: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case -2: {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                    }
                    default: {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    // Hands the new playlist to the service, keeping the track it is currently on.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // Acts only when bound; a null service list skips straight to handing over the new list.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist service_playlist = this.audioService.getPlaylist();
            if (service_playlist != null) {
                Playlist.ensureInitialized();
                // When the service holds a different instance, the new list is handed over only if
                // its content equals the service's; otherwise the service keeps its own list
                // untouched.
                if (!service_playlist.isSameInstance(this.playlist)) {
                    if (!service_playlist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only while it still points at the item being
                    // played; otherwise the played item is looked up in the new list, first by
                    // item and then by URL. Example: index 2 no longer matches played item X, and
                    // X sits at 5 in the new list, so the new index becomes 5.
                    int index = service_playlist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(service_playlist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem current_item = this.audioService.getCurrentItem();
                        if (current_item != null) {
                            index = newPlaylist.indexOf(current_item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current_item.url);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's current playback state.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    private void showToast(final String message) {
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
     * -1 asks for a colour derived from the toolbar theme: the contrast colour of its background.
     * If the theme attribute does not resolve, accentColor keeps its previous value. The result
     * tints play, pause and stop and colours the title and time texts.
     */
    private void applyToolbarColor(int appColor) {
        if (appColor == -1) {
            // The theme attribute resolves to a resource id; 0 means the theme lacks it.
            final int theme_resource_id = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme_resource_id != 0) {
                appColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, theme_resource_id));
                this.accentColor = appColor;
            }
        }
        else {
            this.accentColor = appColor;
        }
        this.themeAccent = this.accentColor;
        final int theme_resource_id2 = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme_resource_id2 != 0) {
            // themeAccent mixes the theme background with the accent through
            // ThemeUtils.blendColors.
            this.themeAccent = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, theme_resource_id2), this.accentColor);
        }
        final ImageView play_view = (ImageView)this.findViewById(R.id.play);
        if (play_view != null) {
            play_view.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause_view = (ImageView)this.findViewById(R.id.pause);
        if (pause_view != null) {
            pause_view.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView title_view = (TextView)this.findViewById(R.id.track_title);
        if (title_view != null) {
            title_view.setTextColor(this.accentColor);
        }
        final TextView time_view = (TextView)this.findViewById(R.id.time_current);
        if (time_view != null) {
            time_view.setTextColor(this.accentColor);
        }
        final ImageView stop_view = (ImageView)this.findViewById(R.id.stop);
        if (stop_view != null) {
            stop_view.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid track index, not a
     * live stream, and for ringtones a phone radio; each failure shows its own toast. Success
     * hands the item, folder and type to SetRingtoneService. A cleared pending index of -1 fails
     * the index check and gives the selected-item error.
     */
    private void applySound(final int track, final int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(track)) {
                    item = this.playlist.getItem(track);
                }
                if (item != null) {
                    // Live streams cannot be set as a sound, so the message names the sound type
                    // that was refused.
                    if (item.mediaType.isStream()) {
                        final String toast_message = this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSoundLabel(type) });
                        Toast.makeText(this, toast_message, Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasPhoneService() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent service_intent = new Intent(this, SetRingtoneService.class);
                        service_intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        service_intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        service_intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(service_intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            final String toast_message2 = this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSoundLabel(type) });
            Toast.makeText(this, toast_message2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the time view on first use; nothing happens if the layout has none.
     */
    private void setCurrentTime(final String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Moves this list's cursor first. It starts the service with the play action and TRACK_INDEX
     * only when the adapter has a row at that index and the service reference is set.
     * trackTitleView is cleared because refreshPlaybackUi sets the title only while that field is
     * null, so the new now-playing text is read.
     */
    private void playTrackAt(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        // The adapter row check keeps an index outside the shown list from reaching the service.
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent play_service = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            play_service.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            this.startService(play_service);
            this.trackTitleView = null;
            // The service reference is known but not bound: bind with the same intent and let
            // onServiceConnected refresh the controls.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(play_service, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.refreshPlaybackUi();
        }
    }

    /**
     * statusText is updated even when the view is missing, so saved state carries the last text.
     */
    private void setTrackTitle(final String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Only 1 (ringtone), 2 (notification) and 4 (alarm) are valid; 3 throws, which is why
     * requestSetSound and onRequestPermissionsResult translate 3 to 4 first.
     */
    private String getSoundLabel(final int type) {
        int label;
        if (type != 4) {
            switch (type) {
                case 1:
                    label = R.string.ringtone;
                    break;
                case 2:
                    label = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        }
        else {
            label = R.string.alarm_sound;
        }
        return this.getString(label);
    }

    /**
     * Lower-cases Radio and appends _event, giving radio_event.
     */
    private static String logPlayEvent() {
        return ("Radio".toLowerCase()+"_event");
    }

    /**
     * Rebuilds the list from the resource arrays through the PlaylistManager service. A template
     * playlist with the folder, the stored shuffle mode, repeat off and this class name is
     * published as the manager's current list first. EXPAND then runs with the array ids and saves
     * the result, and refresh progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives.
     */
    private void expandPlaylist() {
        final Intent expand_service = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.class);
        final Playlist.Builder builder = new Playlist.Builder(this);
        builder.folder = "Shoutcastradio_1615202218_07b3effbb7/radio_playlist_24";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.hostClassName = this.getClass().getName();
        Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.setCurrentPlaylist(builder.build());
        expand_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202218_07b3effbb7_track_files);
        expand_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202218_07b3effbb7_track_titles);
        expand_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202218_07b3effbb7_track_descriptions);
        expand_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202218_07b3effbb7_track_types);
        expand_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202218_07b3effbb7_playlist.json");
        expand_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand_service);
        this.startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and swaps the playlist into it afterwards, then
     * restores the saved scroll position. Auto-play is handled only when both the playlist and the
     * service exist; otherwise the requests wait for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // This activity serves as both listeners of the adapter, with this station's own row
            // layout.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615202218_07b3effbb7));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // autoPlayTrack takes priority over autoPlayPending, and each is cleared once tried.
            // Playback starts only on a stopped service or one paused on a list with different
            // content, so a station that is already playing is not interrupted here.
            if (autoPlayTrack >= 0) {
                final boolean playlists_match = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlists_match)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                final boolean playlists_match = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlists_match)) {
                    playTrackAt(0);
                }
            }
            else {
            	return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Named preferences file for the mode settings, separate from the per-activity file that holds
     * the list position.
     */
    private SharedPreferences getAudioPreferences() {
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order of preference: the stored PLAYLIST_MODE, this list's mode, the service's mode, then
     * SEQUENTIAL. A stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        final SharedPreferences prefs = this.getAudioPreferences();
        if (prefs != null) {
            final String stored_mode = prefs.getString("PLAYLIST_MODE", null);
            if (stored_mode != null) {
                mode = Playlist.ShuffleMode.valueOf(stored_mode);
            }
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing is stored.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, together with this
     * list's player state name and current index.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int pos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Stopping the blink can leave the time hidden, so it is forced visible.
     */
    private void stopTimeBlink() {
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Central gate: playback feedback is shown only while the bound service's list has the same
     * content as this screen's.
     */
    private boolean isShowingServicePlaylist() {
    	return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime check, so writing settings counts as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Zeroes the seek bar, looked up if needed, and the time text.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhoneService() {
        final TelephonyManager manager = (TelephonyManager)this.getSystemService("phone");
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * mounted is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present, the action view expands and no deferral is needed; without it,
     * progressActive records the request for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        }
        else {
            pending = true;
        }
        this.progressActive = pending;
    }

    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressActive = false;
    }

    private void startTimeBlink() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }

    /**
     * Refreshes the title, time and buttons only when the service is on this list. The title is
     * read only when trackTitleView is null, which onStop and playTrackAt arrange. The ticker is
     * removed before it is reposted, so only one chain runs.
     */
    private void refreshPlaybackUi() {
        if (this.audioService != null && this.isShowingServicePlaylist()) {
            if (this.audioService.isActive()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                // -1 means no position yet and shows 0:00.
                final int position = this.audioService.getPosition();
                String time_str = "0:00";
                if (position != -1) {
                    time_str = TimeFormatter.format(position);
                }
                this.setCurrentTime(time_str);
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.removeCallbacks(this.progressTicker);
                    this.currentTimeView.postDelayed(this.progressTicker, 1000L);
                }
            }
            else {
                this.setCurrentTime("0:00");
            }
            this.updatePlayControls(this.audioService.isPlaying());
        }
    }

    /**
     * The list travels through the manager's static setCurrentPlaylist rather than as an intent
     * extra, so it is published before SAVE starts.
     */
    private void savePlaylist() {
        final Intent save_service = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.class);
        save_service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202218_07b3effbb7_playlist.json");
        Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(save_service);
    }

    /**
     * Negative indexes are ignored; any other tapped row is played through playTrackAt.
     */
    @Override
    public final void onItemClick(final int index) {
        if (index < 0) {
            return;
        }
        playTrackAt(index);
        logPlayEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id names the action and its item id carries the row position, which
     * onContextItemSelected reads back. Track info is offered only for a real item, and the
     * ringtone entry also needs phone service.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1615202218_07b3effbb7_activity_title);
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
        // Parent screens come from the activity_000_classes string array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the string material.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Code 50 returns from the write-settings screen. If the permission is now held, the pending
     * sound request resumes through requestSetSound, which may still ask for storage permission;
     * otherwise it is dropped. super sees every result.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 50: {
                if (this.canWriteSettings()) {
                    if (this.pendingPermissionType != -1 && this.pendingPermissionRequest != -1) {
                        this.requestSetSound(this.pendingPermissionType, this.pendingPermissionRequest);
                    }
                }
                else {
                    this.pendingPermissionType = -1;
                    this.pendingPermissionRequest = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands this list to the service and asks it to play the list's current index, or 0
     * without a list. Pause and stop need the service reference. Previous and next drive the
     * service only while it is on this list; otherwise they just move this list's cursor and
     * redraw.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                final Intent play_service = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Because the current index is sent, pressing play after previous or next while
                // idle starts the track at the moved cursor.
                play_service.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                play_service.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                this.startService(play_service);
                logPlayEvent();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                // Pause and stop are sent as intents to the service class, not as direct calls.
                final Intent pause_service = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                this.startService(pause_service);
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                final Intent pause_service = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                this.startService(pause_service);
            }
        }
        else if (id == R.id.prev) {
            if (this.isShowingServicePlaylist()) {
                final Intent play_service = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                this.startService(play_service);
            }
            else if (this.playlist != null) {
                // Only the cursor moves; nothing plays until play is pressed.
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isShowingServicePlaylist()) {
                final Intent play_service = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
                this.startService(play_service);
            }
            else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing list or mode counts as
            // OFF.
            final Playlist.RepeatMode repeat_mode = (this.playlist != null && this.playlist.repeatMode != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeat_mode) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches by group id, with the item id holding the row. Groups 1 to 3 need permission to
     * write settings and then storage. Group 4 shares, group 6 fetches track info, and groups 11
     * to 19 handle download, playback and cache actions. An item id of -1 and unknown groups go to
     * super.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        // Track info: the item is parked in pendingItem and progress dialog 3 is shown, and
        // onPrepareDialog starts the query.
        if (groupId == 6) {
            if (this.playlist != null) {
                final AudioItem selected = this.playlist.getItem(itemId);
                if (selected != null) {
                    this.pendingItem = selected;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Without settings permission the system screen comes first; onActivityResult then
            // resumes with requestSetSound.
            case 1:
                if (this.ringtoneAllowed) {
                    if (this.canWriteSettings()) {
                        this.requestSetSound(1, itemId);
                        break;
                    }
                    this.requestWriteSettings(1, itemId);
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (this.canWriteSettings()) {
                        this.requestSetSound(2, itemId);
                        break;
                    }
                    this.requestWriteSettings(2, itemId);
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (this.canWriteSettings()) {
                        this.requestSetSound(3, itemId);
                        break;
                    }
                    this.requestWriteSettings(3, itemId);
                }
                break;
            case 4: {
                if (this.shareAllowed) {
                    Intent share_intent = null;
                    if (this.playlist != null) {
                        final AudioItem selected = this.playlist.getItem(itemId);
                        if (selected != null) {
                            // Falls back to the station name when the built text is empty.
                            final String text = this.buildNowPlayingText(selected);
                            final String msg = text.length() == 0
                                    ? this.getString(R.string.listening_to, new Object[] { StationNames.getStationName(this, this.accentColorIndex) })
                                    : text;
                            share_intent = new Intent("android.intent.action.SEND");
                            share_intent.setType("text/plain");
                            share_intent.putExtra("android.intent.extra.TEXT", msg);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share_intent != null) {
                        this.startActivity(share_intent);
                    }
                }
                break;
            }
            default: {
                boolean log_event = false;
                switch (groupId) {
                    // Download then play. Fresh request codes from RequestCodes.next keep each
                    // PendingIntent from matching an earlier one whose intent differs only in
                    // extras. The play intent carries the playlist id, the manager prefix, an
                    // optional title and a PendingIntent that reloads the saved playlist, and it
                    // is handed to the cache service as the auto-play action.
                    case 11: {
                        if (this.playlist != null) {
                            final AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.mediaType.isStream()) {
                                final int request_code = RequestCodes.next();
                                final Playlist current_playlist = this.playlist;
                                final String title = selected.title;
                                final Intent play_intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                                play_intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                                play_intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                                if (current_playlist != null) {
                                    play_intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", current_playlist.id);
                                }
                                play_intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.getPackagePrefix());
                                if (title != null && !title.isEmpty()) {
                                    play_intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                                }
                                // Reload intent for the saved playlist file, wrapped in its own
                                // PendingIntent and carried inside the play intent.
                                final Intent load_intent = Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615202218_07b3effbb7_playlist.json");
                                play_intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), load_intent, 0));
                                final PendingIntent play_pending_intent = PendingIntent.getService(this, request_code, play_intent, 0);
                                if (play_pending_intent != null) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(selected.url, false, true, play_pending_intent);
                                    }
                                    else {
                                        final Intent download_intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        download_intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.url);
                                        download_intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                        download_intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", play_pending_intent);
                                        this.startService(download_intent);
                                    }
                                    log_event = true;
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    }
                    // Download without auto-play; the bound service is asked to download only if
                    // the file is missing.
                    case 12: {
                        if (this.playlist != null) {
                            final AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null && selected.isDownloadable() && !selected.mediaType.isStream()) {
                                if (this.audioCacheService == null) {
                                    final Intent download_intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    download_intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.url);
                                    download_intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                    this.startService(download_intent);
                                }
                                else {
                                    this.audioCacheService.downloadIfMissing(selected.url);
                                }
                            }
                        }
                        break;
                    }
                    // Cancelling needs the bound cache service; without it nothing happens.
                    case 13: {
                        if (this.playlist != null && this.audioCacheService != null) {
                            final AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                this.audioCacheService.cancelDownload(selected.url);
                            }
                        }
                        break;
                    }
                    // Both groups simply play the row and log the event.
                    case 14:
                    case 15:
                        this.playTrackAt(itemId);
                        log_event = true;
                        break;
                    // Pause and stop apply only to the row that is current on the service's list,
                    // with auto-play turned off first.
                    case 16: {
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    case 17: {
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    // If the row is current on the service's list, the service is stopped first.
                    // The downloaded size is then reset to 0 when the cache service is bound, and
                    // the rows are redrawn if anything changed.
                    case 18: {
                        if (this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                // Stopped directly on the bound service rather than through an
                                // intent.
                                this.audioService.stop();
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
                                }
                                changed = true;
                            }
                            else if (this.audioCacheService != null) {
                                this.audioCacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
                                changed = true;
                            }
                            if (changed) {
                                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                    // Delete goes to the bound service directly, or as a DELETE intent when it is
                    // not bound.
                    case 19: {
                        if (this.playlist != null) {
                            final AudioItem selected = this.playlist.getItem(itemId);
                            if (selected != null) {
                                if (this.audioCacheService == null) {
                                    final Intent delete_intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    delete_intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.url);
                                    this.startService(delete_intent);
                                }
                                else {
                                    this.audioCacheService.deleteDownload(selected.url);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        return super.onContextItemSelected(item);
                }
                // Play-type actions record the analytics event.
                if (log_event) {
                    logPlayEvent();
                    getActivityTitleForAnalytics();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Order matters: the controls ViewStub is inflated before the buttons are looked up, and saved
     * state is read before autoPlayPending and the load path are chosen. The toolbar colour is
     * applied last, once all controls exist.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setTitle(R.string.Shoutcastradio_1615202218_07b3effbb7_activity_title);
        final ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Set only on first creation of this instance; the field starts at -1.
        if (this.accentColorIndex == -1) {
            this.accentColorIndex = StationNames.getTitleResId(this);
        }
        boolean track_info_pending;
        // A pending info query also counts as an open info dialog, which changes the max age of
        // the playlist load below.
        if (savedInstanceState != null) {
            track_info_pending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = track_info_pending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                track_info_pending = true;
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
                this.setTrackTitle(this.statusText);
            }
            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            track_info_pending = false;
        }
        final Intent intent = this.getIntent();
        boolean from_notification;
        if (intent != null) {
            // AutoPlayTrack is read on every creation, while autoPlayPending depends on a fresh
            // launch.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            from_notification = intent.getBooleanExtra("fromNotification", false);
        }
        else {
            from_notification = false;
        }
        // Only a fresh launch that did not come from a notification auto-plays track 0.
        this.autoPlayPending = savedInstanceState == null && !from_notification;
        // While the manager is busy, its broadcast will deliver the list, so only the flags and
        // progress are set. Otherwise an expandable list is loaded from its saved copy, and any
        // other list is built from the resource arrays.
        if (!Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615202218_07b3effbb7_track_types,
                    R.array.Shoutcastradio_1615202218_07b3effbb7_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Loads with a one-day max age normally, or 0 while track info is showing or
                // pending.
                this.loadSavedPlaylist(!this.showingTrackInfo && !track_info_pending ? 86400000L : 0L);
            }
            else {
                // Not expandable: the list is built at once from the four resource arrays, with
                // repeat off and the stored shuffle mode, and shown immediately.
                final Playlist.Builder builder = new Playlist.Builder(this);
                builder.folder = "Shoutcastradio_1615202218_07b3effbb7/radio_playlist_24";
                final Playlist.Builder resource_builder = builder.withResources(this,
                        R.array.Shoutcastradio_1615202218_07b3effbb7_track_files,
                        R.array.Shoutcastradio_1615202218_07b3effbb7_track_titles,
                        R.array.Shoutcastradio_1615202218_07b3effbb7_track_descriptions,
                        R.array.Shoutcastradio_1615202218_07b3effbb7_track_types);
                resource_builder.source = Playlist.PlaylistSource.AUTOMATIC;
                resource_builder.shuffleMode = this.getShuffleMode();
                resource_builder.repeatMode = Playlist.RepeatMode.OFF;
                resource_builder.hostClassName = this.getClass().getName();
                this.playlist = resource_builder.build();
                this.refreshPlaylistView();
            }
        }
        else {
            // On recreation the restored flags are kept; a fresh start computes them again.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615202218_07b3effbb7_track_types,
                        R.array.Shoutcastradio_1615202218_07b3effbb7_track_files);
            }
            if (Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // The hardware volume keys then adjust music volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        final Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        this.applyToolbarColor(-1);
    }

    /**
     * Id 2 is the track info dialog and id 3 the indeterminate progress dialog shown while info
     * loads; other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case 3: {
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling aborts the task and removes the dialog, so the next showDialog(3)
                // builds it again and onPrepareDialog starts a new query. With no task running,
                // the cancel does nothing more.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Share is pinned as an action or removed. Refresh is kept only for expandable lists, and a
     * deferred progress request is replayed now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuVisible) {
            final MenuItem share_item = menu.findItem(R.id.share);
            if (share_item != null) {
                share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share_item != null) {
                    share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share_item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.startRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running info task and drops the references to the pending item and the service;
     * the blink stops after super.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    /**
     * Returns true for handled actions; anything else falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The position is saved before the list is rebuilt, so refreshPlaylistView can
                // scroll back to it.
                this.saveListPosition();
                this.expandPlaylist();
                logPlayEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            // Prefers the service's now-playing text while it is active, skipping the no_track
            // placeholder and appending the URL of a remote item. Without an active service it
            // uses this list's current item, and as a last resort the station name.
            case R.id.share: {
                String msg = "";
                if (audioService != null && audioService.isActive()) {
                    final String track_title = audioService.getNowPlayingText();
                    if (track_title != null && track_title.length() > 0 && !track_title.equals(this.getString(R.string.no_track))) {
                        msg = this.getString(R.string.listening_to, new Object[] { track_title });
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg = String.valueOf(msg) + " ";
                        }
                        msg = String.valueOf(msg) + currentItem.url;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Used only when this list has a selected row.
                    msg = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = this.getString(R.string.listening_to, new Object[] { StationNames.getStationName(this, this.accentColorIndex) });
                }
                final Intent share_intent = new Intent("android.intent.action.SEND");
                share_intent.setType("text/plain");
                share_intent.putExtra("android.intent.extra.TEXT", msg);
                this.startActivity(share_intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields each time it shows, and each optional
     * section's heading, rule and text are hidden together when its text is empty. Dialog 3 starts
     * the info query for pendingItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (!this.showingTrackInfo) {
                return;
            }
            if (this.trackInfoView == null) {
                return;
            }
            final TextView title_view = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (title_view != null) {
                String title_value = null;
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    title_value = this.trackInfoTitle;
                }
                else {
                    // An empty title falls back to the track_has_no_title string.
                    title_value = this.getString(R.string.track_has_no_title);
                }
                title_view.setText(title_value);
            }
            final View artist_heading = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artist_line = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artist_view = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (artist_heading != null) {
                    artist_heading.setVisibility(View.VISIBLE);
                }
                if (artist_line != null) {
                    artist_line.setVisibility(View.VISIBLE);
                }
                if (artist_view != null) {
                    artist_view.setText(this.trackInfoArtist);
                    artist_view.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (artist_heading != null) {
                    artist_heading.setVisibility(View.GONE);
                }
                if (artist_line != null) {
                    artist_line.setVisibility(View.GONE);
                }
                if (artist_view != null) {
                    artist_view.setVisibility(View.GONE);
                }
            }
            final View album_heading = this.trackInfoView.findViewById(R.id.album_heading);
            final View album_line = this.trackInfoView.findViewById(R.id.album_line);
            final TextView album_view = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (album_heading != null) {
                    album_heading.setVisibility(View.VISIBLE);
                }
                if (album_line != null) {
                    album_line.setVisibility(View.VISIBLE);
                }
                if (album_view != null) {
                    album_view.setText(this.trackInfoAlbum);
                    album_view.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (album_heading != null) {
                    album_heading.setVisibility(View.GONE);
                }
                if (album_line != null) {
                    album_line.setVisibility(View.GONE);
                }
                if (album_view != null) {
                    album_view.setVisibility(View.GONE);
                }
            }
            final View year_heading = this.trackInfoView.findViewById(R.id.year_heading);
            final View year_line = this.trackInfoView.findViewById(R.id.year_line);
            final TextView year_view = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (year_heading != null) {
                    year_heading.setVisibility(View.VISIBLE);
                }
                if (year_line != null) {
                    year_line.setVisibility(View.VISIBLE);
                }
                if (year_view != null) {
                    year_view.setText(this.trackInfoYear);
                    year_view.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (year_heading != null) {
                    year_heading.setVisibility(View.GONE);
                }
                if (year_line != null) {
                    year_line.setVisibility(View.GONE);
                }
                if (year_view != null) {
                    year_view.setVisibility(View.GONE);
                }
            }
            final View shoutcast_heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcast_line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcast_view = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (shoutcast_heading != null) {
                    shoutcast_heading.setVisibility(View.VISIBLE);
                }
                if (shoutcast_line != null) {
                    shoutcast_line.setVisibility(View.VISIBLE);
                }
                if (shoutcast_view != null) {
                    shoutcast_view.setText(this.trackInfoShoutcast);
                    shoutcast_view.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (shoutcast_heading != null) {
                    shoutcast_heading.setVisibility(View.GONE);
                }
                if (shoutcast_line != null) {
                    shoutcast_line.setVisibility(View.GONE);
                }
                if (shoutcast_view != null) {
                    shoutcast_view.setVisibility(View.GONE);
                }
            }
            final View description_heading = this.trackInfoView.findViewById(R.id.description_heading);
            final View description_line = this.trackInfoView.findViewById(R.id.description_line);
            final TextView description_view = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (description_heading != null) {
                    description_heading.setVisibility(View.VISIBLE);
                }
                if (description_line != null) {
                    description_line.setVisibility(View.VISIBLE);
                }
                if (description_view != null) {
                    description_view.setText(this.trackInfoDescription);
                    description_view.setVisibility(View.VISIBLE);
                    final ScrollView scroll = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scroll != null) {
                        // Posted so the scroll runs after the new text has been laid out.
                        scroll.post(new Runnable() {
                            @Override
                            public final void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
            else {
                if (description_heading != null) {
                    description_heading.setVisibility(View.GONE);
                }
                if (description_line != null) {
                    description_line.setVisibility(View.GONE);
                }
                if (description_view != null) {
                    description_view.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            final AudioItem item = this.pendingItem;
            if (item == null) {
                // Nothing to query, so the dialog is removed in a posted Runnable after this
                // prepare call returns.
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            }
            // Streams use the Shoutcast status query unless this URL already failed. A failure is
            // remembered in lastBadHtml and the basic info is shown anyway.
            if (item.mediaType.isStream()) {
                if (this.shouldQueryStatus(item.url)) {
                    // The URL is queried by the task; its responder routes the result through
                    // showTrackInfo.
                    this.pendingItem = item;
                    final ShoutcastInfoTask.InfoResponder responder = new ShoutcastInfoTask.InfoResponder() {
                        @Override
                        public final void infoRetrieved(final AudioItem queriedItem, final ShoutcastStatus status) {
                            if (status != null && status != ShoutcastStatus.empty()) {
                                showTrackInfo(item, status);
                            }
                            else {
                                if (queriedItem != null) {
                                    lastBadHtml = queriedItem.url;
                                }
                                showTrackInfo(item, ShoutcastStatus.empty());
                            }
                        }
                    };
                    final ShoutcastInfoTask shoutcast_task = new ShoutcastInfoTask(responder);
                    this.infoTask = shoutcast_task;
                    shoutcast_task.execute(new String[] { item.url });
                    return;
                }
                this.showTrackInfo(item, ShoutcastStatus.empty());
                return;
            }
            this.pendingItem = item;
            final StreamInfoTask.InfoResponder infoResponder = new StreamInfoTask.InfoResponder() {
                @Override
                public final void infoRetrieved(final AudioItem queriedItem, final ShoutcastStatus status) {
                    if (status != null && status != ShoutcastStatus.empty()) {
                        showTrackInfo(item, status);
                    }
                    else {
                        showTrackInfo(item, ShoutcastStatus.empty());
                    }
                }
            };
            // Bundled files are read through an asset descriptor at folder/file. For example, the
            // folder Shoutcastradio_1615202218_07b3effbb7/radio_playlist_24 and the file a.mp3
            // give Shoutcastradio_1615202218_07b3effbb7/radio_playlist_24/a.mp3. An empty folder
            // uses the file name alone.
            if (item.isAsset()) {
                final AssetInfoTask asset_task = new AssetInfoTask(infoResponder);
                this.infoTask = asset_task;
                try {
                    final String file_name = item.url;
                    final String folder = this.playlist != null ? this.playlist.folder : "Shoutcastradio_1615202218_07b3effbb7/radio_playlist_24";
                    final String file_path = folder != null && !"".equals(folder) ? folder + "/" + file_name : file_name;
                    asset_task.execute(new AssetFileDescriptor[] { this.getAssets().openFd(file_path) });
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    this.infoTask = null;
                    this.pendingItem = null;
                    if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                            }
                        });
                    }
                    return;
                }
            }
            // Any other non-stream item is queried by URL through StreamInfoTask.
            final StreamInfoTask stream_task = new StreamInfoTask(infoResponder);
            this.infoTask = stream_task;
            stream_task.execute(new String[] { item.url });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes are the sound types from requestSetSound, and 3 becomes sound type 4. The
     * pending values are cleared after every result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermissionRequest, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermissionRequest, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermissionRequest, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    /**
     * Only expandable lists are refreshed. An EXPANDED status re-expands from resources, SAVED
     * reloads the file with a one-day max age, and other statuses leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus playlist_status = Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.loadStatus(this);
            if (playlist_status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (playlist_status == PlaylistStatus.SAVED) {
                this.loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being recreated with retained state; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys mirror the reads in onCreate. The scroll offset is captured only while the info
     * dialog is open.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START intent and the cache service once per start cycle. It
     * registers each of the three local receivers only if it is not already registered, and
     * LocalBroadcastManager delivers only broadcasts sent within the app's process.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        // The guard prevents a second bind when onStart runs again before the first connection
        // arrives.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Does nothing until the service connects; onServiceConnected repeats the refresh then.
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable list, cancels reconciliation, unbinds whatever is bound and unregisters
     * the receivers. It also drops the cached title view and seek bar so they are looked up again
     * after a restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        // isSaving prevents a second save from starting while one is in progress.
        if (this.playlistExpandable && !Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            // bindRequested is reset together with serviceBound, so the next onStart binds again.
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    /**
     * A swatch of -1 means none and leaves the controls background unchanged. The text colour is
     * passed on, and -1 there again triggers the theme-derived colour.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatchColor, final int textColor) {
        if (swatchColor != -1) {
            this.toolbarColor = swatchColor;
            final LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyToolbarColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    /**
     * Reacts to PlaylistManager results. For a loaded list, whether the service was on the old
     * list is measured before the field is replaced, and a service without a list counts as
     * matching.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                final boolean playlists_match = Shoutcastradio_1615202218_07b3effbb7.this.audioService != null && (Shoutcastradio_1615202218_07b3effbb7.this.audioService.getPlaylist() == null || Shoutcastradio_1615202218_07b3effbb7.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615202218_07b3effbb7.this.playlist));
                final Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffle_mode = Shoutcastradio_1615202218_07b3effbb7.this.getShuffleMode();
                final Playlist managerPlaylist = Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    // The new list gets repeat OFF and the stored shuffle mode before it reaches
                    // the service, the adapter and the save.
                    Shoutcastradio_1615202218_07b3effbb7.this.playlist = managerPlaylist;
                    Shoutcastradio_1615202218_07b3effbb7.this.playlist.repeatMode = repeat_mode;
                    Shoutcastradio_1615202218_07b3effbb7.this.playlist.shuffleMode = shuffle_mode;
                    Shoutcastradio_1615202218_07b3effbb7.this.syncServicePlaylist(Shoutcastradio_1615202218_07b3effbb7.this.playlist);
                    Shoutcastradio_1615202218_07b3effbb7.this.refreshPlaylistView();
                    Shoutcastradio_1615202218_07b3effbb7.this.savePlaylist();
                    // The list is handed over again even if syncServicePlaylist returned early, so
                    // a service that matched the old list ends up on the new instance.
                    if (playlists_match) {
                        Shoutcastradio_1615202218_07b3effbb7.this.audioService.setPlaylist(Shoutcastradio_1615202218_07b3effbb7.this.playlist);
                        Shoutcastradio_1615202218_07b3effbb7.this.audioService.playerType = 3;
                    }
                    // After the swap, the controls refresh and a paused service's time starts
                    // blinking.
                    Shoutcastradio_1615202218_07b3effbb7.this.refreshPlaybackUi();
                    if (Shoutcastradio_1615202218_07b3effbb7.this.audioService != null && Shoutcastradio_1615202218_07b3effbb7.this.isShowingServicePlaylist()
                            && Shoutcastradio_1615202218_07b3effbb7.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1615202218_07b3effbb7.this.startTimeBlink();
                    }
                }
                return;
            }
            // No saved copy exists, so the list is rebuilt from the resources.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Shoutcastradio_1615202218_07b3effbb7.this.expandPlaylist();
                return;
            }
            // Like LOADED, but without a save here because the expansion was asked to save.
            // Progress stops even when the manager has no list.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean playlists_match = Shoutcastradio_1615202218_07b3effbb7.this.audioService != null && (Shoutcastradio_1615202218_07b3effbb7.this.audioService.getPlaylist() == null || Shoutcastradio_1615202218_07b3effbb7.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615202218_07b3effbb7.this.playlist));
                final Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffle_mode = Shoutcastradio_1615202218_07b3effbb7.this.getShuffleMode();
                final Playlist managerPlaylist = Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    Shoutcastradio_1615202218_07b3effbb7.this.playlist = managerPlaylist;
                    Shoutcastradio_1615202218_07b3effbb7.this.playlist.repeatMode = repeat_mode;
                    Shoutcastradio_1615202218_07b3effbb7.this.playlist.shuffleMode = shuffle_mode;
                    Shoutcastradio_1615202218_07b3effbb7.this.syncServicePlaylist(Shoutcastradio_1615202218_07b3effbb7.this.playlist);
                    Shoutcastradio_1615202218_07b3effbb7.this.refreshPlaylistView();
                    if (playlists_match) {
                        Shoutcastradio_1615202218_07b3effbb7.this.audioService.setPlaylist(Shoutcastradio_1615202218_07b3effbb7.this.playlist);
                        Shoutcastradio_1615202218_07b3effbb7.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1615202218_07b3effbb7.this.stopRefreshProgress();
                return;
            }
            // Only ERROR broadcasts reach the status check. ERROR_EXPANDING stops the progress,
            // other statuses are ignored, and an unknown status name makes valueOf throw.
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) 
            		&& "com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.broadcast.ERROR".equals(action)) {
            	final String status_string = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status_string != null) {
                    final PlaylistStatus playlist_status = PlaylistStatus.valueOf(status_string);
                    switch (playlist_status) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1615202218_07b3effbb7.this.stopRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Playback broadcasts are ignored unless the service is on this screen's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Shoutcastradio_1615202218_07b3effbb7.this.isShowingServicePlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // A missing or unknown STATE extra makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and a zeroed time while the next track is
                    // prepared.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Clears the title unless it already shows the no_track placeholder.
                    case Stopped: {
                        resetProgress();
                        updatePlayControls(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // refreshPlaybackUi restarts the ticker for the new playback.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayControls(true);
                        stopTimeBlink();
                        break;
                    }
                    // The paused time blinks until another state stops it.
                    case Paused: {
                        updatePlayControls(false);
                        startTimeBlink();
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they reflect the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when the extra is missing.
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. While the service is stopped, incoming text is
                // replaced by an empty title unless the current title is null or the placeholder.
                String now_playing_text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (now_playing_text == null || now_playing_text.length() == 0) {
                    now_playing_text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    now_playing_text = "";
                }
                setTrackTitle(now_playing_text);
            }
            else {
                // TRACK_CHANGED changes nothing here; ERROR shows its message in the title when
                // one is present.
                if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                    return;
                }
                if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                    final String error_message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                    if (error_message != null) {
                        Shoutcastradio_1615202218_07b3effbb7.this.setTrackTitle(error_message);
                    }
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Owning activity, read from the background thread; it must be set before execute.
         */
        Shoutcastradio_1615202218_07b3effbb7 activity;

        /**
         * Walks the list on a background thread and stops early when cancelled. Pinned items lose
         * their downloaded mark when offline caching is off or the file is gone, and downloaded
         * items are marked again or reset to NONE. With the service bound, queued items download
         * when auto-download is on, stale PLAYING or STREAMING marks become STOPPED, and the
         * current item gets STREAMING, PLAYING or PAUSED. Returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(final Object[] params) {
            final Playlist current_playlist = this.activity.playlist;
            boolean changed = false;
            if (current_playlist != null && this.activity.audioCacheService != null) {
                final boolean keep_offline = CacheSettings.isCacheEnabled();
                final boolean auto_download = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    final boolean playlists_match = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the lists differ, an empty item is compared instead, and the
                    // current-item updates below are skipped.
                    final AudioItem current_item = playlists_match ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String track_uri = item.url;
                            final boolean is_currently_playing = item.matches(current_item);
                            if (this.activity.audioCacheService.contains(track_uri)) {
                                final CacheItem cache_item = this.activity.audioCacheService.getItem(track_uri);
                                if (cache_item.pinned) {
                                    // Example: a pinned item with caching on and its file present
                                    // changes nothing; if the file is deleted, the item is
                                    // unmarked and changed becomes true.
                                    if (!(keep_offline && this.activity.isCachedFilePresent(cache_item.path))) {
                                        this.activity.audioCacheService.setDownloaded(track_uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cache_item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keep_offline && this.activity.isCachedFilePresent(cache_item.path)) {
                                        this.activity.audioCacheService.setDownloaded(track_uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(track_uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cache_item.state;
                                if (auto_download && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.mediaType.isStream()) {
                                        this.activity.audioCacheService.downloadIfMissing(item.url);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playlists_match || !is_currently_playing)) {
                                    this.activity.audioCacheService.setState(track_uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's mark follows the service: STREAMING or PLAYING
                            // while playing, and PAUSED when paused.
                            if (playlists_match && is_currently_playing) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(track_uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(track_uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(track_uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the audio service, only the pinned and downloaded marks are
                    // reconciled.
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String track_uri = item.url;
                            if (this.activity.audioCacheService.contains(track_uri)) {
                                final CacheItem cache_item = this.activity.audioCacheService.getItem(track_uri);
                                if (cache_item.pinned) {
                                    if (keep_offline && this.activity.isCachedFilePresent(cache_item.path)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setDownloaded(track_uri, false);
                                }
                                else {
                                    if (cache_item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keep_offline && this.activity.isCachedFilePresent(cache_item.path)) {
                                        this.activity.audioCacheService.setDownloaded(track_uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(track_uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService cacheService = this.activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws only when a pass finished without cancellation and
         * changed something.
         */
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
