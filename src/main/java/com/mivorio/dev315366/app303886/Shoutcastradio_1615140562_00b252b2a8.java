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
import android.graphics.Color;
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
 * Screen class that receives transport-button clicks through onClick and row taps and row context
 * menus through the two PlaylistAdapter callbacks.
 */
public class Shoutcastradio_1615140562_00b252b2a8
        extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Resource id that StationNames maps to a station name; -1 means not resolved yet, and
     * onCreate fills it once from StationNames.getTitleResId. The share actions use it for their
     * fallback text.
     */
    int stationId = -1;
    private static boolean firstLaunch = true;
    /**
     * Static, so all instances share one checker; isParentReachable asks it with the theme key
     * "material".
     */
    private static ParentChecker themeChecker = new ParentChecker();

    /**
     * Kept so that saveListState can read the first fully visible row and restoreListScroll can
     * scroll back to it.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Local (in-process) broadcast hub; all three receivers are registered and unregistered
     * through it, so they only hear broadcasts sent within this app process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The list shown in the RecyclerView. It is null until built in onCreate or delivered by the
     * playlist manager, and onServiceConnected may replace it with the service's own instance so
     * that both share one current index.
     */
    private Playlist playlist;
    /**
     * Set when showRefreshAction runs before the options menu exists; onCreateOptionsMenu checks
     * it and expands the refresh item then. It is also saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps its refresh item; it is true only for expandable playlists.
     */
    private boolean needsRefresh;
    /**
     * True when the playlist goes through the manager service (load, expand, save) instead of
     * being built straight from resource arrays; it decides what onRestart and onStop do.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request to start track 0: it is true only on a fresh launch that did not come from
     * a notification. It is cleared once refreshList or onServiceConnected has acted on it.
     */
    private boolean autoPlayPending;
    /**
     * Row to play on arrival, taken from the "AutoPlayTrack" intent extra; -1 means none, and it
     * goes back to -1 once used. It takes precedence over autoPlayPending.
     */
    private int autoPlayTrack = -1;
    /**
     * Menu group (1 ringtone, 2 notification, 3 alarm) that is waiting on a permission grant; -1
     * means no flow is in progress. Every exit path of the permission dialogs resets it.
     */
    private int pendingPermissionType = -1;
    /**
     * Row index that goes with pendingPermissionType while permission dialogs or the system
     * settings screen are open; -1 when idle.
     */
    private int pendingPermissionItem = -1;

    private CacheSession cacheLoader;
    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference.
     */
    private PlaylistCacheTask playlistCacheTask;

    /**
     * Player preference, re-read from PodcastPreferences in each onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * One Toast reused by showToast, so a new shuffle or repeat message replaces the text of the
     * previous toast instead of queueing a new toast.
     */
    private Toast toast = null;

    /**
     * Display rotation captured in onCreate.
     */
    private int displayRotation = -1;
    /**
     * True while info dialog 2 is open. It is saved across recreation, and the dialog's OK and
     * cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo fields are written by the info callbacks, read by onPrepareDialog for dialog
     * 2, and saved in onSaveInstanceState, so the dialog can be rebuilt after rotation without
     * fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's description. It is saved only while the dialog shows
     * and reapplied by a posted scrollTo; new info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; it is non-null while progress dialog 3 is up. It is
     * parcelled into saved state so onPrepareDialog(3) can restart the fetch after recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info fetch; cancelling dialog 3 or destroying the activity cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * A stream URL compared against each stream's uri: when they are equal, the network fetch is
     * skipped and an empty StreamInfo is shown. It is volatile so that a write from a worker
     * thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * Root view of info dialog 2, kept so onPrepareDialog and onSaveInstanceState can find its
     * child views.
     */
    private View trackInfoView;

    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * serviceBound becomes true in onServiceConnected; bindPending marks a bind request already in
     * flight, so a repeated onStart does not bind twice.
     */
    private boolean serviceBound;
    private boolean bindPending;

    private AudioCacheService audioCacheService;
    /**
     * Set on connection and cleared on disconnect or in onStop. The cache actions fall back to
     * sending intents when audioCacheService is null.
     */
    private boolean cacheBound;

    /**
     * ARGB white with alpha 0xdf (223 of 255), used until applyToolbarColor resolves a theme
     * color.
     */
    private int toolbarTextColor = 0xdfffffff;
    private int toolbarAccentColor = 0xdfffffff;
    /**
     * Background color from the toolbar swatch; it stays 0 until onToolbarSwatchReady receives a
     * color other than white.
     */
    private int toolbarColor;

    /**
     * Flags that decide which context-menu entries onCreateTrackMenu adds and which
     * onContextItemSelected acts on. As initialised, only the share entries are offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionAllowed = true;

    /**
     * Last text put in the title view; saved across recreation and compared with the no_track
     * string to decide whether a stop should blank the title.
     */
    private String statusText;

    /**
     * The views are looked up lazily through findViewById and cached; onStop nulls trackTitleView
     * and seekBar so they are looked up again later.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView timeText;

    /**
     * Phase of the time-text blink; the blinkTimer runnable flips it on each tick.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created on the thread that builds the activity (the main thread), so runnables posted to it
     * can touch views and dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Refresh item from the last menu inflation; null when the menu is not built yet or when the
     * item was removed.
     */
    private MenuItem refreshMenuItem;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs during a configuration change, and
     * cleared in each onPause.
     */
    private boolean retainingInstance;

    /**
     * Ignores every broadcast it receives.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded playlist replaces the shown
     * one, a failed load falls back to expanding, and an expand error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // shouldResumePlaying is computed before playlist is replaced, because it must compare
            // the service's list with the list that was shown so far.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean shouldResumePlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                // A loaded playlist always starts with repeat OFF and takes its shuffle mode from
                // preferences, whatever was stored in the file.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current index and state are carried into the new list before
                    // refreshList binds it, so the highlighted row matches what is playing.
                    syncServicePlaylist(playlist);
                    refreshList();
                    // Saves the loaded list back through the manager, which stores the list in the
                    // manager's static slot and then sends a SAVE intent.
                    savePlaylistFile();
                    // The list goes to the service only if the service had no list or was already
                    // playing this one, so playback of some other list is left alone.
                    if (shouldResumePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        // While the service is paused on this list, the blink timer is stopped and
                        // the time text stays still.
                        if (isPlayingPlaylist()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.stop();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The saved file could not be used, so the list is rebuilt from resources;
                // expandPlaylist also shows the refresh progress.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED except that nothing is saved here, since
                // expandPlaylist already asked the manager to save after expanding.
                boolean shouldResumePlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (shouldResumePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs even when no playlist came back, so the progress never stays up after an
                // expand finishes.
                hideRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Ignored
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf requires the extra to name a PlaylistStatus constant exactly; any other
                // name makes it throw IllegalArgumentException.
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // Only an expand error hides the progress; the other error statuses leave
                        // the UI unchanged.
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
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
     */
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
     * Mirrors the audio service's state, position, now-playing text and errors into the title,
     * time text, seek bar, buttons and rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is dropped unless the service is playing the same playlist this
            // screen shows, so playback started from another screen cannot change this UI.
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws for null or
                // an unknown name.
                AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateName);
                // Preparing: take the service's now-playing title, show the pause button, reset
                // the seek bar to 0 and start the time text blinking at "0:00".
                if (newState == AudioService.PlaybackState.Preparing) {
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayButtons(true);
                    // The timer toggles the time text between visible and invisible; setting it
                    // visible here gives each new blink cycle the same starting state.
                    if (blinkTimer != null && timeText != null) {
                        blinkTimer.start();
                        timeText.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                } else if (newState == AudioService.PlaybackState.Playing) {
                    updatePlaybackUi();
                    updatePlayButtons(true);
                    if (blinkTimer != null && timeText != null) {
                        blinkTimer.start();
                        timeText.setVisibility(View.VISIBLE);
                    }
                } else if (newState == AudioService.PlaybackState.Paused) {
                    updatePlayButtons(false);
                    if (blinkTimer != null) {
                        blinkTimer.stop();
                    }
                } else if (newState == AudioService.PlaybackState.Stopped) {
                    // Make sure seekBar is not null!
                    if (seekBar == null) {
                        // seekBar is nulled in onStop, so it is looked up again before being
                        // reset.
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                    updatePlayButtons(false);
                    if (blinkTimer != null && timeText != null) {
                        blinkTimer.start();
                        timeText.setVisibility(View.VISIBLE);
                    }
                    // After a stop the title is blanked, unless it already shows the no_track
                    // text.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                }
                // Rows are redrawn so that their per-track play state follows the new service
                // state; recyclerView is assumed to be set by onCreate.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The same SEEK_POSITION value sets the seek bar progress and, through
                    // TimeFormatter, the time text; without a seek bar only the text changes.
                    int useSeekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(useSeekPosition);
                    setTimeText(TimeFormatter.format(useSeekPosition));
                } else {
                    int useSeekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(useSeekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String newText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                String trackTitle;
                // Empty or missing text shows the no_track string. When the service is stopped and
                // the title shows a real track, it is blanked instead: stopped, statusText "Song
                // A", new text "Song B" gives "".
                if ((newText == null || newText.length() == 0)
                        ) {
                    trackTitle = getString(R.string.no_track);
                } else {
                    trackTitle = newText;
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                trackTitle = "";
                            }
                        }
                    }
                }
                setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Ignored
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title; a missing message is ignored.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Builds the long-press menu for a row. The group id carries the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share) and the item id carries the row position, and
     * onContextItemSelected decodes both.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        AudioItem item;
        // An invalid position leaves the menu empty.
        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // The info entry is offered only when the row has an item to describe.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtones can only be set on devices with telephony
            if (ringtoneAllowed && isPhoneDevice()) {
                // Each entry below depends on its flag field; the ringtone entry additionally
                // needs a device with telephony.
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

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615140562_00b252b2a8_activity_title);
    }


    /**
     * Returns "radio_event" (the lower-cased type name plus a suffix).
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onTrackClicked(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();

    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the theme key "material".
        return themeChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Should we try again?
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionItem != -1) {
                    requestStoragePermissionThenSet(pendingPermissionType, pendingPermissionItem);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionItem = -1;
            }
        }

        // super still sees every result, including request 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before API 23 (M) the write-settings permission has no runtime grant, so the check passes;
     * from API 23 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                return true;
            }
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the transport buttons and the shuffle and repeat indicators by view id.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands the shown playlist to the service and starts it at the playlist's
                // current index, or at 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                // The intent uses the service's own action and class, so startService delivers it
                // to that running service, which was already created by the bind.
                Intent startIntent = new Intent(audioService.getPlayAction(), null,
                        Shoutcastradio_1615140562_00b252b2a8.this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(startIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When the service is playing this list, the service moves to the previous track;
            // otherwise only the local index moves and the rows redraw, and nothing starts
            // playing.
            if (isPlayingPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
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
        } else if (id == R.id.next) {
            // Same split as previous: the service skips, or the local list advances with reason
            // MANUAL.
            if (isPlayingPlaylist()) {
                Intent nextIntent = new Intent(audioService.getSkipAction(), null,
                        this, audioService.getClass());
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
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle indicator toggles: SEQUENTIAL becomes SHUFFLE, and any other mode
            // becomes SEQUENTIAL, with a toast for the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
            // playlist (or no mode) it starts from OFF.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
        }

    }

    /**
     * Performs the action picked in the row menu. The group id selects the action, and the item id
     * is the row position set by onCreateTrackMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Items with id -1 did not come from onCreateTrackMenu and go to super.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        final int groupId = item.getGroupId();

        switch (groupId) {
            // Ringtone, notification and alarm (groups 1 to 3) first need write-settings access.
            // Without it the user is sent to the system screen and the flow resumes in
            // onActivityResult; with it the storage permission is checked next.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(1, itemId);
                    } else {
                        requestWriteSettingsThenSet(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(2, itemId);
                    } else {
                        requestWriteSettingsThenSet(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(3, itemId);
                    } else {
                        requestWriteSettingsThenSet(3, itemId);
                    }
                }
                break;
            // Share builds the text from the row's item. The empty-text check falls back to a
            // "listening to" line with the station name.
            case 4:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String listeningText = buildNowPlayingText(audioItem);
                            if (listeningText.length() == 0) {
                                String stationName = StationNames.getStationName(this, stationId);
                                listeningText = getString(R.string.listening_to, stationName);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
            // Group 11 downloads a non-stream, downloadable track and plays it afterwards. It
            // builds a PendingIntent that asks AudioService to play this row of this playlist and
            // hands it to the cache service as the autoplay intent.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next(),
                        // so the system does not treat it as matching an earlier PendingIntent
                        // with the same intent and return that one instead.
                        int requestCode = RequestCodes.next();
                        Playlist outerPlaylist = this.playlist;
                        String playTitle = audioItem.title;

                        PendingIntent playIntent;
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
                                this, AudioService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (outerPlaylist != null) {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", outerPlaylist.id);
                        }
                        String mgrPrefix = Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.getKeyPrefix();
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", mgrPrefix);
                        if (playTitle != null && !playTitle.isEmpty()) {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", playTitle);
                        }
                        // A second PendingIntent, which loads this screen's playlist file through
                        // the manager, rides along in the play intent under PLAYLIST_LOAD_INTENT.
                        String loadPlaylistFileName = "Shoutcastradio_1615140562_00b252b2a8_playlist.json";
                        Intent loadIntent = Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.createLoadIntent(this, loadPlaylistFileName);
                        PendingIntent loadFilePendingIntent = PendingIntent.getService(
                                this, RequestCodes.next(), loadIntent, 0);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadFilePendingIntent);

                        playIntent = PendingIntent.getService(
                                this, requestCode, intent, 0);
                        if (playIntent != null) {
                            // With the cache service bound the call is direct; otherwise the same
                            // download request is sent as a DOWNLOAD intent with AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                this.startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Group 12 only downloads; it uses the same eligibility rule as group 11 but gives no
            // autoplay intent.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isStream()) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            this.startService(cacheIntent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;
            // Group 13 cancels a download and acts only while the cache service is bound.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
                // For now, do the same thing
            case 15:
                // Groups 14 and 15 both play the chosen row.
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Group 16 pauses only when the row is the current track of the very list the service
            // is playing; autoplay is turned off first.
            case 16:
                if (audioService != null) {
                    Playlist outerPlaylist = this.playlist;
                    if (outerPlaylist != null
                            && outerPlaylist.isSameAs(audioService.getPlaylist())
                            && outerPlaylist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            // Group 17 stops under the same condition as pause.
            case 17:
                if (audioService != null) {
                    Playlist outerPlaylist = this.playlist;
                    if (outerPlaylist != null
                            && outerPlaylist.isSameAs(audioService.getPlaylist())
                            && outerPlaylist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            // Group 18 resets the row's downloaded size to 0. If the row is the one playing,
            // playback is stopped first; if it is not, the reset needs the cache service.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    Playlist outerPlaylist = this.playlist;
                    Playlist audioPlaylist = audioService.getPlaylist();
                    if (outerPlaylist.isSameAs(audioPlaylist)
                            && outerPlaylist.isCurrentIndex(itemId)
                            ) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        refresh = true;
                    }
                    // The rows redraw only when something was changed.
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Group 19 deletes the row's download, calling the bound cache service directly or
            // sending it a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent removeIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            removeIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(removeIntent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }
                break;
            // Group 6 records the item and shows progress dialog 3, and onPrepareDialog(3) then
            // starts the info fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        pendingInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets up views, restores saved state, and then either asks the manager for the playlist or
     * builds it from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615140562_00b252b2a8_activity_title);

        // The stub is replaced by the radio_controls layout. NO_ID keeps the inflated view's own
        // id from its layout instead of giving it the stub's id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The transport buttons are wired to onClick; a layout without a button just skips it.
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

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // stationId is resolved only while it still holds the -1 default.
        if (stationId == -1) {
            stationId = StationNames.getTitleResId(this);
        }

        boolean fromNotification = false;
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            // trackInfoPending becomes true when the info dialog was open or a fetch was running;
            // it keeps the cached playlist from expiring below.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is written straight back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The intent can ask to play one row at once; "fromNotification" suppresses the
            // default autoplay.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Autoplay of track 0 is wanted only on a fresh launch (no saved state) that did not come
        // from a notification; rotation or a notification tap keeps the current playback.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // When the manager is idle, this screen decides how the list is obtained. When it is busy,
        // its pending result will arrive at playlistReceiver, which is registered in onStart.
        if (!Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615140562_00b252b2a8_track_types,
                    R.array.Shoutcastradio_1615140562_00b252b2a8_track_files);
            if (playlistExpandable) {
                // Expandable playlists get the refresh menu item, and their cached file is
                // requested from the manager.
                needsRefresh = true;
                // A cached playlist older than one day is reloaded, unless track info is being shown
                boolean expireCache = !showingTrackInfo && !trackInfoPending;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, is passed as the maximum age; 0 is
                // passed instead while track info is showing or pending.
                long timeNow = expireCache ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylistFile(timeNow);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays and
                // shown at once, with shuffle from preferences and repeat OFF.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615140562_00b252b2a8/radio_playlist_1";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615140562_00b252b2a8_track_files,
                        R.array.Shoutcastradio_1615140562_00b252b2a8_track_titles,
                        R.array.Shoutcastradio_1615140562_00b252b2a8_track_descriptions,
                        R.array.Shoutcastradio_1615140562_00b252b2a8_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.className = this.getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // Only a fresh start recomputes the flags; after recreation they come from saved
            // state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615140562_00b252b2a8_track_types,
                        R.array.Shoutcastradio_1615140562_00b252b2a8_track_files);
                needsRefresh = playlistExpandable;
            }
            // An expand already running shows the progress again.
            if (Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Passing Color.WHITE makes applyToolbarColor take the text color from the toolbar theme.
        applyToolbarColor(Color.WHITE);
    }

    /**
     * Builds dialog 3 (an indeterminate progress dialog for the info fetch) and dialog 2 (the
     * track info view); other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the progress cancels the running task, forgets the
                                // item and removes the dialog, so the next request builds a fresh
                                // one.
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingInfoItem = null;
                                    removeDialog(3);
                                }
                            }
                        });
                break;
            case 2:
                // The view is inflated with no parent because the AlertDialog hosts it; it is kept
                // in trackInfoView for onPrepareDialog.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Closing the dialog either way clears showingTrackInfo,
                                        // so it is not reopened after recreation.
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, makes share an always-visible action when allowed, and keeps
     * refresh only for expandable lists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionAllowed) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh requested before the menu existed is applied now that refreshMenuItem is
            // known.
            if (startProgressWhenActionReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        // The content ad is loaded again into the same layout after the delayed ad event.
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    /**
     * Cancels the info fetch and drops the item and service references; unbinding is handled in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingInfoItem = null;

        audioService = null;

        // Stopping the timer keeps its runnable from touching views after destroy.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    /**
     * ok marks items handled here; any item left unhandled (false) is also passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            ok = true;
        } else if (itemId == R.id.refresh) {
            // Refresh saves the scroll position first, then re-expands the list from resources.
            saveListState();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            ok = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            // The shuffle items leave ok false, so super also receives them.
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(shuffleMode, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, null);
        } else if (itemId == R.id.repeat_mode_all) {
            // The repeat items act only when a playlist exists; otherwise they fall through to
            // super.
            if (playlist != null) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, null);
                ok = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, null);
                ok = true;
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                setRepeatMode(repeatMode, null);
                ok = true;
            }
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
            ok = true;
        } else if (itemId == R.id.share) {
            // Share text priority: the service's now-playing text plus the stream uri while the
            // service is active, then the playlist's current item, then "listening to" with the
            // station name. Example: active, now playing "Song", stream uri U gives the
            // listening_to text for "Song", a space, then U.
            String listeningText = "";

            if (audioService != null && audioService.isActive()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null
                        && trackTitle.length() > 0
                        && !trackTitle.equals(getString(R.string.no_track))) {
                    listeningText = getString(R.string.listening_to, trackTitle);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (currentItem.isStream()) {
                        if (listeningText.length() > 0) {
                            listeningText += " ";
                        }
                        listeningText += currentItem.uri;
                    }
                }
            } else if (playlist != null) {
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    listeningText = buildNowPlayingText(audioItem);
                }
            }
            if (listeningText.length() == 0) {
                String stationName = StationNames.getStationName(this, stationId);
                listeningText = getString(R.string.listening_to, stationName);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
            startActivity(shareIntent);
            ok = true;
        }

        return ok || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list scroll position and playback state are written to preferences each time the
        // screen leaves the foreground.
        saveListState();
        retainingInstance = false;
    }

    /**
     * Called before each showing of a managed dialog: dialog 2 is filled from the trackInfo
     * fields, and dialog 3 starts the fetch for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A missing or empty title shows the track_has_no_title string.
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    // Artist -----------------------------------------------------------------------------------
                    View titleView = trackInfoView.findViewById(R.id.artist_heading);
                    // Heading, divider line and text are shown together when the artist is
                    // non-empty and hidden together otherwise; the album, year, stream and
                    // description sections follow the same pattern.
                    View titleLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView titleText2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (titleView != null) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                        if (titleLine != null) {
                            titleLine.setVisibility(View.VISIBLE);
                        }
                        if (titleText2 != null) {
                            titleText2.setText(trackInfoArtist);
                            titleText2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (titleView != null) {
                            titleView.setVisibility(View.GONE);
                        }
                        if (titleLine != null) {
                            titleLine.setVisibility(View.GONE);
                        }
                        if (titleText2 != null) {
                            titleText2.setVisibility(View.GONE);
                        }
                    }

                    // Album -----------------------------------------------------------------------------------
                    View addressView = trackInfoView.findViewById(R.id.album_heading);
                    View addressLine = trackInfoView.findViewById(R.id.album_line);
                    TextView addressText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (addressView != null) {
                            addressView.setVisibility(View.VISIBLE);
                        }
                        if (addressLine != null) {
                            addressLine.setVisibility(View.VISIBLE);
                        }
                        if (addressText != null) {
                            addressText.setText(trackInfoAlbum);
                            addressText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (addressView != null) {
                            addressView.setVisibility(View.GONE);
                        }
                        if (addressLine != null) {
                            addressLine.setVisibility(View.GONE);
                        }
                        if (addressText != null) {
                            addressText.setVisibility(View.GONE);
                        }
                    }

                    // Year -----------------------------------------------------------------------------------
                    View cityView = trackInfoView.findViewById(R.id.year_heading);
                    View cityLine = trackInfoView.findViewById(R.id.year_line);
                    TextView cityText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (cityView != null) {
                            cityView.setVisibility(View.VISIBLE);
                        }
                        if (cityLine != null) {
                            cityLine.setVisibility(View.VISIBLE);
                        }
                        if (cityText != null) {
                            cityText.setText(trackInfoYear);
                            cityText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cityView != null) {
                            cityView.setVisibility(View.GONE);
                        }
                        if (cityLine != null) {
                            cityLine.setVisibility(View.GONE);
                        }
                        if (cityText != null) {
                            cityText.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast Metadata
                    View shoutcastMetadataView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastMetadataLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastMetadataText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    // trackInfoShoutcast holds the multi-line stream status built in
                    // showTrackInfo; it is "" for files.
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastMetadataView != null) {
                            shoutcastMetadataView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastMetadataLine != null) {
                            shoutcastMetadataLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastMetadataText != null) {
                            shoutcastMetadataText.setText(trackInfoShoutcast);
                            shoutcastMetadataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastMetadataView != null) {
                            shoutcastMetadataView.setVisibility(View.GONE);
                        }
                        if (shoutcastMetadataLine != null) {
                            shoutcastMetadataLine.setVisibility(View.GONE);
                        }
                        if (shoutcastMetadataText != null) {
                            shoutcastMetadataText.setVisibility(View.GONE);
                        }
                    }

                    // Description -----------------------------------------------------------------------------------
                    View descriptionTextTitle = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionTextLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionTextTitle != null) {
                            descriptionTextTitle.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextLine != null) {
                            descriptionTextLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted to the view's queue so it runs after the new
                            // text is in place, which restores the position saved before
                            // recreation.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        }
                                );
                            }
                        }
                    } else {
                        if (descriptionTextTitle != null) {
                            descriptionTextTitle.setVisibility(View.GONE);
                        }
                        if (descriptionTextLine != null) {
                            descriptionTextLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Info fetch. A stream whose uri differs from lastBadHtml is queried by
            // StreamInfoTask2; a stream equal to it gets empty info at once. Assets are read
            // through AssetInfoTask and other files through StreamInfoTask.
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.source.isStream()) {
                    if (isDifferentFromLastBad(item.uri)) {
                        pendingInfoItem = item;
                        StreamInfoTask2 streamTask = new StreamInfoTask2(new StreamInfoTask2.Listener() {
                            @Override
                            public void onStreamInfoLoaded(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(item.uri);
                    } else {
                        showTrackInfo(item,
                                StreamInfo.empty());
                    }
                } else {
                    pendingInfoItem = item;
                    // Shared callback for the file tasks: it closes the progress, copies the
                    // metadata into the trackInfo fields and opens dialog 2. A null result falls
                    // back to the item's own fields, and the description always comes from the
                    // item.
                    TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(AudioItem info) {
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                            AudioItem details = info != null ? info : item;
                            trackInfoTitle = details.title;
                            trackInfoAlbum = details.album;
                            trackInfoArtist = details.artist;
                            trackInfoYear = details.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String fromFileName = item.uri;
                            String subFolder = playlist.folder;
                            // Asset path: folder "radio" and uri "a.mp3" give "radio/a.mp3"; a
                            // null or empty folder gives just "a.mp3".
                            String path = subFolder == null || subFolder.equals("")
                                    ? fromFileName
                                    : subFolder + "/" + fromFileName;
                            assetTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, StreamInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask fileTask = new StreamInfoTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(item.uri);
                    }
                }
            } else {
                // With no item to describe, the progress dialog is removed in a posted runnable
                // rather than inside onPrepareDialog.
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the menu type (1, 2 or 3) used when asking for storage access, and it
     * maps to the RingtoneManager type: 1 to 1 (ringtone), 2 to 2 (notification), 3 to 4 (alarm).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsRingtone(pendingPermissionItem, 1);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsRingtone(pendingPermissionItem, 2);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsRingtone(pendingPermissionItem, 4);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared after any result, granted or not.
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    /**
     * For expandable lists, coming back to the screen resets ads and refreshes the list according
     * to the manager's last status: EXPANDED re-expands, SAVED reloads the file with a one-day
     * maximum age, and other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus playlistStatus = Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long ageMilliSecs = 24 * 60 * 60 * 1000;
                loadPlaylistFile(ageMilliSecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change; onPause clears the
        // mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info-dialog state, the refresh flags and the title so that onCreate can restore
     * them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                // The scroll offset is read from the live dialog and saved only while the dialog
                // shows; onCreate reads it back with a default of 0.
                View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services once per start cycle, registers the three local receivers if they are
     * not registered yet, and refreshes the playback UI from any service that is already
     * connected.
     */
    @Override
    public void onStart() {

        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            // The bind intent carries the START action and player type 3; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                    this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to the filter so that broadcasts carrying that category
            // still match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves the list unless the manager is already saving or expanding, cancels the cache task,
     * unbinds the services, unregisters the receivers and hides the progress; onStart redoes the
     * bind and register steps.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            // bindPending is reset only when a connection existed, so the next onStart can bind
            // again.
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped so they are looked up again the next time they are used.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int themeColor, int textColor) {
        // Color.WHITE means that no theme color arrived, so the controls' background is left as it
        // is.
        if (themeColor != Color.WHITE) {
            toolbarColor = themeColor;
            LinearLayout layoutView = (LinearLayout)findViewById(R.id.music_controls);
            if (layoutView != null) {
                layoutView.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }


    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev315366.app303886.R.layout.audio_main);
    }

    /**
     * False for a null url or for the url recorded in lastBadHtml; only a true result lets a
     * network stream fetch start.
     */
    private boolean isDifferentFromLastBad(String stationUrl) {
        return
                stationUrl != null
                        && !stationUrl.equals(lastBadHtml);
    }

    private boolean isPhoneDevice() {
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device
        // without telephony.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Moves the local index to the row, then has the service play that index of this playlist. The
     * item comes from the adapter, so nothing happens before refreshList has set one.
     */
    private void playTrack(int position) {

        // Make sure playlist index is in sync
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent startIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                startService(startIntent);
                // Nulling the cached title view makes updatePlaybackUi write the service's
                // now-playing text again, because it sets the title only when that view is not
                // cached.
                trackTitleView = null;
                // If the service is no longer bound, the same intent is used to bind again and
                // onServiceConnected refreshes the UI; otherwise the UI is refreshed now.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Turns stream info into dialog-2 fields. The work is posted to the handler, so the callers'
     * threads do not touch the dialogs.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String title = item.title;
                        String nameString = info.getName();
                        String separator = System.getProperty("line.separator");
                        // A non-empty station name is added below the item title after a blank
                        // line: "Title" and "Name" give "Title", newline, newline, "Name".
                        trackInfoTitle = nameString.length() > 0
                                ? (title + separator + separator + nameString)
                                : title;
                        StringBuilder shoutcastSB = new StringBuilder();
                        // Five lines: online or offline (any non-zero streamStatus counts as
                        // online), current and unique listeners, peak, maximum, and bitrate.
                        shoutcastSB.append(getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        shoutcastSB.append(separator);
                        shoutcastSB.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)));
                        shoutcastSB.append(separator);
                        shoutcastSB.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)));
                        shoutcastSB.append(separator);
                        shoutcastSB.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)));
                        shoutcastSB.append(separator);
                        shoutcastSB.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate)));
                        trackInfoShoutcast = shoutcastSB.toString();
                    }
                    // Artist, album and year do not apply to streams and are blanked; the
                    // description comes from the item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Moves the service's position into a freshly loaded list. If the service holds another
     * instance that is the same list, its current index is reused when its item still matches the
     * service's current item; otherwise the item is searched in the new list by identity and then
     * by uri.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist pl = audioService.getPlaylist();
            if (pl != null) {
                Playlist.ensureInitialized();
                if (!pl.isSameInstance(playlist)) {
                    if (!pl.isSameAs(newPlaylist)) {
                        // The service is playing a different list, so it keeps that list and is
                        // not given this one.
                        return;
                    }
                    int currentIndex = pl.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.areSame(pl.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service is playing item X, which sits at index 5 of the
                            // new list, so index 5 becomes current; if X is not found, the index
                            // stays unset.
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list also takes over the service's playback state, so its rows show play
                // or pause correctly.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * True only when the cache service is bound, the path is non-empty, and the file at the cache
     * service's path for it exists on disk.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Records the type and row, then either asks for storage access (with an explanation first if
     * Android suggests one) or, when access is already granted, sets the sound at once.
     */
    private void requestStoragePermissionThenSet(int type, int position){
        pendingPermissionType = type;
        pendingPermissionItem = position;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested
                // again once the user agrees.

                String prompt = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // The request code is the pending type, which
                                // onRequestPermissionsResult maps to the RingtoneManager type.
                                ActivityCompat.requestPermissions(
                                        Shoutcastradio_1615140562_00b252b2a8.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);

                                // After this point you wait for the callback in onRequestPermissionsResult(...)
                                break;
                            // Any answer other than OK ends the flow and clears the pending pair.
                            case Dialog.BUTTON_NEUTRAL:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                    }
                };
                showConfirmDialog(prompt, okListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
                // After this point you wait for the callback in onRequestPermissionsResult(...)
            }
        } else {
            // Permission has already been granted
            switch (type) {
                // Menu types map to RingtoneManager constants: 1 to TYPE_RINGTONE, 2 to
                // TYPE_NOTIFICATION, 3 to TYPE_ALARM.
                case 1:
                    setAudioAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAudioAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAudioAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Takes RingtoneManager type values (1 ringtone, 2 notification, 4 alarm) and returns the
     * matching label; any other value throws IllegalArgumentException.
     */
    private String getSetTypeName(int type) {
        int messageResId = 0;
        String message = null;
        switch (type) {
            case 1:
                messageResId = R.string.ringtone;
                break;
            case 2:
                messageResId = R.string.notification_sound;
                break;
            case 4:
                messageResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        message = getString(messageResId);
        return message;
    }

    /**
     * Asks SetRingtoneService to install the row's file as the given sound type. It needs mounted
     * external storage, a valid row and a non-stream item, and a device without telephony may set
     * notification and alarm sounds but not the ringtone.
     */
    private void setAudioAsRingtone(int position, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.source.isStream()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream, getSetTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (isPhoneDevice()) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        if (ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
            String message = getString(
                    R.string.unable_to_set_no_external_storage, getSetTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument;
     * dismissing the dialog goes to the cancel listener.
     */
    private void showConfirmDialog(
            String prompt,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelledListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(prompt)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelledListener)
                .create().show();
    }

    /**
     * Asks the manager to load the saved playlist file no older than ageMilliSecs; the answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(long ageMilliSecs) {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.action.LOAD",
                null,
                Shoutcastradio_1615140562_00b252b2a8.this,
                Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.class);
        final String filename = "Shoutcastradio_1615140562_00b252b2a8_playlist.json";
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        playlistIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMilliSecs);
        startService(playlistIntent);
    }

    private void savePlaylistFile() {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.action.SAVE",
                null,
                Shoutcastradio_1615140562_00b252b2a8.this,
                Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.class);
        final String filename = "Shoutcastradio_1615140562_00b252b2a8_playlist.json";
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        // The list is placed in the manager's static slot before the SAVE intent is sent.
        Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays and save it afterwards. An
     * empty list with this screen's name, shuffle mode and class goes into the manager's static
     * slot, and the array ids go in extras; the result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615140562_00b252b2a8/radio_playlist_1";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = this.getClass().getName();
        Playlist tracks = builder.build();

        Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.setCurrentPlaylist(tracks);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615140562_00b252b2a8_track_files);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615140562_00b252b2a8_track_titles);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615140562_00b252b2a8_track_descriptions);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615140562_00b252b2a8_track_types);
        final String filename = "Shoutcastradio_1615140562_00b252b2a8_playlist.json";
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        // Progress shows until the EXPANDED or ERROR broadcast, or onStop, hides it.
        showRefreshAction();
    }

    /**
     * Binds the current list to the adapter (creating it on first use), restores the scroll, then
     * carries out a pending autoplay if the service is bound.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this /* ItemClickListener */,
                    this /* ContextMenuListener */,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1615140562_00b252b2a8));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null) {
            if (audioService != null) {
                // An explicit row wins over the default track 0. Playback starts only if the
                // service is stopped, or paused on a different list; for example, if it is paused
                // on this list, nothing starts and the request is dropped.
                if (autoPlayTrack >= 0) {
                    boolean playingNow = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playingNow)
                            ) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    boolean playingNow = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playingNow)
                            ) {
                        playTrack(0);
                    }
                } else {
                    // No autoplay request: nothing else to do here.
                    return;
                }
                // Without a bound service the flags stay set, and onServiceConnected handles them.
                autoPlayPending = false;
            }
        }
    }

    private SharedPreferences getAudioPrefs() {
        // Shared preferences file holding the shuffle and repeat modes.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", 0);
    }

    /**
     * Shuffle mode comes from preferences first, then the shown list, then the service, and
     * finally SEQUENTIAL. A stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        String modeName = getAudioPrefs().getString("PLAYLIST_MODE", null);
        if (modeName != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }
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
     * Applies the mode to the shown list and to the service's list, which can be different
     * objects, saves it with commit (written synchronously), and shows an optional toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String text) {

        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist pl = null;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.shuffleMode = shuffleMode;
        }

        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Applies the repeat mode to the service and the shown list and saves it under REPEAT_MODE;
     * the toast is optional.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    private void restoreListScroll() {
        // Activity-private preferences; with nothing saved, the list scrolls to row 0.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // NO_POSITION (no row fully visible) is stored as 0.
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
                        // The playback state name and current index are stored next to the scroll
                        // position.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and the list exist and the service's list is the same list
     * as the one shown; most UI updates depend on this.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Explains why write-settings access is needed; OK opens the system screen for this app with
     * request code 50, whose result arrives in onActivityResult.
     */
    private void requestWriteSettingsThenSet(int type, int position) {
        pendingPermissionType = type;
        pendingPermissionItem = position;

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI makes the settings screen open directly on this app's
                        // entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);

                        // After this point you wait for the callback in onActivityResult(...)
                        break;
                    case Dialog.BUTTON_NEUTRAL:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionItem = -1;
            }
        };
        String prompt = getString(R.string.write_settings_permission_request);
        showConfirmDialog(prompt, okListener, cancelListener);
    }

    /**
     * Empty text is ignored; a repeat call changes the text of the shared toast and shows it
     * again.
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

    private static boolean isStorageMounted() {
        // External storage must be in the MEDIA_MOUNTED state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text for an item. Title plus any of album, artist and year in brackets: "Song"
     * with album "A" and year "Y" gives "Song (A, Y)", and with artist "B" only gives "Song (B)".
     * Streams get a space and the uri appended; items without a title use the uri alone, or "" for
     * a null item.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String listeningText = "";
        if (audioItem != null
                && audioItem.title != null && audioItem.title.length() > 0
                ) {
            String audioTitle = audioItem.title;
            String audioAlbum = audioItem.album;
            String audioArtist = audioItem.artist;
            String audioYear = audioItem.year;
            boolean hasAlbum = audioAlbum != null && audioAlbum.length() > 0;
            boolean hasArtist = audioArtist != null && audioArtist.length() > 0;
            boolean hasYear = audioYear != null && audioYear.length() > 0;
            if (hasAlbum || hasArtist || hasYear) {
                audioTitle += " (";
                if (hasAlbum) {
                    audioTitle += audioAlbum;
                    if (hasArtist) {
                        audioTitle += ", " + audioArtist;
                    }
                    if (hasYear) {
                        audioTitle += ", " + audioYear;
                    }
                } else if (hasArtist) {
                    audioTitle += audioArtist;
                    if (hasYear) {
                        audioTitle += ", " + audioYear;
                    }
                } else if (hasYear) {
                    audioTitle += audioYear;
                }
                audioTitle += ")";
            }
            listeningText = audioItem.isStream()
                    ? (audioTitle.length() > 0 ? audioTitle + " " : audioTitle) + audioItem.uri
                    : audioTitle;
        } else {
            if (audioItem != null) {
                if (audioItem.uri != null && audioItem.uri.length() > 0) {
                    listeningText = audioItem.uri;
                }
            }
        }

        // The result is always wrapped in the listening_to format string.
        return getString(R.string.listening_to, listeningText);
    }

    private void setTrackTitle(String newTitle) {
        // statusText is updated even when the view is missing, so saved state still records the
        // latest title.
        statusText = newTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    private void setTimeText(String textValue) {
        // The time view is looked up lazily; without it the text is dropped.
        if (timeText == null) {
            timeText = (TextView)findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(textValue);
        }
    }

    /**
     * Resolves the text color (a non-white swatch color, or the toolbar theme's text color when
     * given white) and an accent color, then tints the play, pause and stop icons and colors the
     * title and time text.
     */
    private void applyToolbarColor(int textColor) {
        if (textColor != Color.WHITE) {
            toolbarTextColor = textColor;
        } else {
            int toolbarThemeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            // A theme attribute that resolves to 0 keeps the previous text color.
            if (toolbarThemeId != 0) {
                toolbarTextColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarThemeId));
            }
        }

        toolbarAccentColor = toolbarTextColor;
        int toolbarThemeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarThemeId), toolbarTextColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(toolbarTextColor);
        }
        TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(toolbarTextColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * If the menu is not built yet, only a flag is recorded for onCreateOptionsMenu; otherwise the
     * refresh item's action view is expanded.
     */
    private void showRefreshAction() {
        startProgressWhenActionReady = refreshMenuItem == null;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    /**
     * Collapses the refresh action view and clears the deferred flag, so a later menu build does
     * not expand it again.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Reconciles cache entries with the playlist in the background. The activity field must be set
     * before execute, and when any entry changed, onPostExecute redraws the rows on the main
     * thread.
     */
    final class PlaylistCacheTask extends AsyncTask<Object, Object, Object> {

        Shoutcastradio_1615140562_00b252b2a8 activity;

        @Override
        protected final Object doInBackground(Object[] objectArgs) {
            boolean result = false;
            // Nothing happens without both a playlist and a bound cache service; the result stays
            // false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean autoCache = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is not playing this list, the empty item stands in, so no
                    // row counts as current.
                    AudioItem trackInfo = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int tracksLength = activity.playlist.size();
                    int index = 0;
                    // The loop checks isCancelled on each row, so onStop's cancel ends it early.
                    while (index < tracksLength && !isCancelled()) {
                        AudioItem currentItem = activity.playlist.getItem(index);
                        if (currentItem != null) {
                            String trackName = currentItem.uri;
                            boolean isCurrentTrack = currentItem.matches(trackInfo);
                            if (activity.audioCacheService.contains(trackName)) {
                                CacheItem item = activity.audioCacheService.getItem(trackName);
                                // A pinned entry is unpinned when auto-caching is off or its file
                                // is gone.
                                if (item.pinned) {
                                    boolean pinned = autoCache && activity.cachedFileExists(item.filePath);
                                    if (!pinned) {
                                        activity.audioCacheService.setDownloaded(trackName, false);
                                        result = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Pinned status has been lost!
                                    boolean pinned = autoCache && activity.cachedFileExists(item.filePath);
                                    if (pinned) {
                                        // File still exists
                                        activity.audioCacheService.setDownloaded(trackName, true);
                                    } else {
                                        activity.audioCacheService.setState(trackName, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheState itemState = item.state;
                                // With auto-download on, QUEUED downloadable non-stream tracks are
                                // fetched if missing.
                                if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
                                    if (currentItem.isDownloadable()) {
                                        if (!currentItem.source.isStream()) {
                                            activity.audioCacheService.downloadIfMissing(currentItem.uri);
                                        }
                                    }
                                } else if (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) {
                                    if (!isPlayingPlaylist || !isCurrentTrack) {
                                        activity.audioCacheService.setState(trackName, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The current track takes STREAMING or PLAYING while the service
                            // plays, or PAUSED while it is paused.
                            if (isPlayingPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setState(trackName, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    result = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(trackName, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                        index++;
                    }
                } else {
                    int tracksLength = activity.playlist.size();
                    for (int index = 0; index < tracksLength && !isCancelled(); index++) {
                        AudioItem currentItem = activity.playlist.getItem(index);
                        if (currentItem != null) {
                            String trackName = currentItem.uri;
                            if (activity.audioCacheService.contains(trackName)) {
                                CacheItem item = activity.audioCacheService.getItem(trackName);
                                if (item.pinned) {
                                    // File may have been deleted from cache
                                    boolean pinned = autoCache && activity.cachedFileExists(item.filePath);
                                    if (pinned) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(trackName, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    // Pinned status has been lost!
                                    boolean pinned = autoCache && activity.cachedFileExists(item.filePath);
                                    if (pinned) {
                                        // File still exists
                                        activity.audioCacheService.setDownloaded(trackName, true);
                                    } else {
                                        activity.audioCacheService.setState(trackName, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCache = activity.audioCacheService;
            }
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object resultValue) {
            // The Boolean from doInBackground decides whether the rows redraw; after a cancel
            // nothing is touched.
            Boolean result = (Boolean) resultValue;
            if (!isCancelled()) {
                if (result && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * On connection it takes the service from the binder, refreshes the UI, settles which playlist
     * object the service and the screen share, and carries out any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {

            ServiceBinder binder = (ServiceBinder)serviceBinder;
            audioService = (AudioService) binder.service.get();
            serviceBound = true;

            updatePlaybackUi();

            if (audioService != null && isPlayingPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                boolean isPaused = state == AudioService.PlaybackState.Paused;
                if (isPaused) {
                    if (blinkTimer != null) {
                        blinkTimer.stop();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service already holding a non-empty list that is the same list as the shown
                // one is adopted as is, so screen and service share one instance; an empty service
                // receives the shown list. A different non-empty list is left untouched.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {

                    // A playlist is already loaded
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Retain the same loaded playlist
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Autoplay may start when the service is stopped, or paused on a different list.
                // Example: paused on this same list gives false, so the paused track is kept.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // Both autoplay flags are consumed here whether or not playback started.
                    autoPlayTrack = -1;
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
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
            // As with the audio connection, the service instance is read through the binder's
            // service reference.
            ServiceBinder binder = (ServiceBinder) serviceBinder;
            audioCacheService = (AudioCacheService) binder.service.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615140562_00b252b2a8_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // cacheLoader is dropped along with the connection flag.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Each tick flips the time text between visible and invisible, which makes it blink while the
     * timer runs.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeText != null) {
                timeText.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and time text every 1000 ms and reposts itself
     * only while the service is playing; a position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int current = audioService.getPosition();
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setTimeText(TimeFormatter.format(current));
                    } else {
                        seekBar.setProgress(current);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The loop is reposted on whichever view exists: the seek bar when
                        // present, otherwise the time text.
                        seekBar.postDelayed(this, 1000);
                    }
                } else {
                    int current = audioService.getPosition();
                    if (current != -1) {
                        setTimeText(TimeFormatter.format(current));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeText.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Refreshes the title, time and buttons from the service, but only while the service plays
     * this list.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                // The title is written only when the view is not cached yet; a cached view keeps
                // what the receiver last set.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int current = audioService.getPosition();
                setTimeText(current != -1 ? TimeFormatter.format(current) : "0:00");
                if (audioService.isPlaying() && timeText != null) {
                    // Any queued updater is removed before posting, so repeated calls keep a
                    // single one-second loop instead of stacking several.
                    timeText.removeCallbacks(progressUpdater);
                    timeText.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service is
     * playing this list, play in every other case.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPauseButton = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    void clearInfoTask() {
        infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    void clearPendingItem() {
        pendingInfoItem = null;
    }
}
