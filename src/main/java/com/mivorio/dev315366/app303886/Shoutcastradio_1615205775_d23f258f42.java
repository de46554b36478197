/*
 * Runs a radio playlist screen. It builds a playlist from resource arrays, or gets one from the
 * playlist manager service, and shows it in a RecyclerView. It sends play, pause, stop and skip
 * commands to a bound AudioService as start intents. The service's local broadcasts come back
 * through AudioServiceReceiver and update the title, the timer, the play/pause buttons and the
 * list rows. PlaylistManagerReceiver swaps in playlists that the manager loads or expands. Binding
 * and receiver registration happen in onStart and are undone in onStop, so that is when the
 * service callbacks and broadcasts reach this screen. Shuffle and repeat modes persist in a shared
 * preferences file, and the list scroll position persists in the activity's own preferences.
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
 * Implements the adapter's item click and context menu callbacks. A tap on a row goes to
 * onItemClick and then playTrack, and a long press goes to onCreateContextMenu, with the row
 * position as the only value handed over.
 */
public class Shoutcastradio_1615205775_d23f258f42 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Managed dialog id for the finished track info dialog, used with showDialog, onCreateDialog
     * and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Managed dialog id for the indeterminate wait dialog. Preparing it starts the info lookup for
     * pendingItem, and it is removed again before DIALOG_TRACK_INFO is shown.
     */
    private static final int DIALOG_WAIT_INFO = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult to continue a
     * pending sound assignment.
     */
    private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

    private static boolean enabled = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it about the "material"
     * parent on each call.
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private String statusText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Starts at -1 and is filled from StationNames.getTitleResId in onCreate. It is later passed
     * to StationNames.getStationName to build the fallback share text.
     */
    int accentColorIndex = -1;
    private CacheSession cacheHolder;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification. It asks for track 0 to
     * start once both the playlist and the service are available.
     */
    private boolean autoPlayPending;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, or -1 for none. It
     * takes priority over autoPlayPending and is reset to -1 once acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable and carried across recreation in saved state.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a startProgress request made before the refresh menu item existed, so
     * onCreateOptionsMenu can replay it once the item is found.
     */
    private boolean progressActive;
    /**
     * Pending sound assignment kept while permission dialogs are open: the set type (1 to 3) here
     * and the track index in the next field. -1 in either means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    private PlayerType playbackMode = PlayerType.STREAM;
    private boolean cacheBound;
    private Toast toast = null;
    private int toolbarColor;
    private int accentColor = -536870913;
    private int themeAccent = -536870913;
    private boolean retaining;
    /**
     * serviceBound becomes true only in the connection callback. bindRequested is set as soon as
     * bindService is called, so onStart does not bind a second time while a connection is still on
     * its way.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the matching context menu entries and also their handlers in
     * onContextItemSelected, so a disabled entry does nothing even if its group id arrives.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private MenuItem refreshMenuItem;
    private boolean showShareOption = true;
    /**
     * Visibility that the blink runnable applies on its next run. It flips after every run so the
     * timer alternates between shown and hidden.
     */
    private boolean progressBlinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded once in onCreate.
     */
    private int displayRotation = -1;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheUpdateTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Contents of the track info dialog plus its scroll offset. They are all written to saved
     * state and read back in onCreate, so the dialog shows the same text after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. While it is non-null, preparing DIALOG_WAIT_INFO starts a
     * lookup for it. It is parcelled into saved state so a lookup cut off by recreation runs
     * again.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task. It is cancelled when the wait dialog is cancelled and in onDestroy,
     * and set to null once results are handed to showTrackInfo.
     */
    InfoTask infoTask;
    /**
     * URI of the last stream whose info lookup failed. isNewHtml returns false for it, so asking
     * again opens the dialog at once with empty stream info and no network call.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is meant to be visible. Its OK button and cancel clear it,
     * and onSaveInstanceState and onPrepareDialog use it to decide whether to read or fill the
     * dialog's views.
     */
    boolean showingTrackInfo;

    /**
     * Adopts the bound AudioService, makes its playlist and this screen's playlist agree, and then
     * runs any auto-play that was held back until the service arrived.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is a LocalBinder whose serviceRef holds the service instance. The cast
            // assumes this connection is used only for AudioService bindings, which is true for
            // both bindService calls here.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            // A paused session of this playlist found at connect time gets the blinking timer, the
            // same as a Paused broadcast would start it.
            if (audioService != null && isPlayingCurrent()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist equal to this one, its
                // instance is adopted, so both sides share one object with one current index and
                // one set of modes. If the service holds a different non-empty playlist, both are
                // left as they are. If it holds none, this screen's playlist is handed over.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service playlist is replaced with this screen's
                    // playlist, with auto-play turned off so nothing starts until a track is asked
                    // for.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // matches is checked after the reconciliation above. canAutoPlay holds when the
                // service is stopped, or paused on another playlist. A paused session of this same
                // playlist is left for the user to resume.
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !matches);
                // An explicit track from the launching intent wins over the fresh-launch request.
                // Both flags are cleared even when canAutoPlay is false, so the request never runs
                // twice.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Fresh launches (not restored, not from a notification) start playing at track 0
                // once the service is connected, unless the service is busy with other playback.
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    /**
     * Keeps a reference to the audio cache service while it is bound. CacheUpdateTask and the
     * cache actions in the context menu use it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Same LocalBinder pattern as the audio connection. cacheBound lets onStop unbind only
            // when a connection was actually made.
            audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;
            // The shared cache file name is set before this screen's own cache file is merged, so
            // the merge has its target already chosen.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615205775_d23f258f42_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Clearing cacheHolder here drops the cache session along with the connection.
            cacheHolder = null;
        }
    };

    // Toggles the visibility of the current time so it blinks while paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (progressBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipping after each run makes two runs in a row always differ, whatever interval
                // BlinkController uses.
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Polls the service position once a second while it plays. It re-posts itself on the seek bar
     * when there is one, or else on the time view, and stops rescheduling as soon as isPlaying is
     * false.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // getPosition returns -1 when there is no position. The timer then shows
                    // "0:00" while the seek bar still receives the raw value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                    return;
                }
                // Without a seek bar, only the time text is updated, and the next tick is posted
                // on the time view instead.
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressTicker, 1000L);
                }
            }
        }
    };

    /**
     * Records the set type and track index and then asks the user to allow writing system
     * settings. OK opens the system screen for this package, and the result continues in
     * onActivityResult. Cancel, back or any other button clears the pending pair so a late result
     * cannot act on an old choice.
     */
    private void requestWriteSettingsPermission(int type, int ringtoneType) {
        pendingPermissionType = type;
        pendingPermissionRequest = ringtoneType;
        // showPermissionDialog attaches this one listener to both buttons, so the switch on which
        // tells OK from Cancel.
        DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the write-settings page for this app only, not the
                        // global list.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                }
            }
        };

        // Dismissing with back or a touch outside counts the same as Cancel.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        };

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                permissionListener,
                cancelListener);
    }

    /**
     * Play and pause are shown one at a time. Pause is visible only when the caller reports
     * playing and the service is on this playlist. For example, while the service plays another
     * screen's playlist, this screen always shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingCurrent();

        // Views are looked up lazily and cached in the fields. A layout without the button leaves
        // it null and skips that half of the update.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the service is playing this playlist. Otherwise it refreshes title,
     * timer and buttons from the service, and starts the once-a-second ticker when playback is
     * running.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingCurrent()) {
            if (audioService.isActive()) {
                // The title is refreshed only when trackTitleView is null, which happens after
                // playTrack or onStop drop the cached view. This forces a fresh read of the
                // now-playing text.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing before posting keeps at most one pending ticker, so repeated
                        // calls do not stack several one-second chains.
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000L);
                    }
                }
            } else {
                // A service on this playlist that is not active has no position to show, so the
                // timer resets to 0:00.
                setCurrentTime("0:00");
            }

            // Buttons follow the service's own playing flag, which updatePlayPauseButtons combines
            // with isPlayingCurrent again.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Starts playback of one row. It needs an adapter item at that index and a service reference,
     * and otherwise only moves the playlist's current index. startService keeps the service
     * running beyond the binding. When not yet bound, it binds with the same intent and leaves the
     * UI refresh to the connection callback.
     */
    private void playTrack(int trackIx) {
        if (playlist != null) {
            // The index is set first, so the adapter and the service both see the chosen row as
            // current.
            playlist.setCurrentIndex(trackIx);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIx) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // Action strings come from the service, so this screen does not hard-code them. The
            // track index extra tells the service which row to start.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIx);
            startService(playIntent);
            // Dropping the cached title view makes the next updatePlaybackUi read the new
            // now-playing text.
            trackTitleView = null;
            // If the first bind from onStart has not connected yet, another bindService is issued
            // here. bindRequested stops onStart from adding a third.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Builds the "listening to" text for an item as title followed by the non-empty artist, album
     * and year in parentheses, joined by ", ". The URI is appended for remote items. For example,
     * title "Song" with an empty artist, album "LP", year "1999" and a local file gives "Song (LP,
     * 1999)". An item without a title uses its URI alone.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                text = trackTitle;
                // The parentheses are added only when at least one of the three parts is present,
                // so a title alone stays bare.
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Remote items also carry their URI so the shared text points at the stream or
                // file. The space is added only when there is text before it.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                // No title: fall back to the URI, or keep the empty string when the URI is empty
                // or null.
                String nowPlaying = item.uri;
                if (nowPlaying != null && nowPlaying.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // The result is always passed through the listening_to format string, even when the text
        // part is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Writes the timer text. If the layout has no time view, nothing happens.
     */
    private void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so saved state and the Stopped checks
     * in the receiver see the latest title.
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
     * A row tap plays that row. The two analytics name getters are called without using their
     * results.
     */
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as the adapter's "no position" -1, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu. The group id names the action and the item id carries the row
     * position, and onContextItemSelected decodes both.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        // Track info is offered only for a real item. A null slot still gets a header and the
        // sound and share entries.
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs a phone radio, because setRingtone rejects ringtones on
        // devices without one.
        if (ringtoneAllowed && hasPhoneService()) {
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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205775_d23f258f42_activity_title);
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
     * Class names of possible parent activities, read from an array resource on every call.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" key.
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
     * Runs when the user comes back from the write-settings screen. If the grant is now held and
     * the pending pair is intact, the storage permission step runs next. A refusal clears the
     * pair.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS) {
            // canWriteSettings is checked again instead of trusting resultCode, because the system
            // screen does not report the toggle through its result.
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                    setAudioWithPermission(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        // Every request code is also passed up, so the base class sees results it started itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play, pause and stop become start intents for the service.
     * Previous and next go to the service only when it plays this playlist, and otherwise just
     * move the local index.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Play restarts from the playlist's current index, or 0 without a
                        // playlist, and sends player type 3 explicitly in the intent as well as in
                        // the field.
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        startService(playIntent);

                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;

                case R.id.prev:
                    // isPlayingCurrent is true only with a non-null audioService, so the
                    // dereference just below is covered by it.
                    if (isPlayingCurrent()) {
                        Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(previousIntent);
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

                case R.id.next:
                    if (isPlayingCurrent()) {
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

                case R.id.indicator_shuffle:
                    // The current mode comes from preferences first, so the toggle follows what
                    // was last saved. Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                    if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat:
                    // The starting mode is the playlist's current one, so each tap moves to the next.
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
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Decodes the context menu: the group id picks the action and the item id is the row index.
     * Groups 6 and 1 to 4 match the entries added in onCreateContextMenu; groups 11 to 19 cover
     * download, playback and cache actions. Any other group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 carries no row, so it is left to the base class.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        // Group 6 is track info, 1 to 3 are ringtone, notification and alarm, and 4 is share.
        int groupId = item.getGroupId();
        switch (groupId) {
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // The item is stored before showDialog, because preparing the wait dialog
                        // reads pendingItem to start the lookup.
                        pendingItem = audioItem;
                        showDialog(DIALOG_WAIT_INFO);
                    }
                }
                break;

            case 1:
                if (ringtoneAllowed) {
                    // From Android M on, writing system settings needs a special grant. Without
                    // it, the write-settings dialog runs first and onActivityResult continues.
                    // Below M, canWriteSettings is always true.
                    if (canWriteSettings()) {
                        setAudioWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setAudioWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setAudioWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;

            // Shares the same text the row would show. A blank result falls back to the station
            // name.
            case 4:
                if (shareAllowed) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            // getNowPlayingText returns the listening_to format even for an item
                            // without title or URI.
                            String text = getNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            // Downloads a remote, non-stream track and plays it when done. The play intent carries
            // the row, player type 3, the playlist id, the manager prefix, the title, and a
            // pending intent that reloads the saved playlist JSON. It is all wrapped in a
            // PendingIntent that the cache service receives as its autoplay intent.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isStream()) {
                        // A fresh request code keeps each download's PendingIntent separate,
                        // because PendingIntents that differ only in extras would otherwise match
                        // and be reused.
                        int requestId = RequestCodes.next();
                        Playlist intentPlaylist = playlist;
                        String intentTitle = audioItem.title;

                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                        if (intentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", intentPlaylist.playlistId);
                        }
                        // The manager prefix and the load intent let the started service rebuild
                        // this playlist even if this activity is gone by then.
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205775_d23f258f42_PlaylistManager.getPrefix());

                        if (intentTitle != null && !intentTitle.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", intentTitle);
                        }

                        // The load intent gets its own fresh request code, so it does not collide
                        // with the play PendingIntent.
                        Intent loadIntent = Shoutcastradio_1615205775_d23f258f42_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615205775_d23f258f42_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        // Flags 0 means an existing PendingIntent with the same request code and
                        // intent would be reused as it is. The fresh code above avoids that.
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                        if (pendingIntent != null) {
                            // When bound, the service is called directly. Otherwise a DOWNLOAD
                            // start intent carries the same URI, autoplay flag and pending intent.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Same download without autoplay. When bound, downloadIfMissing is used, so an already
            // cached file is not fetched again.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service. When it is not bound, the choice does
            // nothing.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Both groups play the chosen row exactly as a tap does.
            case 14:
            case 15:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop act only when the row is the current track of the service's playlist
            // and that playlist is this one, so a long press on another row cannot interrupt
            // playback.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            // Resets a track's downloaded size to 0. If the track is currently playing from this
            // playlist, playback is stopped first. The list is redrawn only when something was
            // reset.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean resetNeeded = false;
                    // Without the cache service, the current track is still stopped and the list
                    // is still redrawn, but no size is reset.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        }
                        resetNeeded = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        resetNeeded = true;
                    }
                    // resetNeeded stays false only when the track is not current and the cache
                    // service is unbound.
                    if (resetNeeded) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes a cached download. When unbound, a DELETE start intent with the URI does the
            // same through the service.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent flushIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            flushIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(flushIntent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every group handled above reports the event as consumed, even when a guard skipped the
        // action.
        return true;
    }

    /**
     * Sets up the controls and the list, restores saved state, reads auto-play extras, and then
     * either builds the playlist directly or asks the manager to load or expand it. The start of
     * playback waits for the service connection or a playlist broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205775_d23f258f42_activity_title);

        // The control bar is a ViewStub that becomes the radio controls layout. The button lookups
        // below depend on it having been inflated first.
        ViewStub temp = (ViewStub) findViewById(R.id.music_controls);
        if (temp != null) {
            temp.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps whatever id the inflated layout root already has, instead of giving it a
            // new one.
            temp.setInflatedId(View.NO_ID);
            View inflated = temp.inflate();
            if (inflated == null) {
                temp.setVisibility(View.GONE);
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
        // The layout must contain the recycler, because its result is used without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The -1 check leaves a value alone once it is set.
        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        // True when the info dialog was showing or a lookup was pending before recreation. It
        // makes the playlist load skip the 24-hour cache below.
        boolean trackInfoWasShowing = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoWasShowing = showingTrackInfo;
            // These keys must match the ones written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A restored pendingItem means a lookup was cut off, and DIALOG_WAIT_INFO is expected
            // to start it again when the managed dialog is re-shown.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoWasShowing = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is put back on screen straight away, before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // An intent without the extras leaves autoPlayTrack at -1 and fromNotification false.
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, rotating the screen gives a non-null saved state, so autoPlayPending is
        // false and nothing restarts.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // When no load is running, an expandable playlist is asked for from the manager, and the
        // result arrives through PlaylistManagerReceiver. A plain playlist is built here from the
        // four resource arrays and shown right away.
        if (!Shoutcastradio_1615205775_d23f258f42_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205775_d23f258f42_track_types, R.array.Shoutcastradio_1615205775_d23f258f42_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours: a saved playlist older than that is not reused. 0
                // forces a fresh load while track info was on screen.
                long cacheMilliSecs = 86400000L;
                if (showingTrackInfo || trackInfoWasShowing) {
                    cacheMilliSecs = 0L;
                }
                requestPlaylistLoad(cacheMilliSecs);
            } else {
                // Built from the files, titles, descriptions and types arrays, all read from
                // resources.
                Playlist.Builder builder = new Playlist.Builder(this);
                // The same key is used in expandPlaylist, so both ways of building produce the
                // same playlist identity.
                builder.key = "Shoutcastradio_1615205775_d23f258f42/radio_playlist_74";
                Playlist.Builder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615205775_d23f258f42_track_files,
                        R.array.Shoutcastradio_1615205775_d23f258f42_track_titles,
                        R.array.Shoutcastradio_1615205775_d23f258f42_track_descriptions,
                        R.array.Shoutcastradio_1615205775_d23f258f42_track_types);
                resourceBuilder.source = Playlist.Source.AUTOMATIC;
                // Shuffle comes from saved preferences, but repeat always starts OFF.
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                // The id is the class name, so the playlist stays tied to this screen across
                // restarts.
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // A load is already running. On a fresh start the flags are worked out again here; a
            // restored start already has them from saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205775_d23f258f42_track_types, R.array.Shoutcastradio_1615205775_d23f258f42_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress shows the refresh spinner, or defers it until the menu
            // exists.
            if (Shoutcastradio_1615205775_d23f258f42_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        // Hardware volume keys then control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Only the rotation is kept from the display.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 means no app bar color yet, so colors come from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyToolbarColor(-1);
    }

    /**
     * Creates the two managed dialogs. The track info view is kept in trackInfoView so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case DIALOG_TRACK_INFO:
                // A new view is inflated each time the dialog is created, and trackInfoView always
                // points at the latest one.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_WAIT_INFO:
                // The wait dialog has no progress value; cancelling it stops the lookup.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling interrupts the task and removes the dialog, so the next
                        // lookup builds a new one. If no task is running, cancelling leaves
                        // pendingItem and the dialog as they are.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_WAIT_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * Pins share to the action bar when allowed. The refresh item is kept only when the playlist
     * is expandable. A deferred progress request is replayed now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With share turned off, the item is removed from the menu altogether rather than just
        // hidden.
        if (showShareOption) {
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
        // refreshMenuItem is the item that startProgress and stopProgress expand and collapse.
        // Setting it to null when the item is removed makes later progress calls defer instead.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The return value comes from the base class overload that takes the inflater, with false
        // as its last argument.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running lookup so its callback does not open dialogs after this point. The blink
     * is stopped after the base class has torn down.
     */
    @Override
    public void onDestroy() {
        // Cancelling with interruption also covers a lookup that is blocked on the network.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        // Runs after super.onDestroy, so the blink stops even though the views are already being
        // released.
        if (blinkController != null) blinkController.stop();
    }

    /**
     * Handles the options menu. Only the cases that set wasHandled return true. The shuffle items
     * change the mode but still pass the item to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = false;
        switch (item.getItemId()) {
            // This item shows a fixed toast; nothing is scrolled.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                wasHandled = true;
                break;

            case R.id.refresh:
                wasHandled = true;
                // The scroll position is saved before expanding, so refreshPlaylistView can
                // restore it when PLAYLIST_EXPANDED arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // The three repeat items are counted as handled only when there is a playlist;
            // otherwise they go to the base class.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    wasHandled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    wasHandled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    wasHandled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.share:
                String nowPlaying = "";
                // If the service is loaded, and has a track, use it.
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    // The placeholder text for "no track" is not shared as a title. In that case
                    // the remote URI is still appended, and if nothing else is found the station
                    // name is used.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += currentItem.uri;
                    }
                } else {
                    // If the service isn't loaded, but the playlist has a current track, use it.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                    }
                }
                // Whichever path ran, an empty result is replaced with the station name so the
                // share text is never blank.
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);
                wasHandled = true;
                break;

            // wasHandled stays false here, so the base class also sees these two items.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                wasHandled = true;
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;

            default:
                break;
        }
        if (wasHandled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause, so the next restoreListPosition returns to the same
     * row.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        // Cleared here and set again in onRetainCustomNonConfigurationInstance, so it is true only
        // during a configuration-change teardown.
        retaining = false;
    }

    /**
     * Fills the track info dialog from the stored fields, or for the wait dialog starts the lookup
     * that will later replace it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Artist, album, year, stream status and description each hide their heading,
                // divider and text when empty, so an item without metadata shows only its title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // The artist fields are always set to empty strings by fillTrackInfo, so this
                    // section ends up hidden there.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // Only the description section restores the scroll offset. Posting
                            // waits until the new text has been laid out, because scrolling before
                            // then would be clamped to the old height.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // trackInfoScrollY is read when the post runs, so a value set in
                                // between is the one used.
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
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_WAIT_INFO:
                // With no item to look up, for example after a lookup finished before recreation,
                // the dialog removes itself on the next handler turn instead of during its own
                // show sequence.
                if (pendingItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_WAIT_INFO);
                            }
                        });
                    }
                    break;
                }

                // Copied to a final local so the callbacks keep this item even after pendingItem
                // is cleared.
                final AudioItem item = pendingItem;
                if (item.type.isStream()) {
                    // A stream that failed last time skips the network call and shows empty stream
                    // info straight away.
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoCallback callback = new StreamInfoCallback() {
                            @Override
                            public void onGetStreamInfo(StreamInfo streamInfo) {
                                showTrackInfo(item, streamInfo);
                            }

                            @Override
                            public void onFailure() {
                                // The failing URI is recorded so the next request for it takes the
                                // quick path above.
                                lastBadHtml = item.uri;
                                showTrackInfo(item, StreamInfo.empty());
                            }
                        };

                        StreamInfoTask2 task = new StreamInfoTask2(callback);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    // Non-stream items get their tags read. A null result falls back to the item
                    // itself, and the stream info stays empty.
                    pendingItem = item;
                    SetTrackInfoCallback callback = new SetTrackInfoCallback() {
                        @Override
                        public void onSetTrackInfo(AudioItem result) {
                            // showTrackInfo clears the task and pending item and posts the dialog
                            // change.
                            showTrackInfo(result != null ? result : item, StreamInfo.empty());
                        }
                    };

                    // Assets are opened from the playlist's audio folder. For example, folder
                    // "audio" with URI "a.mp3" gives "audio/a.mp3", and a null or empty folder
                    // uses "a.mp3" as it is.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String playUri = item.uri;
                            String folder = playlist != null ? playlist.audioFolder : null;
                            // openFd needs the asset path relative to the assets root, so the
                            // folder is joined with "/".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + playUri : playUri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the same steps as showTrackInfo run
                            // on the handler and the dialog shows the item's own fields.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_WAIT_INFO);
                                        fillTrackInfo(item, StreamInfo.empty());
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other non-stream items are looked up by URI.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the set type passed in setAudioWithPermission (1, 2 or 3), which maps to
     * ringtone kinds 1, 2 and 4. A denied or empty result sets nothing. The pending pair is
     * cleared for every request code, including ones passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grant array means the request was interrupted and is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int index = pendingPermissionRequest;
                    setRingtone(index, 1);
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int index = pendingPermissionRequest;
                    setRingtone(index, 2);
                }
                break;

            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int index = pendingPermissionRequest;
                    setRingtone(index, 4);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Clearing after the switch means a second result for the same request cannot act again.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * When coming back to an expandable playlist, the manager's saved status decides the next
     * step. EXPANDED expands again from resources. SAVED loads the saved file with the 24-hour
     * maximum age. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // AdManager.reset runs only for expandable playlists, before the status is read.
            AdManager.reset();
            // readStatus reads the manager's status; this screen does not track it itself.
            PlaylistStatus pstatus = Shoutcastradio_1615205775_d23f258f42_PlaylistManager.readStatus(this);
            if (pstatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (pstatus == PlaylistStatus.SAVED) {
                long cacheMilliSecs = 86400000L;
                requestPlaylistLoad(cacheMilliSecs);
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

    /**
     * Marks a configuration-change teardown. onPause sets the flag back to false.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info dialog state, the lookup in progress and the playlist flags, under the keys
     * that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingItem is written only when set. On restore, a missing key reads as null, which
        // means no lookup is pending.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog only while it shows. Otherwise the key is
        // not written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio and cache services, registers the three local
     * receivers once each, and refreshes the controls from any service that is already connected.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, so a preference changed elsewhere applies when the user comes back.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // Binding is skipped when already bound or when a bind is still waiting for its callback,
        // so there is at most one connection.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start. onStop unbinds it only when the connection
        // actually arrived, which cacheBound records.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Receivers are kept in fields and set to null in onStop, so each start registers exactly
        // one of each kind.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes with the existing service reference. A new connection updates the UI again in
        // its callback.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist, cancels the cache sync, unbinds both services and unregisters
     * the receivers. The cached views are dropped so the next start looks them up fresh.
     */
    @Override
    public void onStop() {
        super.onStop();

        // A save already in progress is not started a second time.
        if (playlistExpandable && !Shoutcastradio_1615205775_d23f258f42_PlaylistManager.isSaving(this)) {
            savePlaylistAsync();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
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

        // Setting these to null makes updatePlaybackUi and the Stopped handler look the views up
        // again after a restart.
        trackTitleView = null;
        seekBar = null;

        stopProgress();
    }

    /**
     * Receives the palette colors. An action bar color of -1 leaves the control bar background
     * alone, and an app bar color of -1 makes applyToolbarColor fall back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(final int actionBarColor, final int appBarColor) {
        // The control bar background follows the action bar color, so the controls match the
        // toolbar.
        if (actionBarColor != -1) {
            toolbarColor = actionBarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        // The icons and text are recolored in every case, even when the background was not
        // changed.
        applyToolbarColor(appBarColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Chooses the foreground color for the controls: the toolbar theme's text color when given -1,
     * or else the color passed in. Play, pause, stop, title and timer are then tinted with it.
     */
    private void applyToolbarColor(final int appBarColor) {
        if (appBarColor == -1) {
            int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, resId));
            }
        } else {
            accentColor = appBarColor;
        }

        // themeAccent starts as accentColor, and the theme's accent replaces it when the theme
        // resolves, with accentColor as the fallback.
        themeAccent = accentColor;
        int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (resId != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, resId), accentColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN paints the icon's shape in a single solid color, whatever colors the drawable
            // had.
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(accentColor);
        }
        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(accentColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks the manager to load the saved playlist file if it is younger than the maximum age in
     * milliseconds. The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(final long cacheMilliSecs) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615205775_d23f258f42_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205775_d23f258f42_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMilliSecs);
        startService(intent);
    }

    /**
     * Asks the manager to build the playlist from the four resource arrays, using a template with
     * this screen's key, id and modes. It saves the result after expanding and starts the refresh
     * spinner.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615205775_d23f258f42_PlaylistManager.class);

        Playlist.Builder builder = new Playlist.Builder(this);
        builder.key = "Shoutcastradio_1615205775_d23f258f42/radio_playlist_74";
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = getClass().getName();
        // The manager reads the template from this static setter, so it must be set before the
        // service is started below.
        Shoutcastradio_1615205775_d23f258f42_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205775_d23f258f42_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205775_d23f258f42_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205775_d23f258f42_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205775_d23f258f42_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205775_d23f258f42_playlist.json");
        // Saving after expanding is why PLAYLIST_EXPANDED does not trigger another save in the
        // receiver.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops the spinner again.
        startProgress();
    }

    /**
     * Shows the current playlist, creating the adapter on first use and otherwise swapping the
     * playlist into it. It then restores the scroll position and runs a pending auto-play when the
     * service is already bound.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once, with this activity as context and as both listeners. Later
        // calls only replace its playlist.
        if (recyclerView.getAdapter() == null) {
            int layoutId = R.layout.audio_list_row_shoutcastradio_1615205775_d23f258f42;
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist,
                    layoutId));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The scroll is restored on every refresh, so a reloaded playlist reopens at the saved
        // row.
        restoreListPosition();

        // Auto-play follows the same rule as the connection callback: start when the service is
        // stopped, or paused on another playlist.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, return early and leave the flag untouched.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist and saves its name under
     * REPEAT_MODE. A non-empty message is shown as a toast, and the menu paths pass null to stay
     * silent.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the shuffle mode to both this playlist and the service's playlist, which may be the
     * same object, and saves it under PLAYLIST_MODE where currentShuffleMode reads it.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        // Set on the service's playlist even when it belongs to another screen, so the saved
        // preference and the playing list agree.
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows progress by expanding the refresh item's action view. Without the item, the request is
     * kept in progressActive for onCreateOptionsMenu.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Collapses the item if there is one, and always drops any deferred request.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * True only when the service is set, a playlist exists, and the service's playlist is the same
     * as this one. Many handlers use it to ignore playback that belongs to other screens.
     */
    private boolean isPlayingCurrent() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Always returns "radio_event", because "Radio" is lower-cased and given the "_event" suffix.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins. Without one, the local playlist's mode is used, then the
     * service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        // valueOf throws for a saved name that is not a ShuffleMode constant.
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
     * Scrolls to the row saved under "listIndex" in this activity's own preferences, or to row 0
     * when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's playback state name and current
     * index, in the activity's own preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, for example on an empty list, so 0 is stored
            // instead.
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // The state name and current index are written only when a playlist
                        // exists, next to the scroll row.
                        prefsEditor.putString("playerState", playlist.playbackState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * True for any non-null URI other than the last one that failed, so a null URI never triggers
     * a lookup.
     */
    private boolean isNewHtml(final String rawHtml) {
        boolean newHtml = rawHtml != null && !rawHtml.equals(lastBadHtml);
        return newHtml;
    }

    /**
     * True only when the cache service is bound, the name is non-empty, and the file at the
     * service's cache path exists on disk.
     */
    private boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * A device without a TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE, as
     * on devices without a phone radio, reports false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Below Android M, system settings could be written without a separate grant, so the answer is
     * true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return Settings.System.canWrite(this);
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Hands the current playlist to the manager and asks it to write the playlist JSON file. It
     * reports back with PLAYLIST_SAVED or an error.
     */
    private void savePlaylistAsync() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205775_d23f258f42_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205775_d23f258f42_playlist.json");
        // The manager reads the playlist from this static field, so it is set before the service
        // starts.
        Shoutcastradio_1615205775_d23f258f42_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the newly loaded playlist to the service, carrying over the service's current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist, nothing changes. If the service had no playlist,
        // the new one is handed over directly, without any index carried over.
        if (audioService != null && newPlaylist != null) {
            Playlist oldServiceList = audioService.getPlaylist();
            if (oldServiceList != null) {
                Playlist.ensureInitialized();
                // When the service already holds this screen's current instance, the new playlist
                // replaces it directly, without searching for the index.
                if (!oldServiceList.isSameInstance(playlist)) {
                    // A service that is playing a different playlist is left alone.
                    if (!oldServiceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item still matches the service's
                    // current item. Otherwise the current item is searched in the new list.
                    int newIndex = oldServiceList.getCurrentIndex();
                    // -1, or an index whose item no longer matches, means the old index cannot be
                    // trusted.
                    if (newIndex == -1 || !AudioItem.areSame(oldServiceList.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // The search is by item first and then by URI. For example, if the
                            // service plays item X at index 3 and the new list has X at 5, the new
                            // current index becomes 5.
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // If the item is not found, the index stays at -1 and the new playlist keeps
                    // its own current index.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The playback state is copied so the row indicators show what the service is
                // doing.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Sets the chosen sound once storage write permission is held; otherwise asks for it with the
     * set type as request code, and onRequestPermissionsResult then sets it.
     */
    private void setAudioWithPermission(final int setType, final int index) {
        // The pair is stored first, because the rationale dialog and the permission result both
        // read it later.
        pendingPermissionType = setType;
        pendingPermissionRequest = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for an explanation, a dialog comes first and OK requests the
            // permission. Otherwise the request is made at once. In both cases the request code is
            // the set type.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionType holds the same value as setType here, so
                                // both request paths pass the same request code.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205775_d23f258f42.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;

                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                };

                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        permissionListener,
                        cancelListener);

            } else {
                // onRequestPermissionsResult picks up from here with the same set type as its
                // request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, setType);
            }
        } else {
            // Set type 3 maps to ringtone kind 4, the same mapping that onRequestPermissionsResult
            // uses.
            switch (setType) {
                case 1:
                    setRingtone(index, 1);
                    break;

                case 2:
                    setRingtone(index, 2);
                    break;

                case 3:
                    setRingtone(index, 4);
                    break;

                default:
                    break;
            }

            // Cleared only on the immediate path. The request paths leave the pair for the dialog
            // or the permission result to clear.
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Sends a track to SetRingtoneService as a ringtone (1), notification (2) or alarm (4). It
     * first needs mounted external storage, a playlist, a valid index, a non-stream item, and a
     * phone radio for ringtones. Each failing check shows a toast instead.
     */
    private void setRingtone(int trackIx, int which) {
        // The storage message names the chosen sound kind through getRingtoneLabel.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(which)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIx)) {
                item = playlist.getItem(trackIx);
            }
            if (item != null) {
                if (item.type.isStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(which)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && which == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    // The service receives the item, the playlist's audio folder and the kind, so
                    // it can find an asset that is stored under a folder.
                    Intent setIntent = new Intent(this, SetRingtoneService.class);
                    setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", which);
                    startService(setIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps sound kinds 1, 2 and 4 to their labels.
     */
    private String getRingtoneLabel(int ringtoneType) {
        String label = "";
        switch (ringtoneType) {
            case 1:
                label = getString(R.string.ringtone);
                break;

            case 2:
                label = getString(R.string.notification_sound);
                break;

            case 4:
                label = getString(R.string.alarm_sound);
                break;

            default:
                // Any other kind throws; the callers in this class pass only 1, 2 or 4.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Reuses one Toast, so quick taps replace the text on screen instead of queueing messages one
     * after another.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created on first use with empty text, which setText then replaces.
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
     * Shows a message with OK and Cancel. Both buttons share the same click listener, which tells
     * them apart by the which argument.
     */
    private void showPermissionDialog(
            final String message,
            final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnCancelListener cancelListener) {

        // The dialog is created and shown right away and is not kept, so it does not survive
        // recreation.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Fills the dialog fields. With stream info, the title gets the stream description after a
     * blank line, and the status field lists online or offline state, current/unique listeners,
     * peak, maximum and bitrate, one per line. Artist, album and year are always cleared, and the
     * description comes from the item.
     */
    private void fillTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String sep = System.getProperty("line.separator");
            // For example, title "Jazz" with description "Live set" becomes "Jazz", two line
            // separators, then "Live set".
            if (streamInfo.getDescription().length() > 0) {
                trackInfoTitle = item.title + sep + sep + streamInfo.getDescription();
            } else {
                trackInfoTitle = item.title;
            }
            // Any non-zero onlineStatus counts as online.
            int onlineMessageId = streamInfo.onlineStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
            trackInfoShoutcast = getString(onlineMessageId) + sep
                    + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + sep
                    + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + sep
                    + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + sep
                    + getString(R.string.metadata_bitrate, streamInfo.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // These three are always cleared, so onPrepareDialog always hides their sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        // Cleared right away, from whatever thread the callback runs on, so a cancel arriving in
        // between finds no task and leaves the dialogs alone.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            // The handler was created with the activity on the main thread, so the dialog work
            // runs there. The order matters: remove the wait dialog, fill the fields, reset the
            // scroll, set the flag, then show, because onPrepareDialog reads those fields while
            // showing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAIT_INFO);
                    fillTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager. LOADED and EXPANDED swap in the manager's playlist.
     * NOT_LOADED falls back to expanding from resources. An ERROR carrying ERROR_EXPANDING stops
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced, because it compares against the old
                // one. A service with no playlist counts as playing this one.
                boolean wasPlayingMyPlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode oldMode = Playlist.RepeatMode.OFF;
                // The new playlist gets repeat OFF and the saved shuffle mode, whatever the loaded
                // file contained.
                Playlist.ShuffleMode oldShuffle = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1615205775_d23f258f42_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldMode;
                    playlist.shuffleMode = oldShuffle;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    // The loaded playlist is saved again straight away, so the file on disk
                    // matches what is shown.
                    savePlaylistAsync();

                    // The service is pointed at the new instance only when it had no playlist or
                    // was playing the old version of this one.
                    if (wasPlayingMyPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();
                    // A paused session of the new playlist gets the blinking timer, as on connect.
                    if (audioService != null && isPlayingCurrent() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // There is no usable saved file, so the playlist is built from resources. Its
                // progress and result come back as further broadcasts.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as LOADED, but without saving, since expanding already saves. The
                // spinner stops even when no playlist came back.
                boolean wasPlayingMyPlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode oldMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode oldShuffle = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1615205775_d23f258f42_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldMode;
                    playlist.shuffleMode = oldShuffle;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    if (wasPlayingMyPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stopped in every case of this branch, so a failed handover does not leave the
                // spinner running.
                stopProgress();
            } else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING changes anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Turns the service's local broadcasts into UI updates: state changes set the buttons, the
     * timer and the blink; position updates set the timer; text changes set the title; errors
     * replace the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            // Only handle events that come from the current playlist.
            // If there isn't a current playlist, don't handle anything.
            if (!isPlayingCurrent()) return;

            // Every state change ends with a list redraw, so the row indicators follow the
            // service.
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The state extra must be an AudioService.PlaybackState name; null or unknown values
                // throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        // Preparing resets the timer and stops a blink that might have left the
                        // time view hidden.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        // The time view is forced visible, because the blink could have stopped
                        // while it was hidden.
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // The seek bar is looked up lazily here too, so the reset reaches it after
                        // onStop dropped it.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the "no track" text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing refreshes the title and timer and starts the ticker through
                        // updatePlaybackUi, then shows the pause button.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Paused shows the play button and starts blinking the timer; Playing,
                        // Preparing and Stopped stop the blink again.
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;

                    default:
                        break;
                }

                // The rows show per-track playback state, so the whole list is redrawn after each
                // state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the timer. The seek bar is moved only when it has been
                // looked up.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String currentText = TimeFormatter.format(seekPosition);
                    setCurrentTime(currentText);
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    String currentText = TimeFormatter.format(seekPosition);
                    setCurrentTime(currentText);
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String changedName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the "no track" text. While the service is
                // stopped and a real title shows, a new title is replaced with an empty string.
                if (changedName != null && changedName.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            changedName = "";
                        }
                    }
                } else {
                    // This placeholder is the same text the share handler and the Stopped check
                    // compare against.
                    changedName = getString(R.string.no_track);
                }
                setTrackTitle(changedName);
            } else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Errors without a message leave the title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Off the main thread, it brings each playlist item's cache state in line with the files on
     * disk and the service's playback. It returns whether anything changed, and onPostExecute
     * redraws the list only then.
     */
    final class CacheUpdateTask extends AsyncTask {

        /**
         * Must be set before execute, because doInBackground reads its playlist and service
         * references straight from it.
         */
        Shoutcastradio_1615205775_d23f258f42 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The activity's playlist and services are read from the background thread, without
            // any locking.
            Playlist activityList = activity.playlist;
            boolean changed = false;
            if (activityList != null && activity.audioCacheService != null) {
                // The two cache settings are read once per run, so a change during the loop
                // applies on the next run.
                boolean keepCached = AudioCacheSettings.isCacheEnabled();
                boolean autoCache = AudioCacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistMatches = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item stands in for the
                    // current one, so no row matches it.
                    AudioItem current = playlistMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // isCancelled is checked on each pass, so cancelling in onStop ends the loop
                    // at the next item.
                    for (int itemIndex = 0; itemIndex < count && !isCancelled(); itemIndex++) {
                        AudioItem item = activity.playlist.getItem(itemIndex);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean playingCurrent = item.isSameAs(current);
                        // Only items the cache service already knows are reconciled. Unknown items
                        // can still receive playback state below.
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // Pinned items stay pinned only while isCacheEnabled is on and the file
                            // still exists.
                            if (cacheItem.pinned) {
                                if (!(keepCached && activity.isCachedFilePresent(cacheItem.fileName))) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                // A downloaded item counts as downloaded again only when caching
                                // is on and its file exists. Otherwise its state goes back to
                                // NONE.
                                if (keepCached && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                }
                                // Both outcomes count as a change, so the list is redrawn.
                                changed = true;
                            }
                            CacheItem.State state = cacheItem.state;
                            // With automatic downloads on, queued remote files are requested, but
                            // only if missing. Streams are never downloaded.
                            if (autoCache && state == CacheItem.State.QUEUED) {
                                if (item.isRemote() && !item.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                    && (!playlistMatches || !playingCurrent)) {
                                // Items marked PLAYING or STREAMING that are not the service's
                                // current track of this playlist are set to STOPPED.
                                activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                changed = true;
                            }
                        }
                        // Only the service's current track of this playlist continues, to be
                        // marked with the live playback state.
                        if (!playlistMatches || !playingCurrent) {
                            continue;
                        }
                        // Streaming playback and file playback get different states; a track that
                        // is neither playing nor paused keeps its state.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(uri, CacheItem.State.STREAMING);
                            } else {
                                activity.audioCacheService.setState(uri, CacheItem.State.PLAYING);
                            }
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(uri, CacheItem.State.PAUSED);
                            changed = true;
                        }
                    }
                } else {
                    // Without the audio service, there is no playback state to apply, so only
                    // pinned and downloaded items are reconciled.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // A pinned item whose file exists with caching on is skipped.
                            // Otherwise it is marked not downloaded.
                            if (cacheItem.pinned) {
                                if (keepCached && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(uri, false);
                            } else {
                                // Items that are neither pinned nor downloaded are skipped without
                                // counting as a change.
                                if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                    continue;
                                }
                                if (keepCached && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }

            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // The result is boxed as a Boolean, which onPostExecute casts back.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A cancelled task never redraws, even if it had already changed states.
            Boolean resultValue = (Boolean) result;
            if (!isCancelled() && resultValue && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /** Called by the piece StreamInfoResultListener with a stream's statistics. */
    static void showStreamInfo(Shoutcastradio_1615205775_d23f258f42 activity, AudioItem item, StreamInfo streamInfo) {
        // Calls the instance method, so the caller gets the same clearing and posted dialog
        // display as the lookup callbacks.
        activity.showTrackInfo(item, streamInfo);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615205775_d23f258f42 page) {
        // With no task set, a later cancel of the wait dialog finds nothing to stop and leaves the
        // dialog alone.
        page.infoTask = null;
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615205775_d23f258f42 page) {
        // onPrepareDialog's posted scrollTo then puts the description back at the top.
        page.trackInfoScrollY = 0;
    }

    static void clearPendingItem(Shoutcastradio_1615205775_d23f258f42 page) {
        // With no pending item, the next prepare of the wait dialog removes the dialog instead of
        // starting a lookup.
        page.pendingItem = null;
    }
}
