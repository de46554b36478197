/*
 * Drives a radio station list screen: it shows a playlist of tracks and controls their playback
 * through a bound audio service. The playlist is either built straight from resource arrays or
 * loaded and expanded by a separate playlist manager service. Buttons, options and context menus
 * become intents sent to the audio, cache and ringtone services. The services report back through
 * local broadcasts, which the inner receivers turn into title, time, seek bar and button updates.
 * The playlist, the bound audioService and the autoplay fields are shared by all these paths, and
 * most decisions turn on whether the service's playlist isSameAs this one. onStart binds the
 * services and registers the receivers and onStop undoes both, so service fields can be stale or
 * null outside that window.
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

public class Shoutcastradio_1615205985_da90411953 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialized = true;
    /**
     * One checker is shared by all instances and is used only by isParentReachable, which passes
     * this activity and a fixed tag to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state and compared with the no_track string to decide whether a stop should blank
     * the title.
     */
    private String statusText;

    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Every use is
     * null-checked except where isPlayingThisPlaylist has already proved it non-null.
     */
    private AudioService audioService;

    /**
     * Turns the audio service's local broadcasts into UI changes. It handles state changes,
     * position ticks, now-playing text and error text, and every broadcast is ignored while the
     * service is busy with another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Without this guard, a service playing some other screen's playlist would drive this
            // screen's buttons, time and title.
            if (!isPlayingThisPlaylist())
             {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The extra must hold the exact name of a PlaybackState constant; Enum.valueOf
                // throws for a null or unknown name, and that exception would escape onReceive.
                AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateName);
                switch (newState) {
                    // A new track is starting: the title is taken from the service, the pause
                    // button is shown, and the time label stops blinking and restarts at 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        // The blink may have left the label invisible, so after stopping it the
                        // label is forced visible again.
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before being
                        // reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(com.mivorio.dev315366.app303886.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows real text; the no_track
                        // placeholder is left in place.
                        if (statusText != null && !statusText.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // syncPlayerState restarts the one-second position polling, which stops on
                        // its own once the service is not playing.
                        syncPlayerState();
                        updatePlayButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // A paused track shows the play button, and its time label starts blinking
                        // to mark the pause.
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows draw their state from the playlist, so every state change refreshes the
                // whole list. recyclerView is set in onCreate and is not null-checked here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The time label is updated in both branches; the seek bar moves only when a
                // reference to it exists. A missing extra reads as position 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                 } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // This local shadows the statusText field, which is why the field is reached
                // through the qualified outer this below.
                String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track placeholder. When the service is
                // stopped and the title holds real text, the title is blanked instead of showing
                // the new text.
                if (statusText == null || statusText.length() == 0) {
                    statusText = getString(com.mivorio.dev315366.app303886.R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1615205985_da90411953.this.statusText != null && !Shoutcastradio_1615205985_da90411953.this.statusText.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
                    statusText = "";
                }
                setTrackTitle(statusText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // A null error message leaves the current title in place.
                if (errorText != null){
                    setTrackTitle(errorText);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to the playlist manager service. A loaded playlist is adopted and saved, a failed
     * load falls back to expanding from resources, an expanded playlist is adopted without saving
     * here, and an expansion error only closes the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is captured before the playlist field is replaced, because isSameAs() is
                // checked against the old playlist. A service with no playlist yet also counts as
                // playing this one, so it takes the loaded playlist.
                boolean wasPlayingThisPlaylist = (audioService != null && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist)));
                // Repeat is reset to OFF on every load, whatever REPEAT_MODE holds in preferences,
                // while shuffle is taken from the saved mode through getPlaybackMode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                // The manager hands the result over through its static current playlist; a null
                // result leaves this screen unchanged.
                Playlist newPlaylist = Shoutcastradio_1615205985_da90411953_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // playlist already points at the new object here, so inside
                    // updateServicePlaylist the identity check compares the service's copy with
                    // the new playlist and not the old one.
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    // Writes the adopted playlist back to PLAYLIST_FILE through the manager, which
                    // refreshes the stored copy's timestamp for later age checks.
                    savePlaylist();
                    // updateServicePlaylist returns early when the reloaded playlist is not
                    // isSameAs the service's copy. This branch still moves a service that was on
                    // the old version of this playlist, or had none, to the new one.
                    if (wasPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlayerState();
                    if (audioService != null) {
                        // A paused track of this playlist gets its blinking time label back after
                        // the reload.
                        if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable stored copy exists, so the playlist is built again from the resource
                // arrays. The answer comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as PLAYLIST_LOADED, except that saving is left to the manager,
                // because expandPlaylist asks for SAVE_AFTER_EXPANDING, and the player state is
                // not resynced.
                boolean wasPlayingThisPlaylist = (audioService != null && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist newPlaylist = Shoutcastradio_1615205985_da90411953_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshAdapter();
                    if (wasPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner is closed even when the manager returned no playlist.
                collapseRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra uses the shared PlaylistManager key prefix, not this screen's
                // prefixed action names. Its value must name a PlaylistStatus constant or valueOf
                // throws.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        // Only an expansion failure needs a UI response: it stops the spinner that
                        // expandPlaylist started.
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each receiver field is non-null exactly while that receiver is registered; onStart creates
     * and registers them and onStop unregisters them and sets them to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set once the cache service connects. Menu actions fall back to starting the cache service
     * with an intent while this is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheTask;

    /**
     * Views are looked up lazily by findViewById and cached. onStop clears seekBar and
     * trackTitleView, so the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread;
     * task callbacks use it to open and close dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Recorded from the default display in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Non-null only after onCreateOptionsMenu kept the refresh item; expandRefreshAction and
     * collapseRefreshAction do nothing to the menu while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Track requested by the launching intent's AutoPlayTrack extra, -1 for none. It is consumed
     * once by whichever of refreshAdapter or onServiceConnected first finds both playlist and
     * service ready.
     */
    private int autoPlayTrackIndex = -1;
    private CacheSession pendingConnection;
    /**
     * These two hold a ringtone, notification or alarm request while permission dialogs or the
     * system settings screen are open. The type is one of the CONTEXT_ values and doubles as the
     * permission request code; -1 in both means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * True on a fresh launch that did not come from a notification. Track 0 then starts once, when
     * the playlist and service are both ready and nothing else blocks it.
     */
    private boolean autoPlayPending;

    private Playlist playlist;
    /**
     * Replaced from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBinding marks a bind already requested but not yet connected, so onStart and
     * playTrack do not bind twice; onStop resets both flags.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Flipped on every blink tick to alternate the time label's visibility.
     */
    private boolean infoLabelVisible = false;
    /**
     * Decides whether the options menu keeps its refresh item. It is true for expandable playlists
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * start the spinner later.
     */
    private boolean startProgressWhenReady;
    /**
     * These flags are assigned only here, so the track context menu offers just the info entry and
     * share.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean showShareAction = true;
    /**
     * Replaced by applyToolbarTheme, which onCreate calls, before any view is tinted.
     */
    private int toolbarColor = -1 ^ 0x20000000;
    private int toolbarAccentColor = -1 ^ 0x20000000;
    private int toolbarSwatchColor;
    /**
     * Whether the playlist comes from the manager service rather than straight from resources. It
     * drives saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Update the play/pause buttons to their appropriate state.
     * @param isPlaying true means the player is currently playing audio.
     */
    private void updatePlayButtons(boolean isPlaying) {
        // Pause shows only when the service plays and it plays this playlist. For example,
        // isPlaying true while another playlist is active still shows play.
        boolean isPlayingThisPlaylist = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs when the audio service binds. It syncs the UI, reconciles the service's playlist with
     * this screen's, then honours any pending autoplay once.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder playerBinder = (ServiceBinder) binder;
            // The service object is reached through the binder's serviceRef; a null result skips
            // all the playlist work below.
            audioService = (AudioService) playerBinder.serviceRef.get();
            serviceBound = true;
            syncPlayerState();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            // A service with no or an empty playlist takes this one. If the service already holds
            // an equivalent playlist, this screen adopts the service's instance, keeping its
            // current index and state, and repoints the adapter at it. A different non-empty
            // playlist is left playing.
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(audioServicePlaylist)) {
                    playlist = audioServicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioServicePlaylist);
                    }
                }
                // Autoplay may not interrupt anything playing or this playlist's own pause. For
                // example, a stopped service allows it, a service paused on another playlist
                // allows it, and a service paused on this playlist does not.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // An explicit track index wins over autoPlayPending. Both are cleared whether or
                // not playback started, so autoplay is tried at most once per launch.
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On connect, the cache service is pointed at the shared cache file and then this screen's own
     * cache file is merged into it; the merge needs the target set first.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder playerBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) playerBinder.serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615205985_da90411953_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // pendingConnection is cleared along with the bound flag.
            cacheServiceBound = false;
            pendingConnection = null;
        }
    };

    /**
     * Each tick shows or hides the time label; the tick rate is set by BlinkTimer. It is started
     * for a paused track and stopped when playback resumes, stops or prepares.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // The current flag is applied first and then inverted, so successive ticks
                // alternate visible and invisible.
                currentTimeView.setVisibility(infoLabelVisible ? View.VISIBLE : View.INVISIBLE);
                infoLabelVisible = !infoLabelVisible;
            }
        }
    });

    /**
     * Polls the service position once a second. It reposts itself on the time label or the seek
     * bar while the service plays and stops rescheduling as soon as it does not. A position of -1
     * shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar == null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    seekBar.setProgress(position);
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * A single toast is reused so quick repeated actions replace the text instead of queueing
     * toasts.
     */
    private Toast toast = null;

    /**
     * Builds the share text for one item. For example, title "Song", album "A", no artist and year
     * "1999" gives "Song (A, 1999)". A remote item then gets a space and its uri appended, and an
     * item without a title uses its uri alone. A null item puts an empty string into the
     * listening_to template.
     */
    private String buildListeningText(AudioItem item) {
        String trackTitle = "";
        if (item != null ) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title +=  " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                trackTitle = title;
                if (item.isRemote()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.uri;
                }
            } else {
                String urlString = item.uri;
                if (urlString != null && urlString.length() > 0) {
                    trackTitle = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Applies a sound choice once external storage may be written. Without the permission it asks,
     * with a rationale dialog when the platform requests one, using the sound type as request
     * code; onRequestPermissionsResult then finishes the job. With the permission it applies at
     * once and clears the pending values.
     */
    private void applyOrRequestSound(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showConfirmDialog wires this listener to both buttons, so the switch
                        // tells OK from Cancel.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205985_da90411953.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Shoutcastradio_1615205985_da90411953.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
            }
        } else {
            // The stored type picks the RingtoneManager slot; any other value applies nothing but
            // still clears the pending state.
            switch (pendingPermissionType) {
                case CONTEXT_RINGTONE:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_NOTIFICATION:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_ALARM:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the manager service to read PLAYLIST_FILE, passing the age limit through as given.
     * Callers use DAY_TEST or 0, and the result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long loadMaxAgeMs) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.action.LOAD", null, Shoutcastradio_1615205985_da90411953.this, Shoutcastradio_1615205985_da90411953_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", loadMaxAgeMs);
        startService(loadIntent);
    }

    /**
     * Finishes a stream info lookup. It clears the task and pending item, then on the UI thread
     * swaps progress dialog 3 for info dialog 2 filled from the stream status.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String streamTitle;
                    String shoutcastInfo;
                    // StreamInfo.empty() is compared by identity, so only that exact instance or
                    // null counts as no information.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        if (streamInfo.getTitle().length() > 0) {
                            // Example: item title "Station" with stream title "Live" becomes
                            // "Station", a blank line, then "Live", using the platform line
                            // separator.
                            streamTitle = item.title + newline + newline +
                                    streamInfo.getTitle();
                        } else {
                            streamTitle = item.title;
                        }
                        // A status of 0 reads as offline and any other value as online, followed
                        // by listener counts, peak, maximum and bitrate, one per line.
                        shoutcastInfo = getString(streamInfo.status == 0  ? R.string.metadata_status_offline : R.string.metadata_status_online) + newline +
                                getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        streamTitle = item.title;
                        shoutcastInfo = "";
                    }

                    trackInfoTitle = streamTitle;
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * The shuffle mode goes onto both this screen's playlist and the service's, which can be a
     * different object. It is stored under PREF_PLAYLIST_MODE, where getPlaybackMode reads it
     * first. A null or empty text shows no toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode playlistMode, String text) {
        if (playlist != null) {
            playlist.shuffleMode = playlistMode;
        }
        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = playlistMode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
                // commit writes synchronously, so a following getPlaybackMode already sees the new
                // mode.
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Repeat reaches the service through its setter rather than by editing the service's playlist
     * directly, then is stored under PREF_PLAYLIST_REPEAT. Loading and expansion reset the
     * playlist's own repeat mode to OFF regardless.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_REPEAT, repeatMode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Both buttons go to the same listener, which switches on the button id; the cancel listener
     * covers back presses and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, okListener)
            .setOnCancelListener(cancelListener)
            .create()
        .show();
    }

    /**
     * The test every broadcast and control uses to decide whether the service's current playlist
     * is this screen's.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * False for a null uri and for the uri whose stream status lookup last came back empty, so
     * that stream is not queried again until another lookup fails.
     */
    private boolean isNewBadHtml(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * Gives the audio service the new playlist, keeping the track that is currently playing
     * selected when the service was already playing an equivalent playlist.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldAudioServicePlaylist = audioService.getPlaylist();
            if (oldAudioServicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service already holds the very object in playlist, its index is left
                // alone and only the state is copied.
                if (oldAudioServicePlaylist != playlist) {
                    // A service busy with an unrelated playlist is not touched at all.
                    if (!oldAudioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it still points at the service's
                    // current item. Otherwise the item is searched for in the new playlist, first
                    // by item and then by uri. For example, if the playing item moved from index 2
                    // to 5 in the reloaded list, index 5 is chosen.
                    int oldTrackIndex = oldAudioServicePlaylist.getCurrentIndex();
                    if ((oldTrackIndex == -1) || !AudioItem.areSame(oldAudioServicePlaylist.getItem(oldTrackIndex), audioService.getCurrentItem())) {
                        AudioItem oldTrack = audioService.getCurrentItem();
                        if (oldTrack != null) {
                            oldTrackIndex = newPlaylist.indexOf(oldTrack);
                            if (oldTrackIndex == -1) {
                                oldTrackIndex = newPlaylist.indexOfUri(oldTrack.uri);
                            }
                        } else {
                            oldTrackIndex = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(oldTrackIndex)) {
                        newPlaylist.setCurrentIndex(oldTrackIndex);
                    }
                }
                // The new playlist carries over the service's playback state so rows show playing
                // or paused correctly.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Uri of the last stream whose status lookup returned nothing. It is written from the
     * StreamInfoTask callback and saved across recreation.
     */
    volatile String lastBadHtml;
    /**
     * Station title resource looked up once in onCreate; used for share text when nothing else is
     * known.
     */
    int defaultTitleRes = -1;

    /**
     * The running info lookup, if any. It is cancelled when the progress dialog is cancelled or
     * the activity is destroyed.
     */
    TrackInfoTask metadataTask;
    /**
     * True while dialog 2 should be on screen. It is cleared by OK or cancel and saved so the
     * dialog comes back after recreation.
     */
    boolean showingTrackInfo;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Item whose info is being fetched. A non-null value tells onPrepareDialog for dialog 3 to
     * start a lookup, and it is saved so a recreated activity restarts it.
     */
    AudioItem pendingItem;
    /**
     * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
     * read its scroll position.
     */
    private View trackInfoView;
    /**
     * These fields carry the info dialog's content from the lookup callbacks to onPrepareDialog
     * and across recreation; empty or null sections are hidden.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasPhoneService()) {
                menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(MENU_GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onTrackSelected(int position) {
        // Negative positions, such as a row no longer bound, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        // analytics values; the results are not used
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case MENU_GROUP_RINGTONE:
                if (ringtoneMenuEnabled) {
                    // Sound changes need two grants in order: writing system settings first, then
                    // external storage through applyOrRequestSound. onActivityResult resumes the
                    // chain after the settings screen.
                    if (canWriteSettings()) {
                        applyOrRequestSound(CONTEXT_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettings(CONTEXT_RINGTONE, trackIndex);
                    }
                }
                break;
            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        applyOrRequestSound(CONTEXT_NOTIFICATION, trackIndex);
                    } else {
                        requestWriteSettings(CONTEXT_NOTIFICATION, trackIndex);
                    }
                }
                break;
            case MENU_GROUP_ALARM_SOUND:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        applyOrRequestSound(CONTEXT_ALARM, trackIndex);
                    } else {
                        requestWriteSettings(CONTEXT_ALARM, trackIndex);
                    }
                }
                break;
            case MENU_GROUP_SHARE:
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    int errorMessage;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            String trackTitle = buildListeningText(selectedItem);
                            // When the built text is empty, the share falls back to the station
                            // name in the same template.
                            if (trackTitle.length() == 0) {
                                trackTitle = getString(R.string.listening_to, StationNames.getStationName((Context) this, defaultTitleRes));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                        } else {
                            errorMessage = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        errorMessage = R.string.error_no_playlist;
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case MENU_GROUP_CACHE:
                // Downloads the track and plays it when done. The play intent is wrapped in a
                // PendingIntent for the cache service to fire later and carries a PendingIntent
                // that reloads this playlist from its file. Each PendingIntent gets a fresh code
                // from RequestCodes.next, so an earlier request's intent is not reused.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    // Only downloadable items that are not streams can be cached.
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isStream()) {
                        int requestCodeCache = RequestCodes.next();
                        Playlist targetPlaylist = playlist;
                        String selectedTitle = selectedItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (targetPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", targetPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205985_da90411953_PlaylistManager.getActionPrefix());
                        if (selectedTitle != null && !selectedTitle.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", selectedTitle);
                        }
                        Intent loadIntent = Shoutcastradio_1615205985_da90411953_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
                        PendingIntent playlistLoadIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
                        PendingIntent playIntentForService = PendingIntent.getService(this, requestCodeCache, playIntent, 0);
                        if (playIntentForService != null) {
                            // The bound service is called directly; otherwise the same request is
                            // sent as a DOWNLOAD intent that starts the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, playIntentForService);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntentForService);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(Shoutcastradio_1615205985_da90411953.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case MENU_GROUP_DOWNLOAD:
                // Plain download without autoplay, with the same bound-or-intent choice as
                // caching.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadIfMissing(selectedItem.uri);
                        }
                    }
                }
                break;
            case MENU_GROUP_CHECK_CACHE:
                // This group cancels any running download of the item, and only through a bound
                // cache service.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            case MENU_GROUP_DELETE_CACHE:
                // Deletes the cached copy, through the bound service or a DELETE intent.
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null){
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteDownload(selectedItem.uri);
                        }
                    }
                }
                break;
            case MENU_GROUP_PLAY_NO_CACHE:
            // Both groups simply play the row.
            case MENU_GROUP_START_PLAYBACK:
            {
                playTrack(trackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
                    break;
            case MENU_GROUP_PAUSE_PLAYBACK:
                if (audioService != null && playlist != null){
                    // Pausing or stopping from a row only acts when that row is the current track
                    // of the playlist the service is playing.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case MENU_GROUP_STOP_PLAYBACK:
                if (audioService != null && playlist != null){
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case MENU_GROUP_CANCEL_CACHE:
                // Stops playback if this row is the current track, cancels its download, and
                // refreshes the list. The refresh only happens when something was actually stopped
                // or cancelled.
                if (audioService != null && playlist != null){
                    boolean playbackStopped = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.cancelDownload(playlist.getItem(trackIndex), 0);
                        }
                        playbackStopped = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.cancelDownload(playlist.getItem(trackIndex), 0);
                        playbackStopped = true;
                    }
                    if (playbackStopped) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case MENU_GROUP_INFO:
                // Records the item and opens progress dialog 3; onPrepareDialog then starts the
                // lookup that ends in dialog 2.
                if (playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every known group reports the event as handled, even when its checks made it do nothing.
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            break;
            case CONTEXT_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615205985_da90411953_activity_title);
    }

    /**
     * Always yields "radio_event": "Radio" lowercased becomes "radio" and the suffix is appended.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from resources in the manager service. A playlist with only the id,
     * modes and owner is stored as the manager's current playlist, then the resource array ids are
     * sent for the service to fill it. The service also saves the result. The refresh spinner runs
     * until PLAYLIST_EXPANDED or ERROR arrives.
     */
    private void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615205985_da90411953_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = APP_PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Playlist playlistToStore = builder.build();
        Shoutcastradio_1615205985_da90411953_PlaylistManager.setCurrentPlaylist(playlistToStore);
        expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205985_da90411953_track_files);
        expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205985_da90411953_track_titles);
        expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205985_da90411953_track_descriptions);
        expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205985_da90411953_track_types);
        expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        expandPlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandPlaylistIntent);
        expandRefreshAction();
    }

    /**
     * Points the list at the current playlist, creating the adapter on first use, and restores the
     * saved scroll position. It then tries the pending autoplay using the same rule as
     * onServiceConnected. With no service yet, autoplay waits for the connection.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(Shoutcastradio_1615205985_da90411953.this, this, this, playlist, com.mivorio.dev315366.app303886.R.layout.audio_list_row_shoutcastradio_1615205985_da90411953));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                Playlist playingPlaylist = audioService.getPlaylist();
                boolean playingThisPlaylist = playlist.isSameAs(playingPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else {
                // With no explicit track, nothing more happens unless a fresh launch is waiting to
                // autoplay track 0.
                if (!autoPlayPending) {
                    return;
                }
                Playlist playingPlaylist = audioService.getPlaylist();
                boolean playingThisPlaylist = playlist.isSameAs(playingPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
            }
            // Reached after either autoplay attempt, so it runs only once the playlist and service
            // are both present.
            autoPlayPending = false;
        }
    }

    /**
     * An argument of -1 takes the text color from the toolbar theme; any other value is used
     * directly. The accent is derived from the theme with that color as fallback. The play, pause
     * and stop icons and the title and time text are then tinted with toolbarColor.
     */
    private void applyToolbarTheme(int swatchColor) {
        if (swatchColor == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
            if (theme != 0) {
                int themeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
                toolbarColor = themeColor;
            }
        } else {
            toolbarColor = swatchColor;
        }
        toolbarAccentColor = toolbarColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
        if (theme != 0) {
            toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), toolbarColor);
        }
        ImageView playButton = (ImageView)findViewById(com.mivorio.dev315366.app303886.R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentText = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
        if (currentText != null) {
            currentText.setTextColor(toolbarColor);
        }
        TextView durationText = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
        if (durationText != null) {
            durationText.setTextColor(toolbarColor);
        }
        ImageView stopButton = (ImageView)findViewById(com.mivorio.dev315366.app303886.R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reads from the activity's own preferences, a different store from the named PREFS_NAME file
     * used for shuffle and repeat. A missing entry scrolls to the top.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt(PREF_LAST_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's state and current index, in the activity's own preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(PREF_LAST_LIST_INDEX, index);
                    if (playlist != null) {
                        editor.putString(PREF_PLAYER_STATE, playlist.state.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Checks run in this order: storage mounted, playlist present, valid index, not a live stream,
     * and telephony for ringtones. Each failure shows its own toast; otherwise the ringtone
     * service receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as having phone service; only an explicit
        // PHONE_TYPE_NONE returns false.
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Resolution order: the saved preference, then this playlist's mode, then the service's, then
     * SEQUENTIAL. A saved string that names no ShuffleMode makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        String savedMode = getPrefs().getString(PREF_PLAYLIST_MODE, null);
        Playlist.ShuffleMode playlistMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * The manager saves its static current playlist, so that must be set before the service
     * starts.
     */
    private void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205985_da90411953_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Shoutcastradio_1615205985_da90411953_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The label is looked up on first use; without it the time is dropped.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text can still be saved and
     * restored.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Only the three RingtoneManager types shown are accepted; any other value throws before a
     * toast could use the name.
     */
    private String getSoundTypeName(int type) {
        int nameResId;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameResId);
    }

    /**
     * If the menu does not exist yet the request is remembered, and onCreateOptionsMenu expands
     * the spinner once the refresh item is in place.
     */
    private void expandRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void collapseRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The pending request is dropped too, so a menu created later does not start a spinner
        // that is no longer wanted.
        startProgressWhenReady = false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Aligns the controls with the service, but only for this playlist. The title is refreshed
     * from the service only when the title view reference was cleared, as playTrack and onStop do.
     */
    private void syncPlayerState() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            // Removing first keeps a single polling chain when this runs several
                            // times while playing.
                            currentTimeView.removeCallbacks(progressUpdater);
                            currentTimeView.postDelayed(progressUpdater, 1000);
                        }
                    }

                } else {
                    setCurrentTime("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Plays one row: the playlist's index is set first, then the service gets the playlist and a
     * play intent with the index. Nothing is sent unless the adapter has an item at that position
     * and the service is connected. A missing binding is requested with the same intent.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? adapter.getItem(position) : null;
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Clearing the cached title view makes the next syncPlayerState fetch the now-playing
            // text again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                syncPlayerState();
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev315366.app303886.R.array.activity_000_classes);
    }

    private boolean canWriteSettings() {
        boolean result = true;
        // Before Android 6.0 the settings permission is granted at install, so only newer systems
        // are asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Stores the request and, on OK, opens the system screen for this package's write-settings
     * grant. The answer arrives in onActivityResult under REQUEST_MANAGE_WRITE_SETTINGS.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        Uri uri = Uri.parse("package:com.mivorio.dev315366.app303886");
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the settings screen, a granted request continues to the storage step; a refused
        // one drops the pending request.
        if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    applyOrRequestSound(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        // The base class still sees every result, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the player control buttons.
     *
     * @param view the view that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case com.mivorio.dev315366.app303886.R.id.play:
                    // Play hands this playlist to the service and starts at the playlist's current
                    // index, or 0 without a playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int startIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", startIndex);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        startService(playIntent);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case com.mivorio.dev315366.app303886.R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                     }
                    break;
                case com.mivorio.dev315366.app303886.R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case com.mivorio.dev315366.app303886.R.id.prev:
                    // While this playlist plays, previous and next go to the service. Otherwise
                    // only this playlist's current index moves and the list redraws to show it.
                    if (isPlayingThisPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                     } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case com.mivorio.dev315366.app303886.R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case com.mivorio.dev315366.app303886.R.id.indicator_shuffle:
                    // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                    if (getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case com.mivorio.dev315366.app303886.R.id.indicator_repeat:
                    // Taps cycle OFF, ONE_TRACK, ALL_TRACKS, back to OFF; a missing playlist or
                    // mode counts as OFF.
                    Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                     switch (repeatMode) {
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
                     break;
            }
        }
    }

    @Override
    protected void setContentView(){
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when the activity is created. Restores the state saved by onSaveInstanceState
     * and loads or builds the playlist.
     *
     * @param savedInstanceState a bundle containing the activity state saved by onSaveInstanceState.
     *                           If first run, this will be null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, restores the track info and title state, records autoplay requests,
        // then obtains the playlist. It builds the playlist directly for fixed lists, asks the
        // manager for expandable ones, or waits for a manager already at work.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615205985_da90411953_activity_title);
        // The stub receives the radio control layout; setting NO_ID keeps the inflated root's own
        // id, so R.id.music_controls can still find it later.
        ViewStub podcastControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (podcastControlsStub != null) {
            podcastControlsStub.setLayoutResource(R.layout.radio_controls);
            podcastControlsStub.setInflatedId(View.NO_ID);
            View inflatedView = podcastControlsStub.inflate();
            if (inflatedView == null) {
                podcastControlsStub.setVisibility(View.GONE);
            }
        }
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

        // The layout must contain this list; it is used without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultTitleRes == -1) {
            defaultTitleRes = StationNames.getTitleResId(this);
        }

        // A restored pendingItem means a lookup was in progress, which also counts as getting
        // track info for the load age choice below.
        boolean isGettingTrackInfo = false;
        if (savedInstanceState != null) {
            isGettingTrackInfo = savedInstanceState.getBoolean(SAVESTATE_SHOWING_TRACK_INFO);
            showingTrackInfo = isGettingTrackInfo;
            lastBadHtml = savedInstanceState.getString(SAVESTATE_LAST_BAD_7_HTML);
            pendingItem = savedInstanceState.getParcelable(SAVESTATE_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                isGettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(SAVESTATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(SAVESTATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(SAVESTATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(SAVESTATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(SAVESTATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(SAVESTATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SAVESTATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(SAVESTATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(SAVESTATE_START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(SAVESTATE_NEED_REFRESHACTION);
            playlistExpandable = savedInstanceState.getBoolean(SAVESTATE_PLAYLIST_EXPANDABLE);
        }

        boolean fromNotification = false;
        boolean newInstance = (savedInstanceState == null);
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a first launch from the launcher autoplays; a launch from the notification or a
        // recreated activity does not.
        autoPlayPending = (newInstance && !fromNotification);

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no second request is made.
        if (!Shoutcastradio_1615205985_da90411953_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205985_da90411953_track_types, R.array.Shoutcastradio_1615205985_da90411953_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The stored playlist is accepted if under a day old, 86,400,000 ms; while track
                // info is shown or being fetched, the limit is 0 instead.
                long loadMaxAgeMs = (!showingTrackInfo && !isGettingTrackInfo) ? DAY_TEST : 0L;
                loadPlaylist(loadMaxAgeMs);
             } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = APP_PLAYLIST_ID;
                builder = builder.withResources(this, R.array.Shoutcastradio_1615205985_da90411953_track_files,
                        R.array.Shoutcastradio_1615205985_da90411953_track_titles, R.array.Shoutcastradio_1615205985_da90411953_track_descriptions,
                        R.array.Shoutcastradio_1615205985_da90411953_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaybackMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = this.getClass().getName();
                // Fixed playlists are built straight from the resource arrays, with repeat OFF and
                // the saved shuffle mode.
                playlist = builder.build();
                refreshAdapter();
             }
        } else {
            // A recreated activity restored these flags from its bundle, so they are recomputed
            // only for a new one.
            if (newInstance) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205985_da90411953_track_types, R.array.Shoutcastradio_1615205985_da90411953_track_files);
                needRefreshAction = playlistExpandable;
             }
            // Reopens the spinner for an expansion that is still running.
            if (Shoutcastradio_1615205985_da90411953_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 selects the theme's toolbar text color; onToolbarSwatchReady may tint again later.
        applyToolbarTheme(-1);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the options menu. The share and refresh actions are shown or removed depending
     * on the activity settings.
     *
     * @param menu the options menu to populate with the actions
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev315366.app303886.R.menu.radio_list_options_menu, menu);
        // The share item is forced into the toolbar with its icon; otherwise it is removed.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev315366.app303886.R.id.share);
        }
        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.refresh);
            if (startProgressWhenReady) {
                expandRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev315366.app303886.R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Called when the user selects an item from the options menu.
     *
     * @param item the item that was selected in the options menu
     * @return true to consume the message, false to allow it to continue on for others to process
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share:
            {
                String shareText = "";
                // While the service is active, its now-playing text is shared unless it is the
                // no_track placeholder, followed by the uri of a remote current item. Otherwise
                // the text comes from this playlist's current item.
                if (audioService != null && audioService.isActive()) {
                    String statusText = audioService.getNowPlayingText();
                    if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, statusText);
                    }
                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null && selectedItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += selectedItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem selectedItem = playlist.getCurrentItem();
                    shareText = buildListeningText(selectedItem);
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, StationNames.getStationName((Context) this, defaultTitleRes));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.refresh:
                // The scroll position is saved before the list is rebuilt.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
             if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
                    }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                // The shuffle entries leave handled false, so they are also passed on to the base
                // class.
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
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Unhandled items fall through to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    public void onStart() {
        // Binds the audio and cache services and registers the three receivers, then syncs with
        // whatever service reference is already held. The audio bind is skipped when bound or
        // binding.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent bindIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it only once its connection
        // has arrived.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter broadcastIntentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, broadcastIntentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter broadcastIntentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, broadcastIntentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter broadcastIntentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.broadcast.ERROR");
            broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, broadcastIntentFilter);
            }
        }
        syncPlayerState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the list position is stored even if the activity is then killed.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves an expandable playlist, unbinds from the audio service and unregisters the
     * broadcast receivers.
     */
    @Override
    public void onStop() {
        // An expandable playlist is saved unless the manager is already saving or expanding. The
        // services are then unbound and the receivers removed, so no broadcasts reach a stopped
        // screen.
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1615205985_da90411953_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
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
        // These cached views are looked up again on next use.
        trackTitleView = null;
        seekBar = null;
        // Closes the spinner and drops any pending spinner request.
        collapseRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reloads or re-expands an expandable playlist depending on its stored status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: one last expanded is expanded again, and a
        // saved one is reloaded if under a day old. Other stored statuses do nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615205985_da90411953_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
             } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DAY_TEST);
            }
        }
    }


    @Override
    protected void onToolbarSwatchReady(int color, int accentColor) {
        // A color of -1 leaves the control background alone; the accent still goes to
        // applyToolbarTheme, where -1 selects the theme color.
        if (color != -1) {
            toolbarSwatchColor = color;
            LinearLayout mainUI = (LinearLayout)findViewById(R.id.music_controls);
            if (mainUI != null) {
                mainUI.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarTheme(accentColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDestroy () {
        // The info lookup is cancelled so it does not try to show dialogs after the activity is
        // gone.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        final LayoutInflater inflater = LayoutInflater.from(this);
        switch (id) {
            case 2:
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int buttonId) {
                                showingTrackInfo = false;
                            }
                        })
                       .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling the info dialog also clears the flag, so it does not
                                // reopen after recreation.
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
                    public void onCancel(DialogInterface dialog) {
                         // The task, item and dialog are cleared only when a lookup is actually
                         // running.
                         if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String titleString = trackInfoTitle;
                    // An empty title shows the track_has_no_title text.
                    if (titleString != null && titleString.length() > 0) {
                        titleText.setText(titleString);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted because the restored text has not been laid out
                            // yet, and scrolling earlier would have no height to move through.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                final AudioItem item = pendingItem;
                // A stream is queried for its status unless its uri is the last one that failed;
                // that one shows at once with empty info.
                if (item.type.isStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.Callback callback = new StreamInfoTask.Callback() {
                            @Override
                            public void streamInfoFinished(StreamInfo streamInfo) {
                                // A null or empty result marks this uri as bad, so the next info
                                // request for it skips the lookup.
                                if (streamInfo == null || streamInfo == StreamInfo.empty()) {
                                    // remember the station whose status page could not be read
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, streamInfo);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(item.uri);
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    this.pendingItem = item;
                    // Non-stream items read their tags; values from the lookup win, and the item's
                    // own fields are used when the lookup returned nothing.
                    TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                        @Override
                        public void trackInfoFinished(AudioItem info) {
                            metadataTask = null;
                            pendingItem = null;
                            String audioTitle = info != null ? info.title : null;
                            trackInfoTitle = (audioTitle != null && audioTitle.length() > 0) ? audioTitle : item.title;
                            trackInfoAlbum = info != null ? info.album : item.album;
                            trackInfoArtist = info != null ? info.artist : item.artist;
                            trackInfoYear = info != null ? info.year : item.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            // The dialog swap is posted to the main thread handler, since the
                            // callback comes from the lookup task.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Assets are opened relative to the playlist folder. For example, folder
                    // "audio" and uri "a.mp3" open "audio/a.mp3". A failure to open closes the
                    // progress dialog without showing info.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        metadataTask = task;
                        try {
                            String path = item.uri;
                            String parentFolder = this.playlist != null ? this.playlist.folder : null;
                            if (parentFolder != null && !"".equals(parentFolder)) {
                                path = parentFolder + "/" + path;
                            }
                            AssetFileDescriptor assetFile = getAssets().openFd(path);
                            task.execute(assetFile);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        MediaInfoTask task = new MediaInfoTask(callback);
                        metadataTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // No item is waiting, as when the dialog is restored after its lookup already
                // ended, so the progress dialog closes itself.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(SAVESTATE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(SAVESTATE_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SAVESTATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(SAVESTATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(SAVESTATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(SAVESTATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(SAVESTATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(SAVESTATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(SAVESTATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(SAVESTATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(SAVESTATE_START_PROGRESS, startProgressWhenReady);
        outState.putBoolean(SAVESTATE_NEED_REFRESHACTION, needRefreshAction);
        outState.putBoolean(SAVESTATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(SAVESTATE_STATUS_TEXT, statusText);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is keeping the instance; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Reconciles the cache service's records for every track with the files on disk and with
     * playback. It clears download flags whose file is gone, revives records whose file exists,
     * queues auto-downloads and updates playing states. owner must be set before execute, and the
     * Boolean result says whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Shoutcastradio_1615205985_da90411953 owner;
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = owner.playlist;
            boolean cacheModified = false;
            if (playlist != null) {
                if (owner.audioCacheService != null) {
                    // With caching off, no file counts as found, so every downloaded record is
                    // marked not downloaded.
                    boolean keepCached = CacheSettings.isCacheEnabled();
                    boolean clearSubscriptions = CacheSettings.isAutoDownloadEnabled();
                    if (owner.audioService != null) {
                        boolean isCurrentPlaylist = playlist.isSameAs(owner.audioService.getPlaylist());
                        // AudioItem.empty() stands in when another playlist plays, so no track
                        // here matches as current.
                        AudioItem audioItem = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                        int size = playlist.size();
                        for (int i = 0; i < size; i++) {
                            if (isCancelled()) {
                                break;
                            }
                            AudioItem item = playlist.getItem(i);
                            if (item != null) {
                                String fromUri = item.uri;
                                boolean isCurrentTrack = item.isSameItem(audioItem);
                                if (owner.audioCacheService.contains(fromUri)) {
                                    CacheItem cacheItem = owner.audioCacheService.getItem(fromUri);
                                    if (cacheItem.downloaded) {
                                       // A record counts as backed by a file only when caching is
                                       // on and its named file exists in the cache folder.
                                       boolean mappingFound = (keepCached && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                        if (!mappingFound) {
                                            owner.audioCacheService.setDownloaded(fromUri, false);
                                            cacheModified = true;
                                        }
                                    } else {
                                        if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                           boolean mappingFound = (keepCached && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                            if (mappingFound) {
                                                owner.audioCacheService.setDownloaded(fromUri, true);
                                             } else {
                                                owner.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                             }
                                            cacheModified = true;
                                        }
                                    }
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    // With auto-download on, queued downloadable non-stream tracks
                                    // are started if missing.
                                    if (clearSubscriptions && (cacheState == CacheItem.CacheState.QUEUED)) {
                                        if (item.isDownloadable() && !item.type.isStream()) {
                                            owner.audioCacheService.downloadIfMissing(item.uri);
                                        }
                                    } else if ((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) {
                                        if (!isCurrentTrack || !isCurrentPlaylist) {
                                            owner.audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                            cacheModified = true;
                                        }
                                    }
                                }
                                // The current track's record follows the service: STREAMING or
                                // PLAYING while it plays, PAUSED while paused.
                                if (isCurrentPlaylist && isCurrentTrack) {
                                   if (owner.audioService.isPlaying()) {
                                        if (owner.audioService.isStreaming()) {
                                            owner.audioCacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            owner.audioCacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                                        }
                                        cacheModified = true;
                                    } else if (owner.audioService.isPaused()) {
                                        owner.audioCacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                                        cacheModified = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a service, only the downloaded flags are reconciled with the
                        // files.
                        int size = playlist.size();
                        for (int i = 0; i < size; i++) {
                            if (isCancelled()) {
                                break;
                            }
                            AudioItem item = playlist.getItem(i);
                            if (item != null) {
                                String fromUri = item.uri;
                                if (owner.audioCacheService.contains(fromUri)) {
                                    CacheItem cacheItem = owner.audioCacheService.getItem(fromUri);
                                    if (cacheItem.downloaded) {
                                        boolean mappingFound = (keepCached && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                        if (mappingFound) {
                                            continue;
                                        }
                                        owner.audioCacheService.setDownloaded(fromUri, false);
                                    } else {
                                        if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                            continue;
                                        }
                                        boolean mappingFound = (keepCached && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                        if (mappingFound) {
                                            owner.audioCacheService.setDownloaded(fromUri, true);
                                        } else {
                                            owner.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                        }
                                    }
                                    cacheModified = true;
                                }
                            }
                        }
                    }
                } else if (owner.playlist != null) {
                    AudioCacheService audioCacheService = owner.audioCacheService;
                }
            }
            return cacheModified;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is redrawn only when the task finished uncancelled and changed a record.
            boolean cacheModified = (Boolean)result;
            if (!isCancelled() && cacheModified) {
                if (owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * PREFS_NAME names the file used for the shuffle and repeat modes. The list index, player
     * state and current track keys go to the activity's own preferences.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.AudioActivity";
    private static final String PREF_LAST_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_PLAYLIST_REPEAT = "REPEAT_MODE";

    /**
     * Id given to every playlist this screen builds; isSameAs comparisons tell this playlist from
     * others.
     */
    private static final String APP_PLAYLIST_ID = "Shoutcastradio_1615205985_da90411953/radio_playlist_83";
    private static final String PLAYLIST_FILE = "Shoutcastradio_1615205985_da90411953_playlist.json";

    /**
     * These values are also the permission request codes and pendingPermissionType values;
     * REQUEST_MANAGE_WRITE_SETTINGS is 50, so it cannot collide with them.
     */
    protected static final int CONTEXT_RINGTONE = 1;
    protected static final int CONTEXT_NOTIFICATION = 2;
    protected static final int CONTEXT_ALARM = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on them, while the item id carries
     * the track index.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_INFO = 6;
    private static final int MENU_GROUP_CACHE = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CHECK_CACHE = 13;
    private static final int MENU_GROUP_PLAY_NO_CACHE = 14;
    private static final int MENU_GROUP_START_PLAYBACK = 15;
    private static final int MENU_GROUP_PAUSE_PLAYBACK = 16;
    private static final int MENU_GROUP_STOP_PLAYBACK = 17;
    private static final int MENU_GROUP_CANCEL_CACHE = 18;
    private static final int MENU_GROUP_DELETE_CACHE = 19;

    private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int.
     */
    private static final int DAY_TEST = 1000 * 60 * 60 * 24;
    /**
     * Bundle keys for onSaveInstanceState and onCreate; both must use the same constants.
     */
    private static final String SAVESTATE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String SAVESTATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SAVESTATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SAVESTATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVESTATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVESTATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVESTATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVESTATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVESTATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVESTATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVESTATE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String SAVESTATE_NEED_REFRESHACTION = "NeedRefreshAction";
    private static final String SAVESTATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVESTATE_STATUS_TEXT = "StatusText";

    /**
     * Static entry point into showTrackInfo for code outside this class that holds a page
     * reference.
     */
    static void showStreamInfo(Shoutcastradio_1615205985_da90411953 page, AudioItem item, StreamInfo info) {
        page.showTrackInfo(item, info);
    }

    // For its helpers _TrackInfoLoadedListener and _TrackInfoLoadedTask, under the names they call:
    // the steps of showTrackInfo (the task is done, the dialog opens at the top, no item is waiting
    // for info).
    static void clearInfoTask(Shoutcastradio_1615205985_da90411953 page) {
        page.metadataTask = null;
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615205985_da90411953 page) {
        page.trackInfoScrollY = 0;
    }

    static void clearPendingItem(Shoutcastradio_1615205985_da90411953 page) {
        page.pendingItem = null;
    }
}
