/*
 * Plays a list of radio stations through a bound audio service and mirrors that service's state on
 * screen. onCreate builds the playlist from resource arrays. For an expandable list it asks a
 * playlist manager service to load or expand it instead, and the result arrives as a local
 * broadcast. onStart binds the audio and cache services and registers the receivers, and onStop
 * undoes each of these so a stopped screen gets no updates. Playback commands go to the service as
 * intents, while its state, position and now-playing broadcasts drive the title, time label, play
 * and pause buttons, and a blinking time label during pause. The menus lead to sharing, track info
 * dialogs, cache downloads and setting a track as a ringtone, which passes through write-settings
 * and storage permission steps that keep the pending request in two fields.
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
 * Acts as its own click listener for the control buttons and as the adapter's item-click and
 * context-menu listener, so a row tap arrives in onItemClick and a long press in
 * onCreateItemContextMenu.
 */
public class Shoutcastradio_1615206283_034d7bcce3
    extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Last fallback of getShuffleMode, used only when no saved preference, playlist or service
     * supplies a mode.
     */
    private static final Playlist.ShuffleMode DEFAULT_SHUFFLE_MODE = Playlist.ShuffleMode.SEQUENTIAL;
    /**
     * Used by the repeat toggle in onClick when there is no playlist or it has no repeat mode;
     * starting from OFF, the first tap moves to ONE_TRACK.
     */
    private static final Playlist.RepeatMode DEFAULT_REPEAT_MODE = Playlist.RepeatMode.OFF;

    /**
     * -1 means not yet resolved; onCreate fills it from StationNames, and both share paths pass it
     * to StationNames.getStationName when they have no other text to send.
     */
    int stationId = -1;

    private static boolean firstLaunch = true;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable delegates
     * to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private int toolbarColor;

    /**
     * Together with pendingTrackIndex, holds a ringtone request while the write-settings screen or
     * a permission dialog is open, and -1 in either means nothing is pending. It holds one of the
     * MY_PERMISSIONS_REQUEST_SET_* codes, not a RingtoneManager type, and each path that completes
     * or drops the request resets both fields to -1.
     */
    private int pendingRingtoneType = -1;

    private int pendingTrackIndex = -1;

    /**
     * Last text given to setTrackTitle, kept even when the view is missing; it is saved in the
     * instance state so a recreated screen shows the same title, and compared with the no_track
     * string to decide whether a stop or a text broadcast blanks the title.
     */
    private String statusText;

    /**
     * Refreshed from PodcastPreferences at each onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Set when the binder connects and cleared only in onDestroy; most methods check it for null
     * because clicks and broadcasts can arrive before the binding completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Guards the unbind in onStop so the cache connection is only unbound after a connect.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private CacheSession cacheSession;
    /**
     * Cancelled and cleared in onStop, which ends its item loop at the next isCancelled check.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * One Toast is reused by showToast, so quick repeated messages replace the text of the one
     * shown instead of queueing new toasts.
     */
    private Toast toast = null;

    /**
     * Overwritten by applyThemeColor, from onCreate and again from onToolbarSwatchReady, before
     * the controls are tinted.
     */
    private int accentColor = -536870913;
    private int accentColorVariant = -536870913;

    /**
     * Set by the audio connection callbacks and cleared in onStop after unbinding; playTrack binds
     * anew when it is false.
     */
    private boolean serviceBound = false;

    /**
     * Stops onStart from issuing a second bindService while one is in flight; playTrack sets it
     * too when it binds, and onStop clears it only when it unbinds a completed connection.
     */
    private boolean bindPending = false;

    /**
     * These flags decide which entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them; only share starts enabled, so the ringtone, notification
     * and alarm entries appear only if a flag is set to true.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When true, onCreateOptionsMenu pins the share item to the toolbar with its icon; when false
     * it removes the item.
     */
    private boolean showShareAction = true;

    /**
     * Flipped on each blinker tick, so the time label alternates between visible and invisible
     * while paused.
     */
    private boolean blinkVisible = false;

    /**
     * Created during construction on the main thread, so runnables posted from fetch listeners run
     * their dialog work on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Captured in onCreate from the default display; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. It takes priority
     * over startPlaybackPending and is reset to -1 by whichever of onServiceConnected and
     * refreshPlaylistView first runs with both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    /**
     * Local broadcasts stay inside this app's process; onStart registers the three receivers
     * through it and onStop unregisters them.
     */
    private LocalBroadcastManager localBroadcastManager;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Callbacks of the audio service binding; the list syncing and any pending auto-play happen in
     * onServiceConnected because the service reference becomes usable only there.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // serviceRef.get() can yield null, which the checks that follow allow for.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Refreshes the controls at once, so a track already playing shows its title, time and
            // pause button without waiting for the next broadcast.
            updatePlaybackUi();

            if (audioService != null) {
                // A paused service starts the blinking time label only when it holds this screen's
                // list.
                if (isCurrentPlaylistActive()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            }

            // Without a playlist, the list syncing and auto-play below are skipped;
            // refreshPlaylistView handles them once the playlist arrives.
            if (playlist == null || audioService == null)
                return;

            // Three cases: the service has no list and adopts this one; it holds an equal list, so
            // this screen adopts the service's instance and points the adapter at it, keeping one
            // shared current index; or it holds another list, which is left untouched.
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                audioService.setPlaylist(playlist);
                audioService.playerType = PLAYER_TYPE_STREAM;
                audioService.setAutoPlay(false);
            } else if (playlist.isSameAs(serviceList)) {
                playlist = serviceList;
                audioService.playerType = PLAYER_TYPE_STREAM;
                audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            // An explicit track from the launching intent takes priority over the default start at
            // track 0, and either request is consumed here so it runs only once.
            // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
            // paused on another list.
            boolean canAutoPlay = audioService.isStopped()
                    || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
            // Example: launched with AutoPlayTrack 3 while the service is stopped, track 3 plays
            // and both requests are cleared, so a later refreshPlaylistView does not also start
            // track 0.
            if (autoPlayTrack >= 0) {
                if (canAutoPlay) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                startPlaybackPending = false;
            } else if (startPlaybackPending) {
                if (canAutoPlay) {
                    playTrack(0);
                }
                startPlaybackPending = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Callbacks of the cache service binding, made on every onStart and released in onStop.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // Runs at every connect, so after each rebind the service is pointed again at the same
            // cache name and this screen's own cache file before the cache is used from here.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615206283_034d7bcce3_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The session belongs to the lost connection, so it is dropped along with the flag.
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Each tick of the BlinkTimer toggles the time label; stopBlinking makes the label visible
     * again after stopping the timer.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Before the label is first looked up a tick does nothing, and blinkVisible is left as
            // it was.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Polls the service once a second while it plays: each run writes the position and posts
     * itself again only if still playing, so the loop ends by itself at pause or stop. Without a
     * seek bar it posts on the time label instead, which must then have been looked up.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    // A position of -1 means none; the seek bar receives -1, which it clamps to
                    // its minimum, while the label shows 0:00.
                    if (pos == -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos == -1) {
                        setCurrentTime("0:00");
                    } else {
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * True while the track-info dialog is meant to be open; saved and restored across recreation,
     * and cleared by the dialog's OK and cancel handlers.
     */
    boolean showingTrackInfo;
    /**
     * Inflated by onCreateDialog and filled by onPrepareDialog; onSaveInstanceState reads the
     * scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, restored by a post in onPrepareDialog and reset to 0
     * whenever new info is shown.
     */
    int trackInfoScrollY;
    /**
     * Texts of the info dialog, filled by fillTrackInfo and kept through the instance state; a
     * null or empty value hides that section's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being requested: set before the progress dialog is shown, since
     * onPrepareDialog starts the fetch for it, and cleared when the fetch ends or is cancelled. A
     * non-null value in the saved state makes onCreate treat info as still needed.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch; the progress dialog's cancel handler and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Written by the failure callback of a stream fetch; isNewHtml treats a uri equal to it as
     * already failed, so the progress dialog shows empty info without fetching again. Volatile, so
     * a write from any thread is seen by readers on others.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a list the playlist manager must expand; then onStop
     * saves the list and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both a playlist and a service are present; set only on a
     * fresh launch that did not come from a notification.
     */
    private boolean startPlaybackPending;

    /**
     * Set when the instance is kept across a configuration change and reset at each onPause.
     */
    private boolean retained;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until the options menu is built with a refresh action; startRefreshProgress records a
     * flag instead while it is null.
     */
    private MenuItem refreshMenuItem;

    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu replays it,
     * and the instance state keeps it across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set for expandable lists.
     */
    private boolean refreshActionNeeded;

    /**
     * The list shown on screen; replaced by the manager's playlist on load and expand broadcasts,
     * and may be the very instance the service holds after onServiceConnected.
     */
    private Playlist playlist;

    /**
     * Two outcomes: without stream info only the item's title and description are kept; with info
     * the stream's song title is appended to the title and a status block of listener counts and
     * bitrate is built from string resources. Artist, album and year are left empty on both paths,
     * so those dialog sections stay hidden.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {

        // Shoutcast data

        if (info == null || info == StreamInfo.empty()) {
            trackInfoTitle = item.title;
            trackInfoArtist = "";
            trackInfoAlbum = "";
            trackInfoYear = "";
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            return;
        }

        // Two separators leave a blank line between station and song; example: title Jazz and song
        // Blue give Jazz, an empty line, then Blue.
        String nl = System.getProperty("line.separator");

        if (info.getSongTitle().length() > 0)
            trackInfoTitle = item.title + nl + nl + info.getSongTitle();
        else
            trackInfoTitle = item.title;

        // Any non-zero online value counts as online.
        int status = info.online != 0
             ? R.string.metadata_status_online
                : R.string.metadata_status_offline;
        // Five lines built from formatted string resources; the current-listeners line takes two
        // arguments, current and unique listeners.
        trackInfoShoutcast = getString(status) + nl
             + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl
             + getString(R.string.metadata_peak_listeners, info.peakListeners) + nl
             + getString(R.string.metadata_max_listeners, info.maxListeners) + nl
             + getString(R.string.metadata_bitrate, info.bitrate);

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Records the text in statusText even when the view is absent, so it reaches the instance
     * state; the view is looked up lazily because playTrack and onStop clear the cached reference.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Looks the label up lazily; the same cached reference is used by the blinker and by
     * progressUpdater.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Zeroes both the seek bar and the time label, looking the bar up again after onStop cleared
     * it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Forces the label visible after stopping, since the timer may halt on an invisible tick;
     * nothing happens while the label has not been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Returns OFF in every case; the load and expand handlers apply it to each new playlist, so a
     * newly loaded list starts with repeat off whatever setRepeatMode stored.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be a
     * different object, then stores its name so getShuffleMode and later playlists pick it up;
     * commit writes synchronously. A null or empty message skips the toast, as the options menu
     * passes.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_SHUFFLE_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setShuffleMode, except that the service is updated through its setRepeatMode
     * call rather than through its playlist's field.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Checks run in order: mounted storage, a playlist, a valid item, a non-stream item, and for
     * ringtones a phone radio; the first failure shows a long toast and returns. On success the
     * item, its folder and the type go to SetRingtoneService, whose RINGTONE_SET and ERROR actions
     * SetRingtoneReceiver is registered for.
     */
    private void setRingtoneFromTrack(int position, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // isValidIndex guards getItem, so an out-of-range index from a pending request ends in the
        // could-not-get-item toast.
        AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Only the ringtone type needs telephony; notification and alarm sounds proceed on devices
        // with no phone radio.
        if (!isPhoneReady() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Maps the uri to the cache service's file path and tests that path on disk; false without the
     * service or for a null or empty uri. CacheSyncTask passes each cache item's filePath here.
     */
    private boolean cacheHasFile(String uri) {
        boolean hasFile = false;
        if (audioCacheService != null && uri != null && uri.length() > 0) {
            String path = audioCacheService.getCacheFilePath(uri);
            File f = new File(path);
            hasFile = f.exists();
        }
        return hasFile;
    }

    /**
     * Does nothing unless the service holds this screen's list. While the service is active the
     * position is written once and the one-second loop restarted if playing, with any queued run
     * removed first so two loops never run together; while inactive the time shows 0:00.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isCurrentPlaylistActive()) {
            if (audioService.isActive()) {
                // The title is fetched only when the view reference is unset, as after playTrack
                // or onStop clears it, so a new track or a return to the screen shows the
                // service's now-playing text.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                setCurrentTime(pos != -1
                        ? TimeFormatter.format(pos) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Play and pause swap visibility so only one shows; a playing state counts only when the
     * service holds this list, so playback started elsewhere never shows a pause button here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isCurrentPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * Moves the list's current index, hands the list to the service and sends the play action with
     * the index. When not bound it binds, and onServiceConnected then refreshes the controls; when
     * bound they refresh at once. With no adapter item at the position, or no service, nothing is
     * sent, though the index has already moved.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE_STREAM;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached view makes the next updatePlaybackUi fetch the new track's
            // now-playing text.
            trackTitleView = null;

            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Expands the refresh item's action view as a progress indicator when the menu exists;
     * otherwise stores the request for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Publishes a playlist built with the name, modes and owner but no resource arrays through the
     * manager's static setCurrentPlaylist, then sends the array ids, file name and a save-after
     * flag in an EXPAND intent. The result returns as an EXPANDED or ERROR broadcast, and
     * PlaylistManagerReceiver stops the spinner started here.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(),
                Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615206283_034d7bcce3/radio_playlist_95";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206283_034d7bcce3_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206283_034d7bcce3_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206283_034d7bcce3_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206283_034d7bcce3_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshProgress();
    }

    /**
     * The static handoff of the current list comes before startService, so the list is in place
     * when the SAVE intent is sent; load and expand use the same file name.
     */
    private void savePlaylist() {

        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.SAVE",
                null, this,
                Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxAge is in milliseconds: onCreate passes 0 when track info is pending or showing and one
     * day otherwise, and onRestart passes one day. The outcome returns as LOADED, or as
     * NOT_LOADED, which makes the receiver expand the list.
     */
    private void loadPlaylist(long maxAge) {

        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.LOAD",
                null, this,
                Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * A shared file under PREFS_NAME, separate from the activity-private preferences that
     * saveListState and restoreScrollPosition use.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * A saved preference wins, then this playlist's mode, then the service's, then SEQUENTIAL.
     * Example: with PLAYLIST_MODE stored as SHUFFLE, SHUFFLE is returned even while the current
     * playlist is sequential. valueOf throws for a stored name that is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAudioPreferences().getString(PREF_PLAYLIST_SHUFFLE_MODE, null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = DEFAULT_SHUFFLE_MODE;
            }
        }
        return mode;
    }

    /**
     * Lowercases the type and appends EVENT_NAME_BASE, giving radio_event.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + EVENT_NAME_BASE;
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, with the playback
     * state name and current index when a list exists, in this activity's private preferences.
     * Runs at every onPause and before a manual refresh; restoreScrollPosition reads listIndex
     * back.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemIndex == RecyclerView.NO_POSITION)
                itemIndex = 0;
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("listIndex", itemIndex);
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
     * Scrolls to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            int itemIndex = pref.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(itemIndex);
            }
        }
    }

    /**
     * Gate for most UI updates: true only when a service is bound, a playlist exists, and isSameAs
     * matches the list the service holds.
     */
    private boolean isCurrentPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below API level M writing system settings needs no grant, so the check passes; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Stores the request, then asks the user: OK opens the system write-settings screen for this
     * package and onActivityResult continues the flow, while Cancel, back or dismissal drops the
     * request.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, MY_PERMISSIONS_REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * The request code is the MY_PERMISSIONS_REQUEST_SET_* value requestStoragePermission passed,
     * mapped here to the matching RingtoneManager type with the stored track index. The pending
     * pair is cleared after every result, granted or denied, including codes handed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SET_RINGTONE: {
                // An empty result array comes from an interrupted request and is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case MY_PERMISSIONS_REQUEST_SET_NOTIFICATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case MY_PERMISSIONS_REQUEST_SET_ALARM: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only the write-settings request is handled here: if the grant is now present and a request
     * is pending, the flow continues to the storage step, otherwise the request is dropped. The
     * superclass still receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (this.pendingRingtoneType != -1 && this.pendingTrackIndex != -1) {
                    requestStoragePermission(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Second stage of the ringtone flow. Without storage permission it either explains first, when
     * the system says a rationale is due, or asks directly, and the answer arrives in
     * onRequestPermissionsResult. With the permission already granted it maps the code to a
     * ringtone type and sets it at once; example: code 2 at position 5 makes track 5 the
     * notification sound.
     */
    private void requestStoragePermission(int ringtoneType, int position) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = position;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRingtoneType is read when OK is tapped, so the
                                        // request code is the one stored at the top of this
                                        // method.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615206283_034d7bcce3.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                // the request is identified by its type
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },

                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            switch (ringtoneType) {
                case MY_PERMISSIONS_REQUEST_SET_RINGTONE:
                    setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MY_PERMISSIONS_REQUEST_SET_NOTIFICATION:
                    setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MY_PERMISSIONS_REQUEST_SET_ALARM:
                    setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
                    break;
                // Unknown codes set nothing but still clear the pending pair below.
                default:
                    break;
            }
            this.pendingRingtoneType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for
     * anything else, so callers must pass the mapped type, never a request code.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * Only MEDIA_MOUNTED passes; storage mounted read-only has a different state string and is
     * rejected.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing telephony service counts as ready; only PHONE_TYPE_NONE, reported on devices
     * without a phone radio, gives false.
     */
    private boolean isPhoneReady() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Hands a freshly loaded list to the service while keeping the service's position. If the
     * service's list is neither this screen's object nor equal to the new list, it returns without
     * handing anything over. Otherwise the current index comes from the old list when that still
     * points at the service's current item, else it is searched in the new list by item and then
     * by uri, and the new list takes the service's playback state.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null)
            return;
        Playlist oldPlaylist = audioService.getPlaylist();
        if (oldPlaylist != null) {
            Playlist.ensureInitialized();
            if (!oldPlaylist.isSameInstance((Object) this.playlist)) {
                if (!oldPlaylist.isSameAs(newPlaylist)) {
                    return;
                }

                int currentTrack = oldPlaylist.getCurrentIndex();
                // Example: the old list's index 2 holds B but the service now plays C; C is looked
                // up in the new list, and if found at 5 the new list's index becomes 5.
                if (currentTrack == -1
                        || !AudioItem.areSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    currentTrack = -1;
                    if (currentItem != null) {
                        currentTrack = newPlaylist.indexOf(currentItem);
                        if (currentTrack == -1) {
                            currentTrack = newPlaylist.indexOfUri(currentItem.uri);
                        }
                    }
                }
                // An index of -1 or past the end leaves the new list's own current index
                // unchanged.
                if (newPlaylist.isValidIndex(currentTrack)) {
                    newPlaylist.setCurrentIndex(currentTrack);
                }
            }
            // keeps the service's playback state on the merged playlist
            newPlaylist.playbackState = audioService.getState();
        }

        // Also reached when the service held no list, so the new list is adopted in every case
        // except the early return above.
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = PLAYER_TYPE_STREAM;
    }

    /**
     * Clears the task and item first, then posts the UI work to the main-thread handler: the
     * progress dialog is removed rather than dismissed, so onCreateDialog builds it anew next
     * time, then the texts are filled, scrolling reset and the info dialog shown.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * False for a null uri and for the value stored by the last failed stream fetch.
     */
    private boolean isNewHtml(String htmlUrl) {
        return htmlUrl != null && !htmlUrl.equals(lastBadHtml);
    }

    /**
     * Creates the adapter on first use with this activity as click and context listener, otherwise
     * swaps the playlist into it, then restores the saved scroll row. With a service bound it then
     * consumes a pending auto-play: a track from the intent first, else track 0 when a start is
     * pending.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615206283_034d7bcce3));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean trackIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads stopped, or paused on a different list;
                // example: paused on this same list, nothing restarts.
                if (audioService.isStopped() ||
                        audioService.isPaused()
                                && !trackIsCurrent) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With nothing pending it returns without touching the flags.
                if (!startPlaybackPending)
                    return;
                boolean trackIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused()
                                && !trackIsCurrent) {
                    playTrack(0);
                }
            }
            // Cleared even when playback did not start, so a launch gets a single auto-play chance
            // once list and service are both present.
            startPlaybackPending = false;
        }
    }

    /**
     * Null and empty texts show nothing.
     */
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
     * One listener serves both OK and Cancel and tells them apart by the which argument; the
     * cancel listener covers back and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * A color of -1 asks for the toolbar theme's text color, used when the theme attribute
     * resolves, otherwise accentColor keeps its value. The variant is then taken from the theme
     * with accentColor passed along. Play, pause and stop icons are tinted with SRC_IN, which
     * recolors them while keeping their shapes, and the title and time texts get the same color.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int colorTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (colorTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, colorTheme));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }

        accentColorVariant = accentColor;
        int colorTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (colorTheme != 0) {
            accentColorVariant = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, colorTheme), accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reconciles the cache service's records with the files on disk for every playlist item on a
     * background thread, and returns whether any record changed so onPostExecute can redraw the
     * list. It reads the screen's fields through activity and checks isCancelled between items, so
     * the cancel from onStop ends the loop early.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Shoutcastradio_1615206283_034d7bcce3 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            // Two loops: with the audio service present the loop also writes playing, paused and
            // stopped states for the active track; without it only the downloaded flags are
            // reconciled.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Every later use of activeItem is paired with activePlaylist, so when the
                    // service plays another list the result of matching against the empty item
                    // never changes the outcome.
                    boolean activePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem activeTrack = activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean activeItem = item.isSameTrack(activeTrack);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked cached whose file is gone, or any cached record
                                // while caching is disabled, is marked not downloaded; a
                                // DOWNLOADED record not yet marked cached is promoted when its
                                // file exists and reset to NONE when it does not. Example: cache
                                // disabled and item cached gives validFile false, so setDownloaded
                                // false.
                                if (cacheItem.cached) {
                                    boolean validFile = cacheEnabled && activity.cacheHasFile(cacheItem.filePath);
                                    if (!validFile) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean validFile = cacheEnabled && activity.cacheHasFile(cacheItem.filePath);
                                    if (validFile) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // Read from the record fetched before the updates above, so it
                                // holds the state that record had when fetched.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are downloaded only while auto-download is on, and
                                // only when the item is downloadable and not a stream.
                                if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    // A record still marked playing or streaming for a track that
                                    // is no longer the active one is set to STOPPED.
                                    if (!activePlaylist
                                            || !activeItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The active track's record gets its live state whether or not the
                            // cache already held it; a stopped service leaves it unchanged.
                            if (activePlaylist && activeItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri,
                                            CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    boolean validFile = cacheEnabled && activity.cacheHasFile(cacheItem.filePath);
                                    if (!validFile) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean validFile = cacheEnabled && activity.cacheHasFile(cacheItem.filePath);
                                    if (validFile) {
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
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        /**
         * Runs on the main thread and redraws every row only when a record changed.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (isCancelled())
                return;
            if (changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled()  {
        }
    }

    /**
     * Negative positions are ignored; any other tapped row is played through playTrack.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Routes the control buttons by view id. Prev and next go through the service only while it
     * holds this list; otherwise they move this list's index and redraw the rows without playing.
     * Play sends the list's current index with the stream player type, while pause and stop
     * forward their actions as they are.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        int itemId = view.getId();
        if (itemId == R.id.prev) {
            if (isCurrentPlaylistActive()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (itemId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = PLAYER_TYPE_STREAM;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                // Index 0 is sent when there is no playlist.
                int position = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE_STREAM);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (itemId == R.id.next) {
            if (isCurrentPlaylistActive()) {
                Intent intent = new Intent(audioService.getSkipAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (itemId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (itemId == R.id.indicator_shuffle) {
            // Reads the current mode through getShuffleMode, so a saved preference decides which
            // way the toggle goes.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (itemId == R.id.indicator_repeat) {
            // Cycle: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS back to OFF, each with
            // its toast.
            Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : DEFAULT_REPEAT_MODE;
            switch (mode) {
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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206283_034d7bcce3_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615206283_034d7bcce3_activity_title);

        // The control bar is a ViewStub swapped for the radio controls layout; NO_ID leaves the
        // inflated root with the id from its own layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(android.view.View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Buttons are cached in fields so later visibility updates skip the lookup; each of the
        // three is wired to onClick.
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

        // setHasFixedSize declares that row changes never resize the RecyclerView itself, letting
        // it skip a full layout pass on updates.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once per instance, since the field starts at -1.
        if (stationId == -1) {
            stationId = StationNames.getTitleResId(this);
        }

        boolean needTrackInfo = false;
        // Restores the dialog texts, title and refresh state. A saved trackInfoItem means a fetch
        // was running, so needTrackInfo also forces a fresh playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_TRACK_INFO_SHOWING);
            needTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_HTML);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_TRACK_INFO_TASK);
            if (trackInfoItem != null) {
                needTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(STATE_REFRESH_PROGRESS_VISIBLE);
            refreshActionNeeded = savedInstanceState.getBoolean(STATE_REFRESH_NEEDED);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }

        Intent pendingIntent = getIntent();
        boolean activityStartedByNotification = false;
        if (pendingIntent != null) {
            // Both extras default to off, -1 and false, when the intent lacks them.
            autoPlayTrack = pendingIntent.getIntExtra("AutoPlayTrack", -1);
            activityStartedByNotification = pendingIntent.getBooleanExtra("fromNotification", false);
        }
        // not after an orientation change or when opened from the notification
        startPlaybackPending = (savedInstanceState == null && !activityStartedByNotification);

        // Three ways to get a list: if the manager is already loading or expanding, no request is
        // repeated and only the flags and spinner are set; else an expandable list is loaded from
        // file; else the list is built straight from the resource arrays and shown at once.
        if (!Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Shoutcastradio_1615206283_034d7bcce3_track_types,
                            R.array.Shoutcastradio_1615206283_034d7bcce3_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // Example: with the info dialog open before a rotation maxAge is 0; otherwise a
                // saved file up to 86400000 ms, one day, old is accepted.
                long maxAge = showingTrackInfo || needTrackInfo ? 0 : MILLISECS_IN_DAY;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615206283_034d7bcce3/radio_playlist_95";
                builder = builder.withResources(this,
                        R.array.Shoutcastradio_1615206283_034d7bcce3_track_files,
                        R.array.Shoutcastradio_1615206283_034d7bcce3_track_titles,
                        R.array.Shoutcastradio_1615206283_034d7bcce3_track_descriptions,
                        R.array.Shoutcastradio_1615206283_034d7bcce3_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        } else {
            // After recreation these flags were restored from the bundle, so they are computed
            // only on a fresh launch.
            if (savedInstanceState == null) {
                refreshActionNeeded = playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Shoutcastradio_1615206283_034d7bcce3_track_types,
                                R.array.Shoutcastradio_1615206283_034d7bcce3_track_files);
            }
            if (Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is read once here; the display may be null, leaving displayRotation at -1.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 takes the color from the toolbar theme; onToolbarSwatchReady can apply another one
        // later.
        applyThemeColor(-1);
    }

    /**
     * Binds the audio service unless bound or binding, binds the cache service at each start,
     * registers the three receivers if absent, then refreshes the controls from any service
     * reference still held.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            // The START action carries the stream player type; BIND_AUTO_CREATE creates the
            // service when it is not running.
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE_STREAM);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Receiver fields double as registration markers: onStop unregisters and nulls them, so
        // each onStart registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_PLAYLIST_LOADED);
            intentFilter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intentFilter.addAction(BROADCAST_PLAYLIST_SAVED);
            intentFilter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            intentFilter.addAction(BROADCAST_PLAYLIST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves what onCreate restores; the scroll offset is read only while the info dialog is
     * showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable(STATE_TRACK_INFO_TASK, trackInfoItem);
        }
        outState.putString(STATE_LAST_HTML, lastBadHtml);

        outState.putBoolean(STATE_TRACK_INFO_SHOWING, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_REFRESH_PROGRESS_VISIBLE, startProgressWhenReady);
        outState.putBoolean(STATE_REFRESH_NEEDED, refreshActionNeeded);
        outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the scroll row and current track at every pause, so the list reopens where it was
     * left.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retained = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retained = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Only for expandable lists: re-expands when the manager's stored status is EXPANDED, reloads
     * with a one-day limit when it is SAVED, and does nothing for other statuses.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MILLISECS_IN_DAY);
            }
        }
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the sync
     * task, releases bindings and receivers, drops cached views and stops the refresh spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // The audio and cache connections are unbound here; receivers are unregistered as well,
        // so no broadcast reaches views of a stopped activity.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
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

        // Clearing these makes setTrackTitle and resetProgress look them up again and makes
        // updatePlaybackUi fetch a fresh title on return.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Cancels a running info fetch and clears the pending item and service reference; the blinker
     * is stopped after the superclass call.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
        if (blinker != null) blinker.stop();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * A background of -1 leaves the control bar's background as it is; theme goes to
     * applyThemeColor, where -1 means use the theme's text color.
     */
    @Override
    protected void onToolbarSwatchReady(int background, int theme) {
        if (background != -1) {
            toolbarColor = background;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(theme);
    }

    /**
     * Each entry's item id is the row position and its group id the action, which is how
     * onContextItemSelected recovers both; an invalid position adds nothing.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_MENU_TRACK_INFO_GROUP, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also requires a phone radio, matching the check in
        // setRingtoneFromTrack.
        if (ringtoneMenuEnabled && isPhoneReady()) {
            menu.add(CONTEXT_MENU_RINGTONE_GROUP, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(CONTEXT_MENU_NOTIFICATION_GROUP, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(CONTEXT_MENU_ALARM_GROUP, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(CONTEXT_MENU_SHARE_GROUP, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Shows or removes share and refresh, and keeps the refresh item so a spinner requested before
     * the menu existed can start now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handled items return true. The shuffle items apply their mode but leave handled false so the
     * superclass also sees them, and the repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share:
                // Text prefers the service's now-playing title and remote uri while it is active,
                // else the playlist's current item through buildListeningText, else the station
                // name.
                String textToSend = "";
                if (audioService != null
                        && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        textToSend = getString(R.string.listening_to, title);
                    }
                    AudioItem trackInfoItem = audioService.getCurrentItem();
                    if (trackInfoItem != null
                            && trackInfoItem.isRemote()) {
                        if (textToSend.length() > 0) {
                            textToSend += " ";
                        }
                        textToSend += trackInfoItem.uri;
                    }
                } else if (playlist != null
                        && playlist.getCurrentIndex() != -1) {
                    AudioItem trackInfoItem = playlist.getCurrentItem();
                    textToSend = buildListeningText(trackInfoItem);
                }
                if (textToSend.length() == 0) {
                    textToSend = getString(R.string.listening_to, StationNames.getStationName(this, stationId));
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToSend);
                startActivity(sendIntent);
                handled = true;
                break;
            // Saves the scroll row first, so the rebuilt list reopens at the same place.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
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
            // Shows the no-current-track toast in every case, without scrolling the list.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Decodes the position from the item id and the action from the group id, as set in
     * onCreateItemContextMenu. Each known group returns true even when its action did nothing;
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = item.getItemId();

        // check for a selected position
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();
        Intent intent = null;

        switch (group) {
            // Only stores the item and opens the progress dialog; onPrepareDialog starts the
            // matching fetch.
            case CONTEXT_MENU_TRACK_INFO_GROUP:
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(position);
                    if (trackInfoItem != null) {
                        this.trackInfoItem = trackInfoItem;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            case CONTEXT_MENU_RINGTONE_GROUP:
                if (ringtoneMenuEnabled) {
                    // Without write-settings access the flow starts at the system settings screen;
                    // with it, straight at the storage permission step.
                    if (canWriteSettings()) {
                        requestStoragePermission(MY_PERMISSIONS_REQUEST_SET_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_SET_RINGTONE, position);
                    }
                }
                break;
            case CONTEXT_MENU_NOTIFICATION_GROUP:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MY_PERMISSIONS_REQUEST_SET_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_SET_NOTIFICATION, position);
                    }
                }
                break;
            case CONTEXT_MENU_ALARM_GROUP:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(MY_PERMISSIONS_REQUEST_SET_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(MY_PERMISSIONS_REQUEST_SET_ALARM, position);
                    }
                }
                break;
            case CONTEXT_MENU_SHARE_GROUP:
                if (shareMenuEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem trackInfoItem = playlist.getItem(position);
                        if (trackInfoItem != null) {
                            String textToSend = buildListeningText(trackInfoItem);
                            if (textToSend.length() == 0) {
                                textToSend = getString(R.string.listening_to, StationNames.getStationName(this, stationId));
                            }
                            intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, textToSend);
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
            // Builds a play intent for this track and list, wraps it in a PendingIntent, and adds
            // another PendingIntent that reloads the playlist file. Both go with the download
            // request as its autoplay intent, through the bound cache service when present,
            // otherwise in a DOWNLOAD intent to that service.
            case CONTEXT_MENU_CACHE_AND_PLAY_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isStream()) {
                        // Extras do not make PendingIntents distinct, so a fresh request code from
                        // RequestCodes.next keeps an earlier track's pending play, with its old
                        // extras, from being reused.
                        int pendingId = RequestCodes.next();
                        Playlist tempPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE_STREAM);
                        if (tempPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", tempPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.loadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(),
                                loadIntent, 0));
                        PendingIntent pi = PendingIntent.getService(this, pendingId, playIntent, 0);
                        if (pi != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pi);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pi);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Downloads without autoplay, through the bound service or else a DOWNLOAD intent with
            // AUTOPLAY false.
            case CONTEXT_MENU_SAVE_TO_CACHE_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case CONTEXT_MENU_SAVE_TO_CACHE_STOP_GROUP:
                if (playlist != null
                        && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Deletes through the bound service, or else through a DELETE intent to the cache
            // service.
            case CONTEXT_MENU_REMOVE_FROM_CACHE_GROUP:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Both play groups take the same path as a row tap.
            case CONTEXT_MENU_PLAY_GROUP:
            case CONTEXT_MENU_PLAY_OR_STREAM_GROUP:
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Acts only when the row is the service's current track on this list; any other row is
            // ignored.
            case CONTEXT_MENU_PAUSE_GROUP:
                if (audioService != null
                        && playlist != null) {
                    boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (alreadyPlaying) {
                        audioService.playerType = PLAYER_TYPE_STREAM;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case CONTEXT_MENU_STOP_GROUP:
                if (audioService != null
                        && playlist != null) {
                    boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (alreadyPlaying) {
                        audioService.playerType = PLAYER_TYPE_STREAM;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // On the current track it stops playback and zeroes the downloaded size; on any other
            // row it only zeroes the size, and only with the cache bound. The rows redraw after
            // either.
            case CONTEXT_MENU_TOGGLE_MODE_GROUP:
                if (audioService != null
                        && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = PLAYER_TYPE_STREAM;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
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
     * Runs each time a managed dialog is shown. For the info dialog it fills each section; for the
     * progress dialog it starts the fetch that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Does nothing unless the dialog view exists and the dialog is flagged as showing.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }

                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title falls back to the track_has_no_title string.
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                // Same three-view pattern for each section: heading, divider and text visible with
                // the value when it is non-empty, all three gone otherwise.
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView valueText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                        if (valueText != null) {
                            valueText.setText(trackInfoArtist);
                            valueText.setVisibility(View.VISIBLE);
                        }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                     if (valueText != null) {
                         valueText.setText(trackInfoAlbum);
                         valueText.setVisibility(View.VISIBLE);
                     }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                     if (valueText != null) {
                         valueText.setVisibility(View.GONE);
                     }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                     if (valueText != null) {
                         valueText.setText(trackInfoYear);
                         valueText.setVisibility(View.VISIBLE);
                     }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                     if (valueText != null) {
                         valueText.setVisibility(View.GONE);
                     }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                     if (valueText != null) {
                         valueText.setText(trackInfoShoutcast);
                         valueText.setVisibility(View.VISIBLE);
                     }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                     if (valueText != null) {
                         valueText.setVisibility(View.GONE);
                     }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                     if (valueText != null) {
                         valueText.setText(trackInfoDescription);
                         valueText.setVisibility(View.VISIBLE);

                        // this will wait for the other views to resolve
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The offset is restored only in the description branch, so a dialog
                        // without a description opens at the top.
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
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                     if (valueText != null) {
                         valueText.setVisibility(View.GONE);
                     }
                }
                break;
            // Streams use StreamInfoTask2 unless the uri matches the last failure, in which case
            // empty info shows at once; a stream failure records lastBadHtml and still shows the
            // dialog with empty info. Other items read assets through AssetInfoTask or other uris
            // through StreamInfoTask, and their failure only removes the progress dialog.
            case DIALOG_TRACK_INFO_PROGRESS:
                final AudioItem trackInfoItem = this.trackInfoItem;
                if (trackInfoItem != null) {
                    if (trackInfoItem.type.isStream()) {
                        if (isNewHtml(trackInfoItem.uri)) {
                            this.trackInfoItem = trackInfoItem;
                            TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {

                                @Override
                                public void onTrackInfoFailed(String html) {
                                    lastBadHtml = html;
                                    showTrackInfo(trackInfoItem, StreamInfo.empty());
                                }

                                @Override
                                public void onTrackInfoReceived(StreamInfo info) {
                                    showTrackInfo(trackInfoItem, info);
                                }
                            };

                            StreamInfoTask2 task = new StreamInfoTask2(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{trackInfoItem.uri});
                        } else {
                            showTrackInfo(trackInfoItem, StreamInfo.empty());
                        }
                    } else {
                        this.trackInfoItem = trackInfoItem;
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {

                            @Override
                            public void onTrackInfoFailed(String html) {
                                trackInfoTask = null;
                                Shoutcastradio_1615206283_034d7bcce3.this.trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTrackInfoReceived(StreamInfo info) {
                                showTrackInfo(trackInfoItem, info);
                            }
                        };
                        if (trackInfoItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String filename = trackInfoItem.uri;
                                // Assets sit under the playlist's audio folder when one is set;
                                // example: folder music and uri a.mp3 open music/a.mp3.
                                String audioFolder = playlist != null ? playlist.audioFolder : null;
                                if (audioFolder != null
                                        && !"".equals(audioFolder)) {
                                    filename = audioFolder + "/" + filename;
                                }
                                // openFd works only for assets stored uncompressed; otherwise it
                                // throws an IOException, and the catch clears the pending fetch
                                // and closes the progress dialog.
                                AssetFileDescriptor assetDescriptor = getAssets().openFd(filename);
                                task.execute(new AssetFileDescriptor[]{assetDescriptor});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                this.trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{trackInfoItem.uri});
                        }
                    }
                } else {
                    // The removal is posted, so it runs on a later pass of the main loop rather
                    // than in the middle of preparing the dialog.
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

    /**
     * Builds each managed dialog once. The info dialog keeps its inflated view in trackInfoView
     * for onPrepareDialog, and its OK and cancel both clear showingTrackInfo. Cancelling the
     * progress dialog cancels the fetch and removes the dialog, but only while a fetch is running.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alert = null;

        switch (id) {
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        showingTrackInfo = false;
                    }
                });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            });
            alert = builder.create();
            break;
        case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
            });
            alert = progressDialog;
            break;
        }

        // Unknown ids fall through to the superclass.
        return (alert != null) ? alert : super.onCreateDialog(id);
    }

    /**
     * Appends the non-empty artist, album and year in parentheses, then the uri for remote items,
     * and wraps the result in the listening_to string. Example: title T, artist A, album B, no
     * year, not remote gives T (A, B). With no title only the uri is used; with neither,
     * listening_to is formatted with an empty value.
     */
    private String buildListeningText(AudioItem trackInfoItem) {

        String shareText = "";
        if (trackInfoItem != null) {
            String title = trackInfoItem.title;
            String artist = trackInfoItem.artist;
            String album = trackInfoItem.album;
            String year = trackInfoItem.year;
            boolean needsArtist = artist != null && artist.length() > 0;
            boolean needsAlbum = album != null && album.length() > 0;
            boolean needsYear = year != null && year.length() > 0;
            if (title != null
                    && title.length() > 0) {
                if (needsArtist || needsAlbum || needsYear) {
                    title += " (";
                    if (needsArtist) {
                        title += artist;
                        if (needsAlbum) {
                            title += ", " + album;
                        }
                        if (needsYear) {
                            title += ", " + year;
                        }
                    } else if (needsAlbum) {
                        title += album;
                        if (needsYear) {
                            title += ", " + year;
                        }
                    } else if (needsYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (trackInfoItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += trackInfoItem.uri;
                }
                shareText = title;
            } else {
                String url = trackInfoItem.uri;
                if (url != null
                        && url.length() > 0) {
                    shareText = trackInfoItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * Ignores every broadcast unless the service holds this list, so playback from another screen
     * never changes this one. State changes update title, buttons, blinking and progress and then
     * redraw the rows; position and text broadcasts update the labels; an error message replaces
     * the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistActive()) {
                return ;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry a PlaybackState name, since valueOf throws for a
                // missing or unknown one.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    // Shows the pause button and zeroes progress already while preparing, so the
                    // bar does not keep the previous track's position.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    // Blanks the title unless it already shows the no_track text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position is written to the bar when it exists and to the time label in
                // either case.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track; a non-empty text arriving while stopped is blanked
                // unless the title already shows no_track, matching the Stopped case above.
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text == null
                        || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null) {
                        if (!statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (error != null) {
                setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Sent with every play command and assigned to the service's playerType from this screen.
     */
    private static final int PLAYER_TYPE_STREAM = 3;

    /**
     * 24 * 60 * 60 * 1000, one day in milliseconds, the max age passed when reloading the
     * playlist.
     */
    private static final long MILLISECS_IN_DAY = 86400000L;

    /**
     * Also stored as the pending ringtone type and passed as the permission request code, so these
     * three must stay distinct from each other and from MY_PERMISSIONS_REQUEST_WRITE_SETTINGS.
     */
    private static final int MY_PERMISSIONS_REQUEST_SET_RINGTONE = 1;
    private static final int MY_PERMISSIONS_REQUEST_SET_NOTIFICATION = 2;
    private static final int MY_PERMISSIONS_REQUEST_SET_ALARM = 3;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_SETTINGS = 50;

    /**
     * Managed dialog ids for showDialog and removeDialog; they live apart from the request codes,
     * so sharing a value with one of them is harmless.
     */
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Context menu group ids; onContextItemSelected switches on them, so each must stay unique.
     */
    private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
    private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_GROUP = 2;
    private static final int CONTEXT_MENU_ALARM_GROUP = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP = 4;
    private static final int CONTEXT_MENU_CACHE_AND_PLAY_GROUP = 11;
    private static final int CONTEXT_MENU_SAVE_TO_CACHE_GROUP = 12;
    private static final int CONTEXT_MENU_SAVE_TO_CACHE_STOP_GROUP = 13;
    private static final int CONTEXT_MENU_PLAY_OR_STREAM_GROUP = 14;
    private static final int CONTEXT_MENU_PLAY_GROUP = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP = 16;
    private static final int CONTEXT_MENU_STOP_GROUP = 17;
    private static final int CONTEXT_MENU_TOGGLE_MODE_GROUP = 18;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE_GROUP = 19;

    private static final String EVENT_NAME_BASE = "_event";

    /**
     * One file name shared by load, save, expand and the reload PendingIntent.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615206283_034d7bcce3_playlist.json";
    /**
     * Keys in the PREFS_NAME preferences; modes are stored by enum name.
     */
    private static final String PREF_PLAYLIST_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_SHUFFLE_MODE = "PLAYLIST_MODE";

    /**
     * The actions PlaylistManagerReceiver handles; onStart registers all five on the local
     * broadcast manager.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.ERROR";

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; a key changed on one side only loses
     * that value on restore.
     */
    private static final String STATE_TRACK_INFO_TASK = "GettingTrackInfo";
    private static final String STATE_REFRESH_PROGRESS_VISIBLE = "StartProgressWhenActionReady";
    private static final String STATE_REFRESH_NEEDED = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_LAST_HTML = "LastBad7Html";
    private static final String STATE_TRACK_INFO_SHOWING = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Name of the shared preferences file read and written through getAudioPreferences.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.AudioActivity";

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
     * LOADED and EXPANDED take the manager's current playlist, set repeat to OFF through
     * getRepeatMode and apply the stored shuffle mode, merge it into the service and redraw.
     * LOADED also saves the list back and refreshes the controls; EXPANDED stops the spinner.
     * NOT_LOADED falls back to expanding, and an ERROR with status ERROR_EXPANDING stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {

                // Computed before playlist is replaced: true when the service has no list or holds
                // one equal to the old list, so the service follows the new list whenever it was
                // on the old one, even if mergePlaylist returned early.
                boolean trackIsCurrent = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergePlaylist(playlist);

                    refreshPlaylistView();

                    savePlaylist();

                    if (trackIsCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_STREAM;
                    }
                    updatePlaybackUi();

                    if (audioService != null) {
                        if (isCurrentPlaylistActive()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                startBlinking();
                            }
                        }
                    }
                }

            } else {
                if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                    expandPlaylist();
                } else {
                    if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                        boolean trackIsCurrent = audioService != null
                                && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSameAs(playlist));
                        Playlist.RepeatMode repeatMode = getRepeatMode();
                        Playlist.ShuffleMode shuffleMode = getShuffleMode();
                        Playlist newPlaylist = Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.getCurrentPlaylist();
                        if (newPlaylist != null) {
                            playlist = newPlaylist;
                            playlist.repeatMode = repeatMode;
                            playlist.shuffleMode = shuffleMode;

                            mergePlaylist(playlist);

                            refreshPlaylistView();

                            if (trackIsCurrent) {
                                audioService.setPlaylist(playlist);
                                audioService.playerType = PLAYER_TYPE_STREAM;
                            }
                        }
                        stopRefreshProgress();
                    } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
                    } else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
                        String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                        if (status != null) {
                            // valueOf throws for a STATUS that is not a PlaylistStatus name.
                            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                            switch (playlistStatus) {
                                case ERROR_EXPANDING:
                                    stopRefreshProgress();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // For its helpers _TrackInfoCallback and _ShowEmptyTrackInfoRunnable, under the names they
    // call: the steps of showTrackInfo (the task is done, the dialog opens at the top, no item is
    // waiting for info).
    void clearInfoTask() {
        trackInfoTask = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        trackInfoItem = null;
    }
}
