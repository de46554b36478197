/*
 * Runs a radio playlist screen: it builds or loads the station list, shows it in a RecyclerView
 * through PlaylistAdapter, and hands playback to a bound AudioService while mirroring that
 * service's state in the play, pause, time and title controls. Requests go out as startService
 * intents and results come back as local broadcasts handled by the inner receivers. The playlist
 * field and audioService are the shared state most methods read, and isCurrentPlaylistActive()
 * decides whether service events apply to this screen. onStart binds the services and registers
 * receivers, and onStop releases whatever is still held.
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
 * The activity is its own listener for the control buttons and for the row taps and context menus
 * raised by PlaylistAdapter, so onClick, onTrackClicked and onCreateTrackContextMenu all act on
 * the same playlist and audioService fields.
 */
public class Shoutcastradio_1615205619_3b30436136 extends MivorioActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    private static boolean firstLaunch = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable() asks
     * it with the theme name "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Keys for the Bundle entries that onSaveInstanceState writes and onCreate reads back. The
     * same constant must be used on both sides, or the value is silently lost when the activity is
     * recreated.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Bundle keys for the refresh-progress flags and the expandable flag, saved so that a
     * recreated activity can show the refresh spinner again while the playlist manager is still
     * working.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String STATUS_TEXT = "StatusText";

    /**
     * Intent extra read from the launching intent in onCreate, not from the saved Bundle; a
     * missing extra gives -1, which means no specific track was asked for.
     */
    private static final String AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Ids passed to showDialog and removeDialog; onCreateDialog builds and onPrepareDialog fills
     * the dialog for each id, so a new dialog needs a case in both switches.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * onStop cancels this task with interruption allowed and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated once per dialog in onCreateDialog; onPrepareDialog fills its child views and
     * onSaveInstanceState reads the scroll position from its scroll view.
     */
    private View trackInfoView;
    /**
     * Content of the track-info dialog. It is written by showTrackInfo or the error paths in
     * onPrepareDialog, saved in onSaveInstanceState and read again in onCreate, so an open dialog
     * shows the same text after rotation. trackInfoScrollY is the vertical scroll of the
     * description area.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while the progress dialog is up. The fetch listeners
     * compare their item with this field and drop the result when it no longer matches, so a stale
     * reply cannot open the info dialog. It is cleared on cancel, on completion and in onDestroy.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running detail fetch; the progress dialog's cancel listener and onDestroy call
     * cancel(true) on it and then null it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream uri in isNewBadHtml and restored from the saved state; volatile makes
     * a write on one thread visible to readers on any other.
     */
    volatile String lastBadHtml;

    /**
     * True when the track resources must be expanded by the playlist manager service. It decides
     * whether onRestart reloads the list and whether onStop saves the list file.
     */
    private boolean playlistIsExpandable;
    /**
     * Set in onCreate for a fresh launch that did not come from the notification. Cleared by the
     * first of onServiceConnected or refreshPlaylistView that has both a playlist and the service,
     * so auto-play happens once.
     */
    private boolean autoPlayPending;

    private boolean retainingInstance;
    /**
     * -1 until onCreate fills it from StationNames.getTitleResId; the share actions pass it to
     * StationNames.getStationName for their fallback text.
     */
    int stationIndex = -1;

    /**
     * Last text given to setTrackTitle, recorded even if the title view is missing. The Stopped
     * and now-playing handlers compare it with the no_track string, and it is saved across
     * recreation.
     */
    private String statusText;

    /**
     * Sound type and track index remembered while a permission dialog or the system settings
     * screen is open. -1 in either means nothing is pending; the grant, deny and cancel paths all
     * reset both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * These codes serve two roles: applySoundWithPermission uses them to choose the
     * RingtoneManager type, and they are passed as runtime permission request codes, so
     * onRequestPermissionsResult switches on the same values.
     */
    private static final int REQUEST_SET_RINGTONE_WRITE_PERMISSION = 1;
    private static final int REQUEST_SET_NOTIFICATION_SOUND_WRITE_PERMISSION = 2;
    private static final int REQUEST_SET_ALARM_SOUND_WRITE_PERMISSION = 3;

    /**
     * Request code for startActivityForResult on the write-settings screen; it must differ from 1
     * to 3, because onActivityResult and onRequestPermissionsResult each switch on their own
     * codes.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Read from the binder's serviceReference when the service connects and can be null, so
     * callers check it; onDestroy sets it to null.
     */
    private AudioService audioService;

    /**
     * State of the cache service binding; onStop unbinds only when cacheServiceBound is true, and
     * a disconnect clears it together with cacheHolder.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private CacheHolder cacheHolder;

    /**
     * A non-null receiver means it is registered: onStart registers only when the field is null,
     * and onStop unregisters and nulls it, so repeated start and stop cycles do not register
     * twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set in onCreate; onStart and onStop rely on it to register and unregister the receivers.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Many methods call recyclerView.getAdapter() without a null check, so they depend on onCreate
     * having found R.id.recycler in the layout.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set in onCreateOptionsMenu only when needRefreshAction is true, otherwise null.
     * startRefreshAction and stopRefreshAction expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * startProgressWhenReady records a refresh request made before the menu existed, and
     * onCreateOptionsMenu starts the spinner then. needRefreshAction decides whether the refresh
     * item stays in the menu at all.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    /**
     * True while the track-info dialog should show content; the dialog's OK and cancel listeners
     * clear it, and onPrepareDialog fills the views only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * These views are found lazily with findViewById on first use and cached. onStop clears
     * seekBar and trackTitleView, so the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageButton stopButton;
    private Playlist playlist;
    /**
     * One Toast reused by showToast, which updates its text and shows it again rather than
     * creating a new one for each message.
     */
    private Toast toast = null;

    /**
     * Starting value kept only until applyToolbarTheme replaces both fields, which onCreate calls
     * at its end.
     */
    private int toolbarIconColor = -536870913;
    private int toolbarAccentColor = -536870913;
    private int toolbarColor;

    /**
     * serviceBound turns true in onServiceConnected. serviceBindRequested is set as soon as
     * bindService is called, so onStart and playTrackAt do not bind a second time while a
     * connection is still pending. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * onCreateTrackContextMenu adds each sound, alarm and share entry only while its flag is true,
     * and onContextItemSelected checks the flag again before acting.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * When true the options menu shows the share item as an action with a share icon; when false
     * the item is removed.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Flipped on each blink tick; it starts false, so the first tick hides the time and the second
     * shows it again.
     */
    private boolean blinkVisible = false;

    /**
     * Created without a looper argument, so it posts to the thread that builds the activity, the
     * main thread; showTrackInfo and the fetch error paths post dialog changes through it.
     */
    private final Handler mainHandler = new Handler();
    private int lastRotation = -1;

    /**
     * Track index from the launching intent, -1 when absent. It takes priority over
     * autoPlayPending and is reset to -1 once used.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Handles the AudioService binding. On connect it refreshes the controls, resumes the paused
     * blink, then settles which playlist instance the service and the activity share before
     * resolving any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service)
        {
            // Takes the service instance from the binder's serviceReference; a null result leaves
            // audioService null, and the checks below skip their work.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            updateNowPlayingUi();
            // A paused service on this screen's playlist gets the blinking time display at once,
            // without waiting for the next state broadcast.
            if(audioService != null && isCurrentPlaylistActive())
            {
                AudioService.PlaybackState state = audioService.getState();
                if(state == AudioService.PlaybackState.Paused)
                {
                    if(blinkRunnable != null)
                    {
                        blinkRunnable.start();
                    }
                }
            }

            // Settles the shared playlist. If the service has no tracks it receives ours. If it
            // holds a playlist with the same identity, the activity and adapter switch to the
            // service's instance, so both see one current index and state. A different playlist in
            // the service is left alone.
            if(playlist != null && audioService != null)
            {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if(servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if(playlist.isSameAs(servicePlaylist))
                {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit track index from the launching intent wins over the generic
                // auto-play of track 0. Both flags are cleared so refreshPlaylistView() will not
                // start playback a second time.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if(autoPlayTrackIndex >= 0)
                {
                    if(canAutoPlay)
                    {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if(autoPlayPending)
                {
                    if(canAutoPlay)
                    {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }

            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Receives the service's local broadcasts. Everything is ignored unless this screen's playlist
     * is the one the service holds, so another screen's playback never moves these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            if(!isCurrentPlaylistActive())
            {
                return;
            }
            if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
            {
                // Enum.valueOf needs the exact constant name: a name it does not know throws
                // IllegalArgumentException, and a missing extra throws NullPointerException.
                final String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                final int playerTypeId = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch(state)
                {
                    // A new track is being prepared: show its title, switch to the pause button,
                    // stop any blinking and reset the seek bar and time to 0:00.
                    case Preparing:
                        if(audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);

                        if(blinkRunnable != null)
                        {
                            if(currentTimeView != null)
                            {
                                blinkRunnable.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if(seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Stopped:
                        // The seek bar may have been cleared by onStop, so it is looked up again
                        // before being reset.
                        if(seekBar == null)
                        {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if(seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if(blinkRunnable != null)
                        {
                            if(currentTimeView != null)
                            {
                                blinkRunnable.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is blanked when stopped, except when it already shows the
                        // no_track text, which is left as it is.
                        if(statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }

                        break;

                    case Playing:
                        // updateNowPlayingUi also starts the one-second progress updates when the
                        // service reports it is playing.
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);

                        if(blinkRunnable != null)
                        {
                            if(currentTimeView != null)
                            {
                                blinkRunnable.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Paused:
                        // Paused shows the play button and makes the time blink until the next
                        // Preparing, Playing or Stopped state stops it.
                        updatePlayPauseButtons(false);
                        if(blinkRunnable != null)
                        {
                            blinkRunnable.start();
                        }
                        break;

                    default:
                        break;
                }

                // After any state change every row is redrawn, so the playing or paused marker in
                // the list follows the service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
            {
                if(seekBar != null)
                {
                    // The position extra defaults to 0; it moves the seek bar when one exists and
                    // always updates the time text.
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. When the service is
                // stopped and the current title is not no_track, the new text is replaced by an
                // empty title, matching the Stopped handling above.
                if(text == null || text.length() == 0)
                {
                    text = getString(R.string.no_track);
                }
                else if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
                {
                    if(statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                setTrackTitle(text);
            }
            else if("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
            {
                // A null error message leaves the current title unchanged.
                final String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if(text != null)
                {
                    setTrackTitle(text);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            if("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Reacts to the playlist manager service. A loaded or expanded playlist replaces the screen's
     * list and is pushed to the service. A failed load starts an expansion. An expansion error
     * stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, so it tells whether the service was
                // playing the old list, or had no list, at the moment the new one arrived.
                boolean servicePlaylistMatches = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));

                // The loaded list always starts with repeat off and takes its shuffle mode from
                // getPlaybackOrder, so saved preferences win over what the file held.
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                final Playlist loadedPlaylist = Shoutcastradio_1615205619_3b30436136_PlaylistManager.getCurrentPlaylist();

                if(loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service's current index is copied onto the loaded list first, so the
                    // adapter, the saved file and the service all see the same current track.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    savePlaylistFile();

                    if(servicePlaylistMatches)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlayingUi();

                    if(audioService != null && isCurrentPlaylistActive())
                    {
                        AudioService.PlaybackState state = audioService.getState();
                        if(state == AudioService.PlaybackState.Paused)
                        {
                            if(blinkRunnable != null)
                            {
                                blinkRunnable.start();
                            }
                        }
                    }
                }
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // With no saved list available, the list is rebuilt from the track resources; the
                // PLAYLIST_EXPANDED branch then takes the result.
                expandPlaylist();
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean servicePlaylistMatches = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaybackOrder();

                final Playlist loadedPlaylist = Shoutcastradio_1615205619_3b30436136_PlaylistManager.getCurrentPlaylist();

                if(loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if(servicePlaylistMatches)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner is stopped even when no playlist came back, so a failed expansion
                // does not leave it running.
                stopRefreshAction();
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.ERROR".equals(action))
            {
                final String extra = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if(extra != null)
                {
                    // The status extra must name a PlaylistStatus constant, or valueOf throws;
                    // only ERROR_EXPANDING has an effect here.
                    final PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch(status)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshAction();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles the cache service binding. On connect it stores the service and names its cache
     * files; on disconnect it drops both the flag and cacheHolder.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615205619_3b30436136_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name)
        {
            cacheServiceBound = false;
            cacheHolder = null;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
        }
    }

    /**
     * BlinkTimer runs this tick; each run toggles the time view between visible and invisible.
     * start() is called on pause and stop() on other states and in onDestroy.
     */
    private BlinkTimer blinkRunnable = new BlinkTimer(
        new Runnable()
        {
            @Override
            public final void run()
            {
                if(currentTimeView != null)
                {
                    currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });

    /**
     * Updates the seek bar and time once, then posts itself again after 1000 ms while the service
     * is playing. A position of -1 shows 0:00. When playback stops, the chain ends because nothing
     * reposts it.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            if(audioService != null)
            {
                if(seekBar != null)
                {
                    int position = audioService.getPosition();
                    if(position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else
                {
                    // Without a seek bar only the time text is updated, and the repost is
                    // scheduled on the time view instead.
                    int position = audioService.getPosition();
                    if(position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }

                    if(audioService.isPlaying())
                    {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Reconciles the cache service's entries for each playlist track with the files on disk and
     * with the current playback state. doInBackground returns a Boolean "changed", and
     * onPostExecute redraws the list only when it is true and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1615205619_3b30436136 activity;

        @Override
        protected final Object doInBackground(final Object[] params)
        {
            // The loops check isCancelled() on every step, so cancel(true) from onStop ends the
            // pass early; the partial result is then not shown, because onPostExecute checks
            // isCancelled() too.
            final Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if(currentPlaylist != null && activity.audioCacheService != null)
            {
                final boolean cacheEnabled = CachePrefs.isCacheEnabled();
                final boolean wifiOnly = CachePrefs.isAutoDownloadEnabled();

                if(activity.audioService != null)
                {
                    final boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in when another playlist is playing, so isSameAs
                    // never matches any row and no row is treated as the current item.
                    AudioItem servicePlaylistCurrentItem = playlistIsPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    final int count = activity.playlist.size();
                    for(int i = 0; i < count && !isCancelled(); ++i)
                    {
                        final AudioItem item = activity.playlist.getItem(i);
                        if(item == null)
                        {
                            continue;
                        }
                        final String key = item.uri;
                        final boolean isPlaylistCurrentItem = item.isSameAs(servicePlaylistCurrentItem);
                        if(activity.audioCacheService.contains(key))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A kept entry whose file is missing, or any kept entry while caching
                            // is disabled, is marked as not downloaded.
                            if(cacheItem.keep)
                            {
                                final boolean pathExists = cacheEnabled && activity.isCachedFilePresent(cacheItem.path);
                                if(!pathExists)
                                {
                                    activity.audioCacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                            else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                final boolean pathExists = cacheEnabled && activity.isCachedFilePresent(cacheItem.path);
                                if(pathExists)
                                {
                                    activity.audioCacheService.setDownloaded(key, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }

                            // The state read here is the one on the item fetched at the top of
                            // this iteration.
                            final CacheItem.CacheState state = cacheItem.state;
                            // When CachePrefs.isAutoDownloadEnabled() is true, queued entries that
                            // are downloadable and not live streams are passed to
                            // downloadIfMissing.
                            if(wifiOnly && state == CacheItem.CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.source.isStream())
                                {
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            }
                            else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                    (!playlistIsPlaying || !isPlaylistCurrentItem))
                            {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        //If this item is playing its state may have changed
                        if(playlistIsPlaying && isPlaylistCurrentItem)
                        {
                            // The current row's state follows the service: playing gives STREAMING
                            // or PLAYING depending on isStreaming(), and paused gives PAUSED.
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            }
                            else if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service only the downloaded entries are reconciled.
                    final int count = activity.playlist.size();
                    for(int i = 0; i < count && !isCancelled(); ++i)
                    {
                        final AudioItem item = activity.playlist.getItem(i);
                        if(item == null)
                        {
                            continue;
                        }
                        final String key = item.uri;
                        if(activity.audioCacheService.contains(key))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if(cacheItem.keep)
                            {
                                if(cacheEnabled && activity.isCachedFilePresent(cacheItem.path))
                                {
                                    // A kept entry whose file exists needs no change and does not
                                    // set the changed flag.
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(key, false);
                            }
                            else
                            {
                                if(cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                {
                                    continue;
                                }
                                final boolean pathExists = cacheEnabled && activity.isCachedFilePresent(cacheItem.path);
                                if(pathExists)
                                {
                                    activity.audioCacheService.setDownloaded(key, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            else if(activity.playlist != null)
            {
                final AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The result is unboxed here; doInBackground always returns a boolean, so the cast and
            // unboxing hold.
            Boolean changed = (Boolean)result;
            if(!isCancelled() && changed && activity.recyclerView != null)
            {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }

    /**
     * False when there is no cache service or the path is null or empty; otherwise the cache
     * service maps the stored path to a full file path, which is checked on disk.
     */
    private boolean isCachedFilePresent(final String path)
    {
        return audioCacheService != null && path != null && path.length() > 0 &&
                new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Makes the loaded playlist point at the service's current track and carry its playback state,
     * then installs it in the service. When the service's list has a different identity, the
     * method returns without changing anything.
     */
    private void syncServicePlaylist(final Playlist loadedPlaylist)
    {
        if(audioService != null && loadedPlaylist != null)
        {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                // The index is copied only when the service holds a different instance than the
                // loaded playlist; the same instance already carries its own index.
                if(servicePlaylist != loadedPlaylist)
                {
                    if(!servicePlaylist.isSameAs(loadedPlaylist))
                    {
                        return;
                    }
                    // The service list's own index is used when it still names the service's
                    // current item. Otherwise the item is looked up in the loaded list by object
                    // and then by uri. Example: the service index is 4 but the service plays an
                    // item found at position 7 of the loaded list, so index 7 is set.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if(trackIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if(currentItem != null)
                        {
                            trackIndex = loadedPlaylist.indexOf(currentItem);
                            if(trackIndex == -1)
                            {
                                trackIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the loaded list's index
                    // unchanged.
                    if(loadedPlaylist.isValidIndex(trackIndex))
                    {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copied even when both references are the same instance, so the loaded list
                // reports the same playing, paused or stopped state as the service.
                loadedPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Builds the share text for one item, wrapped in the listening_to string. With a title, the
     * non-empty album, artist and year follow in parentheses, separated by commas, and remote
     * items append their uri. Example: title "Song", album "A", no artist, year "1999" gives "Song
     * (A, 1999)". Without a title only the uri is used.
     */
    private String describeItem(final AudioItem item)
    {
        String text = "";
        if(item != null && item.title != null && item.title.length() > 0)
        {
            final String album = item.album;
            final String artist = item.artist;
            final String year = item.year;

            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;

            text = item.title;
            if(hasAlbum || hasArtist || hasYear)
            {
                text += " (";
                if(hasAlbum)
                {
                    text += album;
                    if(hasArtist)
                    {
                        text += ", " + artist;
                        if(hasYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if(hasYear)
                    {
                        text += ", " + year;
                    }
                }
                else if(hasArtist)
                {
                    text += artist;
                    if(hasYear)
                    {
                        text += ", " + year;
                    }
                }
                else if(hasYear)
                {
                    text += year;
                }
                text += ")";
            }
            if(item.isRemote())
            {
                if(text.length() > 0)
                {
                    text += " ";
                }
                text += item.uri;
            }
        }
        else if(item != null)
        {
            String uri = item.uri;
            if(uri != null && uri.length() > 0)
            {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Stores the request first, so the grant callback can find the track. Without storage
     * permission it asks for it, through an explanation dialog when the system says a rationale is
     * due. With permission it sets the sound at once and clears the pending pair.
     */
    private void applySoundWithPermission(final int soundType, final int index)
    {
        pendingPermissionType = soundType;
        pendingPermissionRequest = index;
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch(which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        // The stored sound type doubles as the request code, so
                                        // onRequestPermissionsResult can tell ringtone,
                                        // notification and alarm apart.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615205619_3b30436136.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                    {
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(final DialogInterface dialog)
                            {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        soundType);
            }
        }
        else
        {
            // Maps the request code to its RingtoneManager type; a code outside 1 to 3 sets
            // nothing but still clears the pending pair.
            switch(soundType)
            {
                case REQUEST_SET_RINGTONE_WRITE_PERMISSION:
                {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case REQUEST_SET_NOTIFICATION_SOUND_WRITE_PERMISSION:
                {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case REQUEST_SET_ALARM_SOUND_WRITE_PERMISSION:
                {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved list file. maxRefreshAge is in
     * milliseconds and is passed as the file's maximum accepted age; the result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxRefreshAge)
    {
        final Intent loadPlaylist = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615205619_3b30436136_PlaylistManager.class);
        loadPlaylist.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205619_3b30436136_playlist.json");
        loadPlaylist.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxRefreshAge);
        startService(loadPlaylist);
    }

    ///// TrackInfoTask

    void showTrackInfo(final AudioItem item, final StreamInfo info)
    {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if(mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcastText = "";
                    // StreamInfo.empty() is compared by reference, so only that exact instance
                    // counts as "no stream data"; anything else adds the description to the title
                    // and builds the status block.
                    if(info != null && info != StreamInfo.empty())
                    {
                        String newline = System.getProperty("line.separator");
                        if(info.getDescription().length() > 0)
                        {
                            trackInfoTitle = item.title + newline + newline + info.getDescription();
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }
                        // Five lines, joined with the platform line separator: online or offline,
                        // current and total listeners, peak, maximum and bitrate. Each is
                        // formatted from a string resource.
                        shoutcastText =
                                getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                        newline + getString(R.string.metadata_current_listeners, info.currentListeners, info.totalListeners) +
                                        newline + getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                        newline + getString(R.string.metadata_max_listeners, info.maxListeners) +
                                        newline + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    ///// Private methods

    private void showPermissionDialog(final String message,
                                      final DialogInterface.OnClickListener buttonListener,
                                      final DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The pause button shows only when playback is on and this screen's playlist is the service's.
     * Otherwise the play button shows. One of the two is always visible.
     */
    private void updatePlayPauseButtons(final boolean playing)
    {
        final boolean active = playing && isCurrentPlaylistActive();

        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            if(active)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            if(active)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Explains why writing system settings is needed, then opens the system screen for this
     * package. The answer arrives in onActivityResult under REQUEST_WRITE_SETTINGS, which replays
     * the stored request.
     */
    private void requestWriteSettingsPermission(final int soundType, final int index)
    {
        this.pendingPermissionType = soundType;
        this.pendingPermissionRequest = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch(which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                final Intent requestWriteIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                requestWriteIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(requestWriteIntent, REQUEST_WRITE_SETTINGS);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
    }

    /**
     * Applies the mode to the screen's list and to the service's list, then commits it under
     * PLAYLIST_MODE, where getPlaybackOrder reads it first. commit() writes synchronously.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message)
    {
        if(playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if(servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        final SharedPreferences audioPrefs = getAudioPreferences();
        if(audioPrefs != null)
        {
            final SharedPreferences.Editor prefsEditor = audioPrefs.edit();
            if(prefsEditor != null)
            {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if(message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through setRepeatMode and the screen's list directly; the
     * REPEAT_MODE preference is written synchronously with commit().
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message)
    {
        if(audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        final SharedPreferences audioPrefs = getAudioPreferences();
        if(audioPrefs != null)
        {
            final SharedPreferences.Editor prefsEditor = audioPrefs.edit();
            if(prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if(message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; a null uri gives false, so
     * onPrepareDialog then shows empty stream info.
     */
    private boolean isNewBadHtml(final String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    private void showToast(final String message)
    {
        if(message != null && message.length() > 0)
        {
            if(toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * An iconColor of -1 means the icon color is resolved from the toolbar_theme attribute. The
     * accent comes from that theme, with the icon color as fallback. The play, pause and stop
     * icons are tinted with SRC_IN, and the title and time texts take the icon color.
     */
    private void applyToolbarTheme(final int iconColor)
    {
        if(iconColor == -1)
        {
            final int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if(toolbarTheme != 0)
            {
                toolbarIconColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
            }
        }
        else
        {
            toolbarIconColor = iconColor;
        }
        toolbarAccentColor = toolbarIconColor;

        final int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if(toolbarTheme != 0)
        {
            toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), toolbarIconColor);
        }
        ImageView playImageView = (ImageView)findViewById(R.id.play);
        if(playImageView != null)
        {
            playImageView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
        if(pauseImageView != null)
        {
            pauseImageView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextView = (TextView)findViewById(R.id.track_title);
        if(trackTitleTextView != null)
        {
            trackTitleTextView.setTextColor(toolbarIconColor);
        }
        TextView currentTimeTextView = (TextView)findViewById(R.id.time_current);
        if(currentTimeTextView != null)
        {
            currentTimeTextView.setTextColor(toolbarIconColor);
        }
        ImageView stopImageView = (ImageView)findViewById(R.id.stop);
        if(stopImageView != null)
        {
            stopImageView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid item, not a live stream, then
     * the ringtone and device test; each failure shows its own toast. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setAsSound(final int pos, final int soundType)
    {
        if(isExternalStorageMounted())
        {
            AudioItem item = null;
            if(playlist != null)
            {
                if(playlist.isValidIndex(pos))
                {
                    item = playlist.getItem(pos);
                }
                if(item == null)
                {
                    Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                else if(item.source.isStream())
                {
                    String typeName = soundTypeName(soundType);
                    Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                }
                else if(!isNonPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent setRingtone = new Intent(Shoutcastradio_1615205619_3b30436136.this,
                            SetRingtoneService.class);
                    setRingtone.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtone.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtone.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(setRingtone);
                }
            }
            else
            {
                Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String typeName = soundTypeName(soundType);
            Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The time view is found lazily, and nothing happens when the layout lacks it.
     */
    private void setTimeText(final String timeText)
    {
        if(currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null)
        {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Moves the list's index, then plays the adapter's item at that index in the service. Clearing
     * trackTitleView makes updateNowPlayingUi write the service's now-playing text, because it
     * only sets the title when that field is null. An unbound service is bound first, and the
     * connection callback refreshes the controls.
     */
    private void playTrackAt(final int index)
    {
        if(playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if(item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);

            startService(playIntent);

            trackTitleView = null;
            if(!serviceBound)
            {
                serviceBindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text is still saved and restored
     * with the instance state.
     */
    private void setTrackTitle(final String title)
    {
        statusText = title;
        if(trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(final int soundType)
    {
        int textId = 0;
        switch(soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                textId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                textId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                textId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(textId);
    }

    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    ///// PlaylistAdapter.ItemClickListener implementation.
    @Override
    public final void onTrackClicked(final int pos)
    {
        if(pos < 0)
        {
            return;
        }
        playTrackAt(pos);
        String eventName = getAnalyticsEventName();
        String titleName = getActivityTitleForAnalytics();
    }

    ///// PlaylistAdapter.ContextMenuListener implementation.
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu menu, final int index)
    {
        if(playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if(item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(canSetRingtone && isNonPhoneDevice())
            {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if(canSetNotificationSound)
            {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if(canSetAlarmSound)
            {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(canShare)
            {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615205619_3b30436136_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    ///// MivorioActivity implementation.

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names read from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Coming back from the write-settings screen, the stored request is replayed through the
     * storage permission check when the permission was granted and both values are still set. A
     * refusal clears them.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        switch(requestCode)
        {
            case REQUEST_WRITE_SETTINGS:
            {
                if(canWriteSettings())
                {
                    if(pendingPermissionType != -1 &&
                            pendingPermissionRequest != -1)
                    {
                        applySoundWithPermission(pendingPermissionType, pendingPermissionRequest);
                    }
                }
                else
                {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    ///// View.OnClickListener implementation.
    @Override
    public void onClick(final View view)
    {
        if(view != null)
        {
            final int viewId = view.getId();
            if(viewId == R.id.play)
            {
                if(audioService != null)
                {
                    // The service is handed this list before the play intent, so TRACK_INDEX, the
                    // current index or 0 without a list, refers to the same list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    final Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                    startService(playIntent);
                    String eventName = getAnalyticsEventName();
                    String titleName = getActivityTitleForAnalytics();
                }
            }
            else if(viewId == R.id.pause)
            {
                if(audioService != null)
                {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if(viewId == R.id.stop)
            {
                if(audioService != null)
                {
                    final Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if(viewId == R.id.prev)
            {
                if(isCurrentPlaylistActive())
                {
                    final Intent previousTrackIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(previousTrackIntent);
                }
                else if(playlist != null)
                {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Shoutcastradio_1615205619_3b30436136.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.next)
            {
                if(isCurrentPlaylistActive())
                {
                    final Intent nextTrackIntent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(nextTrackIntent);
                }
                else if(playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(Shoutcastradio_1615205619_3b30436136.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.indicator_shuffle)
            {
                // Toggles between SEQUENTIAL and SHUFFLE from the effective mode, so a mode saved
                // in preferences counts even before the list exists.
                final Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(viewId == R.id.indicator_repeat)
            {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF; a missing list or repeat mode
                // counts as OFF.
                final Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(repeatMode)
                {
                    case OFF:
                    {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK:
                    {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS:
                    {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id holds the track index set by onCreateTrackContextMenu; -1 and unknown groups go
     * to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final int position = item.getItemId();

        if(position == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch(item.getGroupId())
        {
            case 6:
            {
                // Track info.
                if(playlist != null)
                {
                    AudioItem trackInfo = playlist.getItem(position);
                    if(trackInfo != null)
                    {
                        gettingTrackInfoItem = trackInfo;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }

            case 1:
            {
                // Each sound option first needs the ability to write system settings; without it
                // the settings screen is requested, and the same index comes back through
                // onActivityResult.
                if(canSetRingtone)
                {
                    if(canWriteSettings())
                    {
                        applySoundWithPermission(REQUEST_SET_RINGTONE_WRITE_PERMISSION, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_SET_RINGTONE_WRITE_PERMISSION, position);
                    }
                }
                break;
            }

            case 2:
            {
                if(canSetNotificationSound)
                {
                    if(canWriteSettings())
                    {
                        applySoundWithPermission(REQUEST_SET_NOTIFICATION_SOUND_WRITE_PERMISSION, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_SOUND_WRITE_PERMISSION, position);
                    }
                }
                break;
            }

            case 3:
            {
                if(canSetAlarmSound)
                {
                    if(canWriteSettings())
                    {
                        applySoundWithPermission(REQUEST_SET_ALARM_SOUND_WRITE_PERMISSION, position);
                    }
                    else
                    {
                        requestWriteSettingsPermission(REQUEST_SET_ALARM_SOUND_WRITE_PERMISSION, position);
                    }
                }
                break;
            }

            case 4:
            {
                // share
                final boolean canShare = this.canShare;
                // The share text falls back to the station name when describeItem returns an empty
                // string.
                if(canShare)
                {
                    if(playlist != null)
                    {
                        final AudioItem shareItem = playlist.getItem(position);
                        if(shareItem != null)
                        {
                            String text = describeItem(shareItem);
                            if(text.length() == 0)
                            {
                                text = getString(R.string.listening_to,
                                        StationNames.getStationName(this, stationIndex));
                            }
                            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(sendIntent);
                        }
                        else
                        {
                            Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Shoutcastradio_1615205619_3b30436136.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            case 11:
            {
                // Cache download and play.
                if(playlist != null)
                {
                    // Only downloadable, non-stream items can be cached. The play intent is
                    // wrapped in a PendingIntent handed to the download, so the cache service can
                    // start playback of this index when the file is ready. A second PendingIntent
                    // lets the list be loaded again from its saved file.
                    final AudioItem taskItem = playlist.getItem(position);
                    if(taskItem != null && taskItem.isDownloadable() && !taskItem.source.isStream())
                    {
                        // Each PendingIntent gets its own request code from RequestCodes.next(),
                        // so the play and load intents stay distinct PendingIntents.
                        final int requestId = RequestCodes.next();
                        final Playlist queuePlaylist = playlist;
                        String title = taskItem.title;

                        final Intent playTask = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        playTask.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                        playTask.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                        if(queuePlaylist != null)
                        {
                            playTask.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", queuePlaylist.id);
                        }
                        playTask.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205619_3b30436136_PlaylistManager.getPrefix());

                        if(title != null && !title.isEmpty())
                        {
                            playTask.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }

                        final Intent loadQueue = Shoutcastradio_1615205619_3b30436136_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615205619_3b30436136_playlist.json");
                        playTask.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadQueue, 0));

                        PendingIntent playTaskPendingIntent = PendingIntent.getService(this, requestId, playTask, 0);
                        if(playTaskPendingIntent != null)
                        {
                            // With the cache service bound, the download is requested directly;
                            // otherwise the same request goes out as a DOWNLOAD intent carrying
                            // the autoplay PendingIntent.
                            if(audioCacheService != null)
                            {
                                audioCacheService.download(taskItem.uri, false, true, playTaskPendingIntent);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", taskItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playTaskPendingIntent);
                                startService(cacheIntent);
                            }
                            String eventName = getAnalyticsEventName();
                            String titleName = getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(Shoutcastradio_1615205619_3b30436136.this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case 12:
            {
                // Cache download.
                if(playlist != null)
                {
                    AudioItem taskItem = playlist.getItem(position);
                    if(taskItem != null && taskItem.isDownloadable() && !taskItem.source.isStream())
                    {
                        // Queues a plain download with no autoplay, directly or by intent
                        // depending on whether the cache service is bound.
                        if(audioCacheService != null)
                        {
                            audioCacheService.downloadIfMissing(taskItem.uri);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", taskItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);

                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }

            case 13:
            {
                // Cache stop download.
                if(playlist != null && audioCacheService != null)
                {
                    final AudioItem cancelItem = playlist.getItem(position);
                    if(cancelItem != null)
                    {
                        audioCacheService.cancelDownload(cancelItem.uri);
                    }
                }
                break;
            }

            case 19:
            {
                // Cache remove download.
                if(playlist != null)
                {
                    AudioItem removeItem = playlist.getItem(position);
                    if(removeItem != null)
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteDownload(removeItem.uri);
                        }
                        else
                        {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", removeItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }

            // Groups 14 and 15 both start playback of the chosen row.
            case 14:
            case 15:
            {
                //play
                playTrackAt(position);
                String eventName = getAnalyticsEventName();
                String titleName = getActivityTitleForAnalytics();
                break;
            }

            case 16:
            {
                // pause
                if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    final Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }

            case 17:
            {
                // stop
                if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    final Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }

            case 18:
            {
                // Download first in the queue, stopping playback if it is the current track.
                boolean queued = false;
                // For the current track the service is stopped before the downloaded size is reset
                // to 0; other tracks only get the reset, and only with a bound cache service. The
                // list is redrawn only when something was queued.
                if(audioService != null && playlist != null)
                {
                    final boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                    if(playlistMatches && playlist.isCurrentIndex(position))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if(audioCacheService != null)
                        {
                            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        }
                        queued = true;
                    }
                    else if(audioCacheService != null)
                    {
                        audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        queued = true;
                    }
                    if(queued)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            default:
            {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Sets up the controls and the list, restores saved state, reads the launch extras and then
     * either builds the playlist from resources or asks the playlist manager to load it. The theme
     * is applied at the end so the inflated controls get tinted.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205619_3b30436136_activity_title);

        // The music controls stub is replaced by the radio controls layout; when inflation yields
        // no view the stub is hidden.
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if(musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of NO_ID keeps the inflated layout's own id rather than the stub's.
            musicControlsStub.setInflatedId(View.NO_ID);

            final View controlsView = musicControlsStub.inflate();
            if(controlsView == null)
            {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        // The list uses a vertical LinearLayoutManager; restoreScrollPosition and
        // savePlaybackState rely on this layoutManager field.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfoDialog = false;

        if(stationIndex == -1)
        {
            stationIndex = StationNames.getTitleResId(this);
        }
        // Restores the dialog text, the status line and the refresh flags. A saved waiting item
        // means the progress dialog is coming back, which counts as showing track info for the
        // refresh age below.
        if(savedInstanceState != null)
        {
            showingTrackInfoDialog = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = showingTrackInfoDialog;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

            gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if(gettingTrackInfoItem != null)
            {
                showingTrackInfoDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        final Intent intent = getIntent();
        boolean resuming = false;
        if(intent != null)
        {
            autoPlayTrackIndex = intent.getIntExtra(AUTO_PLAY_TRACK, -1);
            resuming = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play is wanted only on a fresh start that did not come from the notification; a
        // restored instance or a notification resume keeps the current playback.
        autoPlayPending = savedInstanceState == null && !resuming;

        // When the manager is not already busy, an expandable list is loaded from its file and any
        // other list is built at once from the resource arrays.
        if(!Shoutcastradio_1615205619_3b30436136_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistIsExpandable = Playlist.isExpandable(this,  R.array.Shoutcastradio_1615205619_3b30436136_track_types, R.array.Shoutcastradio_1615205619_3b30436136_track_files);
            if(playlistIsExpandable)
            {
                needRefreshAction = true;
                // The maximum age is 0 ms while track info is showing, and otherwise
                // 1*24*60*60*1000 = 86,400,000 ms, one day.
                final long maxRefreshAge = (showingTrackInfo || showingTrackInfoDialog)
                        ? 0 * 24 * 60 * 60 * 1000
                        : 1 * 24 * 60 * 60 * 1000;
                loadPlaylist(maxRefreshAge);
            }
            else
            {
                final Playlist.PlaylistBuilder idBuilder = new Playlist.PlaylistBuilder(this);
                // The same id is used in expandPlaylist(). Playlists built either way carry one
                // identity, which isSameAs() may rely on.
                idBuilder.id = "Shoutcastradio_1615205619_3b30436136/radio_playlist_67";
                // The builder reads file, title, description and type arrays of matching order;
                // the list is shown right away, and refreshPlaylistView may start auto-play.
                final Playlist.PlaylistBuilder builder = idBuilder
                        .withResources(this, R.array.Shoutcastradio_1615205619_3b30436136_track_files, R.array.Shoutcastradio_1615205619_3b30436136_track_titles, R.array.Shoutcastradio_1615205619_3b30436136_track_descriptions, R.array.Shoutcastradio_1615205619_3b30436136_track_types);

                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaybackOrder();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = this.getClass().getName();

                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // While the manager is still loading or expanding, the flags are set only for a fresh
            // start, because a restored instance already read them from the Bundle; an active
            // expansion shows the spinner.
            if(savedInstanceState == null)
            {
                playlistIsExpandable = Playlist.isExpandable(this,  R.array.Shoutcastradio_1615205619_3b30436136_track_types, R.array.Shoutcastradio_1615205619_3b30436136_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if(Shoutcastradio_1615205619_3b30436136_PlaylistManager.isExpanding(this))
            {
                startRefreshAction();
            }
        }

        // Volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
        {
            lastRotation = display.getRotation();
        }

        applyToolbarTheme(-1);
    }

    /**
     * Builds the two dialogs once per id. The info dialog's OK and cancel both clear
     * showingTrackInfo; the progress dialog's cancel stops the running fetch and forgets the
     * waiting item.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        switch(id)
        {
            case DIALOG_TRACK_INFO:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                Dialog dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(final DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                return dlg;
            }

            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        // Only a running fetch is cancelled and removed; cancelling before any
                        // task exists leaves the state alone.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return dlg;
            }

            default:
            {
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Runs before each showing. For the info dialog, each section (artist, album, year, stream
     * status, description) shows only when its text is non-empty. For the progress dialog it
     * starts the fetch that matches the waiting item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch(id)
        {
            case DIALOG_TRACK_INFO:
            {
                if(showingTrackInfo)
                {
                    if(trackInfoView != null)
                    {
                        TextView titleTextView;
                        titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if(titleTextView != null)
                        {
                            String title = "";
                            // A null or empty title shows the track_has_no_title text instead.
                            if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                            {
                                title = trackInfoTitle;
                            }
                            else
                            {
                                title = getString(R.string.track_has_no_title);
                            }
                            titleTextView.setText(title);
                        }

                        final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                        {
                            if(artistHeadingView != null)
                            {
                                artistHeadingView.setVisibility(View.VISIBLE);
                            }
                            if(artistLineView != null)
                            {
                                artistLineView.setVisibility(View.VISIBLE);
                            }
                            if(artistTextView != null)
                            {
                                artistTextView.setText(trackInfoArtist);
                                artistTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(artistHeadingView != null)
                            {
                                artistHeadingView.setVisibility(View.GONE);
                            }
                            if(artistLineView != null)
                            {
                                artistLineView.setVisibility(View.GONE);
                            }
                            if(artistTextView != null)
                            {
                                artistTextView.setVisibility(View.GONE);
                            }
                        }

                        final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                        {
                            if(albumHeadingView != null)
                            {
                                albumHeadingView.setVisibility(View.VISIBLE);
                            }
                            if(albumLineView != null)
                            {
                                albumLineView.setVisibility(View.VISIBLE);
                            }
                            if(albumTextView != null)
                            {
                                albumTextView.setText(trackInfoAlbum);
                                albumTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(albumHeadingView != null)
                            {
                                albumHeadingView.setVisibility(View.GONE);
                            }
                            if(albumLineView != null)
                            {
                                albumLineView.setVisibility(View.GONE);
                            }
                            if(albumTextView != null)
                            {
                                albumTextView.setVisibility(View.GONE);
                            }
                        }

                        final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if(trackInfoYear != null && trackInfoYear.length() > 0)
                        {
                            if(yearHeadingView != null)
                            {
                                yearHeadingView.setVisibility(View.VISIBLE);
                            }
                            if(yearLineView != null)
                            {
                                yearLineView.setVisibility(View.VISIBLE);
                            }
                            if(yearTextView != null)
                            {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(yearHeadingView != null)
                            {
                                yearHeadingView.setVisibility(View.GONE);
                            }
                            if(yearLineView != null)
                            {
                                yearLineView.setVisibility(View.GONE);
                            }
                            if(yearTextView != null)
                            {
                                yearTextView.setVisibility(View.GONE);
                            }
                        }

                        final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        final TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                        {
                            if(shoutcastHeadingView != null)
                            {
                                shoutcastHeadingView.setVisibility(View.VISIBLE);
                            }
                            if(shoutcastLineView != null)
                            {
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            }
                            if(shoutcastTextView != null)
                            {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if(shoutcastHeadingView != null)
                            {
                                shoutcastHeadingView.setVisibility(View.GONE);
                            }
                            if(shoutcastLineView != null)
                            {
                                shoutcastLineView.setVisibility(View.GONE);
                            }
                            if(shoutcastTextView != null)
                            {
                                shoutcastTextView.setVisibility(View.GONE);
                            }
                        }

                        final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                        {
                            if(descriptionHeadingView != null)
                            {
                                descriptionHeadingView.setVisibility(View.VISIBLE);
                            }
                            if(descriptionLineView != null)
                            {
                                descriptionLineView.setVisibility(View.VISIBLE);
                            }
                            if(descriptionTextView != null)
                            {
                                descriptionTextView.setText(trackInfoDescription);
                                descriptionTextView.setVisibility(View.VISIBLE);

                                // The scroll is posted so it runs after the new description is in
                                // place, restoring the position saved in onSaveInstanceState, or 0
                                // after showTrackInfo.
                                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if(scrollView != null)
                                {
                                    scrollView.post(new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            if(descriptionHeadingView != null)
                            {
                                descriptionHeadingView.setVisibility(View.GONE);
                            }
                            if(descriptionLineView != null)
                            {
                                descriptionLineView.setVisibility(View.GONE);
                            }
                            if(descriptionTextView != null)
                            {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }

            case DIALOG_GETTING_TRACK_INFO:
            {
                // Streams fetch stream info unless the uri equals lastBadHtml, in which case the
                // dialog opens with empty info. Assets and remote files load their details through
                // their own task. No waiting item just closes the progress dialog.
                final AudioItem selectedItem = gettingTrackInfoItem;
                if(selectedItem != null)
                {
                    if(selectedItem.source.isStream())
                    {
                        if(isNewBadHtml(selectedItem.uri))
                        {
                            gettingTrackInfoItem = selectedItem;
                            StreamInfoListener listener = new StreamInfoListener()
                            {
                                @Override
                                public final void onStreamInfoAvailable(final String mediaUrl, final StreamInfo streamInfo)
                                {
                                    // The result is used only if this item is still the waiting
                                    // one and the reported url is the item's uri, so a late answer
                                    // for another stream is dropped.
                                    if(selectedItem != null && gettingTrackInfoItem != null && selectedItem.isSameAs(gettingTrackInfoItem))
                                    {
                                        if(mediaUrl.equals(selectedItem.uri))
                                        {
                                            showTrackInfo(selectedItem, streamInfo);
                                        }
                                    }
                                }

                                @Override
                                public final boolean isConnectionOkay()
                                {
                                    return true;
                                }

                                @Override
                                public final void onTrackInfoError(final String errorMessage)
                                {
                                    showTrackInfo(selectedItem, StreamInfo.empty());
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{selectedItem.uri});
                        }
                        else
                        {
                            showTrackInfo(selectedItem, StreamInfo.empty());
                        }
                    }
                    else
                    {
                        gettingTrackInfoItem = selectedItem;
                        DataLoadListener loadedListener = new DataLoadListener()
                        {
                            @Override
                            public final void onDataLoaded(final boolean result)
                            {
                                if(selectedItem != null && gettingTrackInfoItem != null && selectedItem.isSameAs(gettingTrackInfoItem))
                                {
                                    showTrackInfo(selectedItem, StreamInfo.empty());
                                }
                            }

                            @Override
                            public final boolean isConnectionOkay()
                            {
                                return true;
                            }

                            @Override
                            public final void onTrackInfoError(final String errorMessage)
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                trackInfoTitle = selectedItem.title;
                                trackInfoArtist = "";
                                trackInfoAlbum = "";
                                trackInfoYear = "";
                                trackInfoDescription = selectedItem.description;

                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        };
                        // Asset files are opened through the AssetManager; the playlist folder,
                        // when set, is prefixed. Example: folder "audio" and uri "a.mp3" open
                        // "audio/a.mp3".
                        if(selectedItem.isAsset())
                        {
                            AssetInfoTask task = new AssetInfoTask(loadedListener);
                            trackInfoTask = task;
                            try
                            {
                                String uri = selectedItem.uri;
                                String folder = playlist.folder;
                                if(folder != null && !"".equals(folder))
                                {
                                    uri = folder + "/" + uri;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;

                                if(mainHandler != null)
                                {
                                    mainHandler.post(new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = selectedItem.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = selectedItem.description;

                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            RemoteTrackInfoTask task = new RemoteTrackInfoTask(loadedListener);
                            trackInfoTask = task;
                            task.execute(new String[]{selectedItem.uri});
                        }
                    }
                }
                else
                {
                    if(mainHandler != null)
                    {
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }

            default:
            {
            }
        }
    }

    /**
     * Saves the waiting item only when there is one, the dialog contents, the refresh flags and
     * the status line. The description scroll is read only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if(gettingTrackInfoItem != null)
        {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO, gettingTrackInfoItem);
        }
        savedInstanceState.putString(LAST_BAD_7_HTML, lastBadHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if(showingTrackInfo)
        {
            if(trackInfoView != null)
            {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if(scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        savedInstanceState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Inflates the radio options menu, then keeps or removes the share and refresh items by their
     * flags. A refresh requested before the menu existed starts its spinner here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if(shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if(item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady)
            {
                startRefreshAction();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Handles the options menu; items not marked handled go on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;

        switch(item.getItemId())
        {
            case R.id.goto_current_track:
            {
                Toast.makeText(this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh:
            {
                // The scroll position and current track are saved before the list is rebuilt from
                // resources.
                savePlaybackState();
                expandPlaylist();
                String eventName = getAnalyticsEventName();
                String titleName = getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all:
            {
                if(playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                if(playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if(playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.share:
            {
                String text = "";
                // With an active service the text is the now-playing title, unless empty or
                // no_track, followed by the uri of a remote item. Otherwise the list's current
                // item is described. The station name is the last fallback.
                if(audioService != null && audioService.isActive())
                {
                    final String title = audioService.getNowPlayingText();
                    if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if(currentItem != null && currentItem.isRemote())
                    {
                        if(text.length() > 0)
                        {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                }
                else if(playlist != null && playlist.getCurrentIndex() != -1)
                {
                    text = describeItem(playlist.getCurrentItem());
                }
                if(text.length() == 0)
                {
                    text = getString(R.string.listening_to,
                            StationNames.getStationName(this, stationIndex));
                }
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                // handled stays false for the two shuffle items, so they are also passed to
                // super.onOptionsItemSelected.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            case R.id.stop:
            {
                if(audioService != null)
                {
                    final Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the scroll position and playback state each time the screen leaves the foreground.
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For an expandable list, the manager's saved status decides the refresh: EXPANDED
        // rebuilds the list, SAVED reloads the file with a one-day maximum age, 24*60*60*1000 =
        // 86,400,000 ms, and any other status does nothing.
        if(playlistIsExpandable)
        {
            AdManager.reset();

            final PlaylistStatus playlistManagerStatus = Shoutcastradio_1615205619_3b30436136_PlaylistManager.readStatus(this);
            if(playlistManagerStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if(playlistManagerStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Binds the audio service unless a bind is already done or pending, binds the cache service,
     * registers the three receivers once each, and then syncs the controls with the service if it
     * is already known.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            final Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                    null, this, AudioService.class);
            // The START action and player type go with the bind request; BIND_AUTO_CREATE creates
            // the service if it is not running.
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        if(audioServiceReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(setRingtoneReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlayingUi();
    }

    /**
     * Saves the list file unless the manager is already saving or expanding, cancels cache
     * reconciliation, unbinds and unregisters what is held, and drops cached views and the
     * spinner. onStart redoes all of this.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if(playlistIsExpandable && !Shoutcastradio_1615205619_3b30436136_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylistFile();
        }

        if(cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if(serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if(cacheServiceBound)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if(audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;

        seekBar = null;
        stopRefreshAction();
    }

    /**
     * A color of -1 leaves the controls background unchanged; the icon color is always passed on
     * to applyToolbarTheme.
     */
    @Override
    protected void onToolbarSwatchReady(final int actionBarColor, final int iconColor)
    {
        if(actionBarColor != -1)
        {
            toolbarColor = actionBarColor;

            final LinearLayout playerContainer = (LinearLayout) findViewById(R.id.music_controls);
            if(playerContainer != null)
            {
                playerContainer.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(iconColor);
    }

    /**
     * The fetch is cancelled and the waiting item dropped before the activity goes, so a late
     * result finds nothing waiting; blinking is stopped after super.onDestroy().
     */
    @Override
    public void onDestroy()
    {
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
        if (blinkRunnable != null) blinkRunnable.stop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same layout used in onCreate.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * The request code chooses the sound type, and the track index comes from
     * pendingPermissionRequest. An empty result array, which a cancelled request gives, or a
     * denial sets nothing. Both pending values are cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch(requestCode) {
            case REQUEST_SET_RINGTONE_WRITE_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case REQUEST_SET_NOTIFICATION_SOUND_WRITE_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case REQUEST_SET_ALARM_SOUND_WRITE_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    private SharedPreferences getAudioPreferences()
    {
        // Private preference file shared by the shuffle and repeat settings.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackOrder()
    {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        // A stored name must match a ShuffleMode constant exactly, or valueOf throws.
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if(shuffleMode == null)
        {
            if(playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if(audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Scrolls to the first row index saved by savePlaybackState, or to the top when none was
     * saved.
     */
    private void restoreScrollPosition()
    {
        int listIndex = 0;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if(preferences != null)
        {
            listIndex = preferences.getInt("listIndex", 0);
            if(layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible, and for an existing
     * list its playback state name and current index. The list's playbackState must be non-null
     * for name().
     */
    private void savePlaybackState()
    {
        if(layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(listIndex == -1)
            {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if(preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null)
                {
                    editor.putInt("listIndex", listIndex);
                    if(playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Registers an empty playlist with this screen's id and modes as the manager's current list,
     * then sends the resource array ids so the manager can fill and save it. The spinner runs
     * until the PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist()
    {
        final Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615205619_3b30436136_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615205619_3b30436136/radio_playlist_67";

        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();

        Shoutcastradio_1615205619_3b30436136_PlaylistManager.setCurrentPlaylist(builder.build());

        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205619_3b30436136_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205619_3b30436136_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205619_3b30436136_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205619_3b30436136_track_types);

        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205619_3b30436136_playlist.json");
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        startRefreshAction();
    }

    /**
     * Creates the adapter on first use or gives the existing one the current list, restores the
     * scroll, then resolves auto-play when the service is bound.
     */
    private void refreshPlaylistView()
    {
        if(recyclerView == null)
        {
            return;
        }

        if(recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205619_3b30436136));
        }
        else
        {
            final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if(playlist != null && audioService != null)
        {
            if(autoPlayTrackIndex >= 0)
            {
                boolean playlistsMatch =  playlist.isSameAs(audioService.getPlaylist());

                // The && binds tighter than ||: play when the service is stopped, or when it is
                // paused on a different list. Example: paused on this list, nothing starts.
                if(audioService.isStopped() || audioService.isPaused() && !playlistsMatch)
                {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else if(autoPlayPending)
            {
                boolean playlistsMatch =  playlist.isSameAs(audioService.getPlaylist());

                if(audioService.isStopped() || audioService.isPaused() && !playlistsMatch)
                {
                    playTrackAt(0);
                }
            }
            else
            {
                // No auto-play request is pending, so there is no flag to clear.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * The manager saves whatever list is current when the SAVE intent runs, so this screen's list
     * is registered first.
     */
    private void savePlaylistFile()
    {
        final Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615205619_3b30436136_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205619_3b30436136_playlist.json");

        Shoutcastradio_1615205619_3b30436136_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * True only when both the service and the list exist and the service's list has the same
     * identity as this one.
     */
    private boolean isCurrentPlaylistActive()
    {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The system write-settings check exists from Android M on; older versions grant it with the
     * install, so the method returns true there.
     */
    private boolean canWriteSettings()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns true when no TelephonyManager is available or when its phone type is anything other
     * than PHONE_TYPE_NONE; the context menu and setAsSound decide on this result.
     */
    private boolean isNonPhoneDevice()
    {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return isMounted;
    }

    /**
     * Without a refresh menu item the request is only recorded, and onCreateOptionsMenu starts the
     * spinner once the item exists.
     */
    private void startRefreshAction()
    {
        startProgressWhenReady = true;
        if(refreshMenuItem != null)
        {
            startProgressWhenReady = false;
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    /**
     * The pending flag is cleared even when there is no menu item, so a later menu does not start
     * a spinner that is no longer wanted.
     */
    private void stopRefreshAction()
    {
        if(refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Syncs the controls with the service, but only while this list is the service's. The title is
     * rewritten only when trackTitleView is null; an inactive service shows 0:00. The buttons
     * follow isPlaying().
     */
    private void updateNowPlayingUi()
    {
        if(audioService == null || !isCurrentPlaylistActive())
        {
            return;
        }
        if(audioService.isActive())
        {
            if(trackTitleView == null)
            {
                String title = audioService.getNowPlayingText();
                setTrackTitle(title);
            }
            int trackTimeMillisec = audioService.getPosition();
            String timeText;
            if(trackTimeMillisec != -1)
            {
                timeText = TimeFormatter.format(trackTimeMillisec);
            }
            else
            {
                timeText = "0:00";
            }
            setTimeText(timeText);
            if(audioService.isPlaying() && currentTimeView != null)
            {
                // Pending progress callbacks are removed before posting, so repeated calls keep a
                // single one-second update chain instead of starting several.
                currentTimeView.removeCallbacks(progressRunnable);
                currentTimeView.postDelayed(progressRunnable, 1000);
            }
        }
        else
        {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask()
    {
        trackInfoTask = null;
    }

    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    void clearPendingItem()
    {
        gettingTrackInfoItem = null;
    }
}
