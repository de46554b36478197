/*
 * Drives a radio station list screen: it shows the station's tracks in a RecyclerView, runs the
 * play, pause and stop buttons, and offers per-track context actions such as track info, sharing,
 * sound settings and cache downloads. The playlist is either built at once from resource arrays in
 * onCreate or comes from a separate playlist manager service, whose load and expand replies arrive
 * as local broadcasts handled by PlaylistManagerReceiver. onStart binds the audio and cache
 * services and registers three receivers, and onStop unbinds and unregisters them, so the
 * connections and receivers exist only between those two calls. Playback commands go to the audio
 * service as started intents, and its state broadcasts flow back through AudioServiceReceiver into
 * the buttons, title, time text and list. Auto-play from the launching intent needs both the
 * playlist and the service connection, so it runs from whichever of the two arrives last.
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
* Radio activity.  This is the screen a user sees when they select a radio station list.
*/
public class Shoutcastradio_1615204892_9e26056b18 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    // Ringtone request codes
    private static final int REQUEST_RINGTONE = 1;
    /**
     * REQUEST_RINGTONE, REQUEST_NOTIFICATION and REQUEST_ALARM double as the storage permission
     * request code, so onRequestPermissionsResult can tell from the code alone which kind of sound
     * to set; they must stay distinct from each other and from REQUEST_WRITE_SETTINGS.
     */
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    /**
     * Passed to startActivityForResult for the system write-settings screen; onActivityResult acts
     * only on this code before resuming a pending sound request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    // Dialog IDs
    private static final int DIALOG_SHOW_TRACK_INFO_ID = 2;
    /**
     * Both IDs go through the managed dialog calls showDialog, onCreateDialog, onPrepareDialog and
     * removeDialog; the progress dialog with DIALOG_GETTING_TRACK_INFO_ID is shown first, and the
     * fetch its preparation starts later swaps it for DIALOG_SHOW_TRACK_INFO_ID.
     */
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
    // Player type passed to the audio service
    private static final int AUDIO_PLAYER_TYPE = 3;
    // One minute in milliseconds
    private static final long ONE_MINUTE_MILLISECS = 60L * 1000L;
    // One day in milliseconds
    private static final long ONE_DAY_MILLISECS = 24L * 60L * ONE_MINUTE_MILLISECS;
    // Context menu group IDs (to designate type of context menu command)
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    /**
     * The group ID tells onContextItemSelected which command was picked, while the menu item ID
     * carries the track's playlist position; onCreateTrackContextMenu builds its entries this way.
     */
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    /**
     * The download, cancel, play, pause, stop, reset and delete groups are all answered in
     * onContextItemSelected, mostly through the cache service when it is bound and through a
     * started service intent when it is not.
     */
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_CACHED = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_STOP_AND_RESET = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE_FROM_CACHE = 19;
    // Saved instance state keys
    private static final String SHOWING_TRACKINFO_TAG = "ShowingTrackInfo";
    /**
     * These tags are written in onSaveInstanceState, the pending item and scroll offset only
     * conditionally, and read back in onCreate; the track info strings are saved even when no
     * dialog is open.
     */
    private static final String LAST_BAD7_HTML_TAG = "LastBad7Html";
    private static final String GETTING_TRACKINFO_TAG = "GettingTrackInfo";
    private static final String TRACKINFO_TITLE_TAG = "TrackInfoTitle";
    private static final String TRACKINFO_ALBUM_TAG = "TrackInfoAlbum";
    private static final String TRACKINFO_ARTIST_TAG = "TrackInfoArtist";
    private static final String TRACKINFO_YEAR_TAG = "TrackInfoYear";
    private static final String TRACKINFO_SHOUTCAST_TAG = "TrackInfoShoutcast";
    private static final String TRACKINFO_DESCRIPTION_TAG = "TrackInfoDescription";
    private static final String TRACKINFO_SCROLLY_TAG = "TrackInfoScrollY";
    private static final String STATUS_TEXT_TAG = "StatusText";
    /**
     * START_REFRESH_TAG holds refreshAnimating, the flag that an animation request arrived before
     * the options menu existed.
     */
    private static final String START_REFRESH_TAG = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_TAG = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_TAG = "PlaylistIsExpandable";
    // Intent extras for this activity
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    /**
     * A launch from a notification, or any launch with saved state, leaves autoPlayOnStart false
     * so playback isn't started again on reopening.
     */
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    // Playlist manager actions, extras and broadcasts
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615204892_9e26056b18_playlist.json";
    /**
     * Folder given to every playlist built here; onPrepareDialog prefixes asset track paths with
     * the playlist's folder when it opens an asset file.
     */
    private static final String PLAYLIST_FOLDER = "Shoutcastradio_1615204892_9e26056b18/radio_playlist_65";
    /**
     * These actions go to the playlist manager service as started intents; the replies come back
     * as the BROADCAST_PLAYLIST_ values below, which PlaylistManagerReceiver hears only while
     * registered between onStart and onStop.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.action.SAVE";
    private static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    /**
     * On LOADED and EXPANDED the receiver takes the playlist from the manager's getLoadedPlaylist;
     * NOT_LOADED makes it expand instead, and ERROR carries a PlaylistStatus name in its STATUS
     * extra.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204892_9e26056b18.PlaylistManager.broadcast.ERROR";
    // Audio service extras and broadcasts
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app303886.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE";
    /**
     * The audio service broadcasts that AudioServiceReceiver filters for; any of them received
     * while the service plays another playlist is dropped.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.broadcast.ERROR";
    private static final String EXTRA_SEEK_POSITION = "com.mivorio.dev315366.app303886.extra.SEEK_POSITION";
    // Audio cache service actions and extras
    private static final String ACTION_CACHE_DOWNLOAD = "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD";
    private static final String ACTION_CACHE_DELETE = "com.mivorio.dev315366.app303886.AudioCache.action.DELETE";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev315366.app303886.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev315366.app303886.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT";
    // Set ringtone service broadcasts
    private static final String ACTION_RINGTONE_SET = "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_RINGTONE_ERROR = "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR";

    // Ad frequency control
    private static boolean firstRun = true;
    // Checking parent status
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    // Toolbar color for the music controls background
    private int toolbarColor;
    // Status message to display instead of "No Track"
    private String statusText;
    // Music service
    private AudioService audioService;
    // Displaying and reacting to service state
    private AudioServiceReceiver audioReceiver;
    // Playback caching support
    private boolean cacheServiceBound;
    /**
     * Set in cacheServiceConnection and checked for null before each direct call; actions on an
     * unbound cache fall back to started ACTION_CACHE_ intents.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Fetched in onCreate, before onStart registers and onStop unregisters the three receivers
     * through it.
     */
    private LocalBroadcastManager localBroadcastManager;
    // Keep cached tracks in sync with the playlist
    private CacheSyncTask cacheTask;
    // Track info dialog
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog; saved from the live ScrollView in
     * onSaveInstanceState, applied after layout in onPrepareDialog, and reset to 0 whenever fresh
     * info is shown.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the dialog's model: they are filled by setTrackInfo or the audio
     * info callback and read only in onPrepareDialog, so they outlive the dialog's views across
     * rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; set before the progress dialog opens, parcelled in
     * onSaveInstanceState while non-null, and cleared when a fetch finishes, fails or is
     * cancelled.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    TrackInfoTask pendingTask;
    /**
     * Read by isNewTrackSource; a stream whose URI equals this value gets an empty StreamInfo
     * instead of a status fetch. It is saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    // Results of playlist expansion
    private boolean playlistExpandable;
    // Auto-play from intent
    private boolean autoPlayOnStart;
    // Track state during rotation
    private boolean isRetaining;
    // Track list
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    // Menu items
    private MenuItem refreshMenuItem;
    /**
     * True when startRefreshAnimation ran before refreshMenuItem existed; onCreateOptionsMenu then
     * starts the animation once the item is found.
     */
    private boolean refreshAnimating;
    /**
     * Decides whether the options menu keeps the refresh item; onCreate sets it from whether the
     * playlist can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; its OK and cancel handlers clear
     * it, and it is saved so the info can be shown again after rotation.
     */
    boolean showingTrackInfo;
    // Playlist we're playing (if this Activity creates it)
    private Playlist playlist;
    /**
     * Cleared on cache service disconnect.
     */
    private CacheListener cacheListener;
    // Progress bar
    private SeekBar seekBar;
    // Text views for the time and the track title
    private TextView timeCurrentView;
    private TextView trackTitleView;
    // Play/pause/stop buttons
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    // Station name used when sharing with no track text
    int stationNameId = -1;
    /**
     * -1 in both means no request is pending; they carry a sound request across the write-settings
     * screen and the runtime permission prompt, and the handlers for each outcome reset them to
     * -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingRingtoneTrack = -1;
    /**
     * Reloaded from preferences on every onStart.
     */
    private PlaybackSource playbackSource = PlaybackSource.STREAM;
    /**
     * One Toast is reused so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;
    // Theme colors for the controls
    private int currentTextColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true from onServiceConnected until onServiceDisconnected or the unbind in
     * onStop; serviceBindRequested stops onStart and playTrack from binding a second time while a
     * connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    // Context menu options
    private boolean ringtoneAllowed = false;
    /**
     * These flags gate both the context menu entries and their handlers in onContextItemSelected,
     * so an entry does nothing once its flag is false.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    // Whether the time display is currently visible while blinking
    private boolean timeVisible = false;
    // Handler for main thread
    private final Handler handler = new Handler();
    // Keep track of screen orientation
    private int rotation = -1;
    // Track to start playing once the service is connected
    private int autoPlayTrack = -1;
    /**
     * On connection the service instance is stored, the controls are refreshed, and our playlist
     * is reconciled with the service's before any pending auto-play runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder whose serviceRef holds the service; later uses
            // check audioService for null because get() can return null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Update play/pause buttons and progress
            updateProgress();
            // If we're paused, start blinking the timer
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // Without a playlist yet, for example while the manager is still loading, nothing is
            // handed over here; PlaylistManagerReceiver does the handover when the playlist
            // arrives.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // The service has a playlist loaded.  If it is the same
                    // as ours, use the service's instance.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service does not have a playlist loaded yet
                    audioService.setPlaylist(playlist);
                    audioService.playerType = AUDIO_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the intent wins over plain auto-play. Both flags are
                // cleared so the request fires only once.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Both flags are cleared even when canAutoPlay is false, and the return skips the
                // plain auto-play branch, so a later reconnect never starts playback from a stale
                // request.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                    return;
                }
                if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy
            // nulls it.
            serviceBound = false;
        }
    };
    /**
     * Runs when the cache service binds; cacheServiceBound turns true only here, and onStop checks
     * it before unbinding.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // The shared cache file is chosen first, then this activity's own cache file is merged
            // in.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615204892_9e26056b18_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheListener = null;
        }
    };
    // Toggles the time display while paused
    private Blinker blinkTimer = new Blinker(new Runnable() {
        @Override
        public final void run() {
            // Each tick applies timeVisible and then flips it, so with the starting false the
            // first tick hides the time and the next shows it; stopBlinking forces it back to
            // visible.
            if (timeCurrentView != null) {
                if (timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });
    // Update progress bar.  This runs on the UI thread.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // The updater reposts itself every 1000 ms only while the service reports playing, so
            // the chain ends by itself on pause or stop. A position of -1 means none is known and
            // shows "0:00", while the seek bar receives the -1 as given. With a seek bar the chain
            // runs on it, otherwise on the time view.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Keep the progress bar updating once per second
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // No seek bar - only display time
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
    * Get the text to share for an item.
    *
    * @param item AudioItem to format text for.
    * @return String containing the text.
    */
    private String getNowPlayingText(AudioItem item) {
        // Builds "title (details)" where details joins album, artist and year with ", " and skips
        // empty parts; remote items also get their URI after a space, and an item with no title
        // yields just its URI. The text always goes through R.string.listening_to, even when it is
        // empty.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean albumPresent = (album != null && album.length() > 0);
                boolean artistPresent = (artist != null && artist.length() > 0);
                boolean yearPresent = (year != null && year.length() > 0);
                // Examples: title "Song", artist "Band", year "1999" and no album give "Song
                // (Band, 1999)"; only a year gives "Song (1999)"; album and year give "Song
                // (Album, 1999)". With no details the title stays bare.
                if (albumPresent || artistPresent || yearPresent) {
                    String details = title + " (";
                    if (albumPresent) {
                        details += album;
                        if (artistPresent) {
                            details += ", " + artist;
                        }
                        if (yearPresent) {
                            details += ", " + year;
                        }
                    } else if (!artistPresent) {
                        if (yearPresent) {
                            details += year;
                        }
                    } else {
                        details += artist;
                        if (yearPresent) {
                            details += ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty on this path, so a remote item always reads as title, a
                // space and the URI.
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
    * Set a track as ringtone, asking for storage permission first if needed.
    *
    * @param ringtoneType Request code for the kind of sound.
    * @param trackIndex Index within the playlist of the track to use.
    */
    private void requestSetRingtone(int ringtoneType, int trackIndex) {
        // The request is stashed first because both the rationale dialog and the permission prompt
        // finish asynchronously; when permission is already granted the sound is set at once and
        // the stash cleared.
        pendingRingtoneType = ringtoneType;
        pendingRingtoneTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the prompt follows only a positive answer; negative, other
            // buttons and cancel all drop the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show permission rationale dialog
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRingtoneType = -1;
                                        pendingRingtoneTrack = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request the needed permission
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1615204892_9e26056b18.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        return;
                                    default:
                                        // Clear the pending status
                                        pendingRingtoneType = -1;
                                        pendingRingtoneTrack = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Clear the pending status
                                pendingRingtoneType = -1;
                                pendingRingtoneTrack = -1;
                            }
                        });
                return;
            }
            // Request the needed permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ringtoneType);
            return;
        }
        // Codes 1, 2 and 3 map to the ringtone, notification and alarm types; any other code sets
        // nothing but still clears the stash.
        switch (ringtoneType) {
            case REQUEST_RINGTONE:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingRingtoneTrack = -1;
    }

    private void startPlaylistLoad(long maxAge) {
        // Asks the manager to load the saved playlist file, passing maxAge in the
        // MAX_AGE_MILLISECS extra; callers here pass 0 or ONE_DAY_MILLISECS, which is 24 × 60 ×
        // 60,000 = 86,400,000 ms. The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which
        // makes the receiver expand the playlist instead.
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD,
                null, this, Shoutcastradio_1615204892_9e26056b18_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
    * Show the track info dialog for an item, with stream details if available.
    */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo info) {
        // The pending fields are cleared at once, on whatever thread the info callback uses, while
        // the dialog work is posted to handler, which was created with the activity on the main
        // thread.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the progress dialog, so a later showDialog rebuilds it
                    // and runs onPrepareDialog again, starting a new fetch.
                    removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    setTrackInfo(item, info);
                    // Scroll to the top
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO_ID);
                    isNewTrackSource(item.uri);
                }
            });
        }
    }

    // For the pieces: each does one step of showTrackInfoDialog above, under the name they use.
    static void clearInfoTask(final Shoutcastradio_1615204892_9e26056b18 page) {
        // Clears only the reference on the given activity; the task itself isn't cancelled.
        page.pendingTask = null;
    }

    /**
     * Clears the given activity's pending item, which also keeps it out of the next saved state.
     */
    static void clearPendingItem(final Shoutcastradio_1615204892_9e26056b18 page) {
        page.pendingItem = null;
    }

    /**
     * Sets the given activity's dialog scroll offset back to the top for the next onPrepareDialog.
     */
    static void resetTrackInfoScroll(final Shoutcastradio_1615204892_9e26056b18 page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * The mode is applied to both our playlist and the service's playlist, which may be different
     * objects, then stored under PLAYLIST_MODE so getPlaylistMode returns it for later loads;
     * commit writes synchronously. A null or empty message, as from the options menu, shows no
     * toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through setRepeatMode rather than a field write, and the mode is
     * stored under REPEAT_MODE. Playlists delivered later through PlaylistManagerReceiver are set
     * to OFF there regardless of this value.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Fill in the track info dialog fields for an item
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // With real stream info the title becomes the item title, a blank line and the stream's
        // song title, or the item title alone when the song title is empty; the status text lists
        // online state, current and unique listeners, peak, maximum and bitrate on separate lines.
        // StreamInfo.empty() is compared by reference. Artist, album and year are blanked, so
        // onPrepareDialog hides those rows.
        String shoutcastText;
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // A non-zero status picks the online string, zero the offline one.
            shoutcastText = getString(info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator
                    + getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator
                    + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
    * Show a dialog with the specified message and positive/negative buttons.
    */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener,
                                      DialogInterface.OnCancelListener onCancelListener) {
        // The same listener serves both buttons, so callers tell them apart by the which argument;
        // dismissing without a button reaches only the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
    * Update visibility of play/pause buttons.
    *
    * @param playing boolean true if the buttons are showing the playing state.
    */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when the caller says playing and the service is playing this
        // playlist; otherwise play is shown, so when both buttons exist exactly one is visible.
        // The views are looked up lazily and skipped if the layout lacks them.
        boolean forPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (forPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (forPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    // Check whether a cached file exists for the given cache path
    private boolean isCachedFilePresent(String path) {
        // Resolves the cache path through the cache service and checks that the file exists; false
        // when the service is unbound or the path is null or empty. CacheSyncTask calls it from
        // its background thread.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
    * Compare a source String with the last stored value.
    *
    * @param source String containing the track path.
    * @return boolean true if the source is not null and differs from the stored value.
    */
    private boolean isNewTrackSource(String source) {
        // A null source is never new, and with lastBadHtml null any non-null source counts as new.
        // onPrepareDialog uses this to skip the stream status fetch for the URI stored in
        // lastBadHtml.
        return source != null && !source.equals(lastBadHtml);
    }

    /**
    * Ask the user for permission to write system settings.  The ringtone type and
    * track are stashed so the request can be resumed from onActivityResult.
    */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        // The positive button opens the system write-settings screen for this package with
        // REQUEST_WRITE_SETTINGS, and onActivityResult resumes the stashed request through
        // requestSetRingtone; every other outcome clears the stash.
        pendingRingtoneType = ringtoneType;
        pendingRingtoneTrack = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingRingtoneTrack = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                Shoutcastradio_1615204892_9e26056b18.this.startActivityForResult(intent,
                                        REQUEST_WRITE_SETTINGS);
                                return;
                            }
                            default:
                                // Clear the pending status
                                pendingRingtoneType = -1;
                                pendingRingtoneTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Clear the pending status
                        pendingRingtoneType = -1;
                        pendingRingtoneTrack = -1;
                    }
                });
    }

    // Hand the new playlist to the audio service, keeping its current track if possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist. When the service holds an
        // equivalent list, the new list's current index is aligned with the track the service
        // plays before the service switches to it; when it holds a different list, the method
        // returns and the service keeps that list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // The receivers assign the playlist field before calling, so a service already
                // holding that very instance skips index alignment and only gets the player state
                // copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The index comes first from the service's list; if it is -1 or its item no
                    // longer matches what the service plays, the playing item is searched in the
                    // new list, by item first and then by URI. Example: the service plays a track
                    // at index 4 of its list that sits at index 6 in the new list, so index 6 is
                    // chosen.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = newPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                // Match on the track's URI instead
                                trackIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new list's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied so the list shows the same playing or paused state as
                // the service.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = AUDIO_PLAYER_TYPE;
        }
    }

    private void showToast(String message) {
        // Null or empty messages are ignored; setText on the reused Toast replaces a message still
        // showing.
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

    // Set up color scheme for the player controls
    private void applyThemeColors(int accentColor) {
        // -1 means no accent was given, so the text color is read from the toolbar theme; if that
        // theme attribute is missing, currentTextColor keeps its previous value. onCreate passes
        // -1 and onToolbarSwatchReady passes the swatch's accent.
        if (accentColor == -1) {
            int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeId));
                currentTextColor = accentColor;
            }
        } else {
            currentTextColor = accentColor;
        }
        // secondaryColor starts as the text color and is replaced by the theme's accent when the
        // toolbar theme resolves, with the text color passed as the fallback.
        secondaryColor = currentTextColor;
        int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeId),
                    currentTextColor);
        }
        // The play, pause and stop icons are tinted with SRC_IN so only their shapes take the
        // color, and the title and time text use the same color.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(currentTextColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(currentTextColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(currentTextColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(currentTextColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(currentTextColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
    * Set a track as ringtone, notification sound or alarm sound.
    *
    * @param trackIndex Index within the playlist of the track to use.
    * @param type RingtoneManager type of the sound.
    */
    private void setAsRingtone(int trackIndex, int type) {
        // Checks run in order: external storage mounted, playlist present, valid index with an
        // item, item not a live stream, and a phone for the ringtone type; each failure shows a
        // long toast and stops. Otherwise SetRingtoneService gets the item, the playlist folder
        // and the type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.trackType.isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only TYPE_RINGTONE needs a phone; notification and alarm sounds go ahead on
                    // devices without one.
                    if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    private void setCurrentTimeText(String text) {
        // The view is looked up on first use and cached; if the layout has no time view the text
        // is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
    * Start playback at a specific track.
    *
    * @param track Index of the track to play.
    */
    private void playTrack(int track) {
        // The playlist index moves before anything else, so the selection changes even when
        // playback can't start. Playback needs an adapter item at that position and a service;
        // trackTitleView is nulled so updateProgress fetches the now-playing title again. When
        // unbound, the same intent is used to bind and onServiceConnected later refreshes the
        // controls.
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(track) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = AUDIO_PLAYER_TYPE;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, track);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateProgress();
        }
    }

    private void showTitle(String title) {
        // The text is kept in statusText so it survives rotation and so AudioServiceReceiver can
        // compare it with the no-track string.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private String getRingtoneTypeName(int type) {
        // Maps the three RingtoneManager types to their display names; any other type throws
        // IllegalArgumentException, for example "Invalid type: 7", so callers must pass one of the
        // three.
        int nameId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    nameId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    nameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            nameId = R.string.alarm_sound;
        }
        return getString(nameId);
    }

    private static String getAnalyticsEventName() {
        // Returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    // Ask the playlist manager to rebuild the playlist from its sources
    private void expandPlaylist() {
        // A skeleton playlist with this folder, the mode from getPlaylistMode, repeat OFF and the
        // class name as ID is handed to the manager through setLoadedPlaylist before the intent
        // goes out with the four resource array IDs and SAVE_AFTER_EXPANDING true. The refresh
        // animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives, or onStop
        // stops it.
        Intent intent = new Intent(ACTION_PLAYLIST_EXPAND,
                null, getApplicationContext(), Shoutcastradio_1615204892_9e26056b18_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = PLAYLIST_FOLDER;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = getClass().getName();
        Shoutcastradio_1615204892_9e26056b18_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615204892_9e26056b18_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615204892_9e26056b18_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615204892_9e26056b18_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615204892_9e26056b18_track_types);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    // Show the current playlist in the track list and start any pending auto-play
    private void refreshPlaylistView() {
        // The adapter is created on the first call and given the new playlist afterwards, then the
        // saved scroll position is restored. Auto-play follows the same rules as
        // onServiceConnected but needs both playlist and service, so whichever of the two arrives
        // later triggers it.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615204892_9e26056b18));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameAsService = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as stopped, or paused on a different
                // list.
                if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no explicit track and no start flag there is nothing to play; otherwise the
                // start flag is cleared once a start has been considered, whether or not playback
                // began.
                if (!autoPlayOnStart) {
                    return;
                }
                boolean sameAsService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
                    playTrack(0);
                }
            }
            autoPlayOnStart = false;
        }
    }

    private SharedPreferences getPrefs() {
        // A named preferences file for the shuffle and repeat modes, separate from the activity's
        // own getPreferences file that holds the list position.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        // A stored name is turned back into the enum with valueOf, which throws
        // IllegalArgumentException for a name that isn't a ShuffleMode constant.
        SharedPreferences prefs = getPrefs();
        String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        // Without a saved mode, the playlist's mode is used, then the service's, then sequential.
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

    private void restoreListPosition() {
        // getPreferences(0) opens this activity's private preferences; a missing listIndex scrolls
        // to 0.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        // Saves the first fully visible row, storing -1, as on an empty list or when no row fits
        // fully, as 0; the player state name and current index go with it. Called from onPause and
        // before a refresh.
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void stopBlinking() {
        // Nothing happens until the time view has been found; otherwise the blinker stops and the
        // time is forced visible so it isn't left hidden mid-blink.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPlayingThisPlaylist() {
        // Compares with isSameAs, so an equivalent list counts even when it is a different object
        // from the service's.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime check for writing system settings, so the answer there
        // is always true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void resetProgress() {
        // Looks up the seek bar again if onStop cleared it, then sets it and the time text to
        // zero.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
    * See if the device has a phone, which is needed to set a ringtone.
    */
    private boolean isPhoneAvailable() {
        // Without a TelephonyManager the device is treated as having a phone; only
        // PHONE_TYPE_NONE, as on Wi-Fi-only devices, counts as none.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED passes; a read-only card, whose state is MEDIA_MOUNTED_READ_ONLY,
        // does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Start the refresh animation, or remember to start it once the menu item exists
    private void startRefreshAnimation() {
        // With the menu item present its action view is expanded and the pending flag cleared;
        // before the menu exists only refreshAnimating is set, and onCreateOptionsMenu calls this
        // again once refreshMenuItem is found.
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        refreshAnimating = pending;
    }

    private void stopRefreshAnimation() {
        // Clears the pending flag even when there is no item, so a later menu creation won't start
        // the animation.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    private void startBlinking() {
        // Called when the service reports paused on this playlist.
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    // Update title, time and buttons from the audio service state
    private void updateProgress() {
        // Runs only while the service plays this playlist. The title is fetched only when the
        // title view isn't cached, which playTrack and onStop arrange by nulling it. While
        // playing, the updater is removed before being posted again so two chains never run on the
        // time view at once.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    showTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void savePlaylist() {
        // The current playlist is handed over with setLoadedPlaylist before the intent is sent;
        // the PLAYLIST_SAVED reply is ignored by PlaylistManagerReceiver.
        Intent intent = new Intent(ACTION_PLAYLIST_SAVE,
                null, this, Shoutcastradio_1615204892_9e26056b18_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        Shoutcastradio_1615204892_9e26056b18_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    @Override
    public final void onTrackSelected(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Entries are added only for a valid position, and each entry's item ID is that position,
        // which onContextItemSelected uses to find the track again. With the flags' starting
        // values only track info and share appear.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615204892_9e26056b18_activity_title);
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
        // Parent class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    // Check if the parent activity is reachable
    @Override
    protected boolean isParentReachable() {
        // Delegates to the checker shared by all instances of this activity, with "material" as
        // the argument.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // Handle the result from the write settings screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the write-settings screen is handled; its result code isn't used,
        // so the permission is checked again. When granted with both stashed values set,
        // requestSetRingtone runs and may still prompt for storage permission; when denied the
        // stash is cleared.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingRingtoneTrack != -1) {
                    requestSetRingtone(pendingRingtoneType, pendingRingtoneTrack);
                }
            } else {
                pendingRingtoneType = -1;
                pendingRingtoneTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View target) {
        if (target != null) {
            int id = target.getId();
            if (id == R.id.play) {
                // Play hands our playlist to the service and starts it at our current index, or 0
                // without a playlist, even if the service was playing another list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = AUDIO_PLAYER_TYPE;
                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    play.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    play.putExtra(EXTRA_PLAYER_TYPE, AUDIO_PLAYER_TYPE);
                    startService(play);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                // Pause and stop go to the service without checking which playlist it plays.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // If this playlist is playing, let the service go back.
                // Otherwise, just move the selection in the list.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                // Only the selection moves here, and the adapter redraws all rows to show it.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // The current mode is read through getPlaylistMode, so the saved preference
                // decides which way the toggle goes.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Rotate through the repeat modes
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    // Example: OFF goes to ONE_TRACK, then ALL_TRACKS, then back to OFF; without a
                    // playlist the mode counts as OFF, so the first tap sets ONE_TRACK.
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
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An ID of -1 means the item wasn't built with a track position, so the superclass handles
        // it.
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info only stores the item and shows the progress dialog; the preparation of that
        // dialog in onPrepareDialog starts the fetch.
        if (groupId == CONTEXT_MENU_GROUP_TRACK_INFO) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(id);
                if (selectedItem != null) {
                    pendingItem = selectedItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                }
            }
            return true;
        }
        switch (groupId) {
            // Each sound kind needs write-settings access first; without it the system settings
            // screen opens and the request resumes from onActivityResult, after which
            // requestSetRingtone handles the storage permission.
            case CONTEXT_MENU_GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestSetRingtone(REQUEST_RINGTONE, id);
                    } else {
                        requestWriteSettingsPermission(REQUEST_RINGTONE, id);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_NOTIFICATION:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSetRingtone(REQUEST_NOTIFICATION, id);
                    } else {
                        requestWriteSettingsPermission(REQUEST_NOTIFICATION, id);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_ALARM:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSetRingtone(REQUEST_ALARM, id);
                    } else {
                        requestWriteSettingsPermission(REQUEST_ALARM, id);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_SHARE:
                // Sharing sends the formatted track text with ACTION_SEND as plain text; when that
                // text is empty the station name is used in the same listening_to string.
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(id);
                        if (selectedItem != null) {
                            String text = getNowPlayingText(selectedItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to,
                                        StationNames.getStationName(this, stationNameId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
                // Download the item to the cache and start playing it when done
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    // Streams and items that aren't downloadable are skipped without a message.
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.trackType.isStream()) {
                        // Request codes from RequestCodes.next keep the play and load
                        // PendingIntents distinct, since PendingIntents that differ only in their
                        // extras would otherwise match one another.
                        int playRequestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = selectedItem.title;
                        // The PLAY intent carries the track index, player type, playlist ID,
                        // manager prefix and, when present, the title, plus a PendingIntent that
                        // reloads the playlist file through the manager.
                        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        startIntent.putExtra(EXTRA_TRACK_INDEX, id);
                        startIntent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_PLAYER_TYPE);
                        if (currentPlaylist != null) {
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615204892_9e26056b18_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615204892_9e26056b18_PlaylistManager.newLoadIntent(this,
                                PLAYLIST_FILENAME);
                        startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playIntent = PendingIntent.getService(this, playRequestCode, startIntent, 0);
                        // The finished PendingIntent goes to the cache service, directly when it
                        // is bound or in an ACTION_CACHE_DOWNLOAD intent with EXTRA_AUTOPLAY true
                        // otherwise.
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD,
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(EXTRA_FROM_URI, selectedItem.uri);
                                downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                                downloadIntent.putExtra(EXTRA_AUTOPLAY_INTENT, playIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.trackType.isStream()) {
                        // Unbound, the download goes out as an intent with autoplay off; bound,
                        // downloadIfMissing is called.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD,
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra(EXTRA_FROM_URI, selectedItem.uri);
                            downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadIfMissing(selectedItem.uri);
                        }
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs a bound cache service; otherwise nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Both play groups go through playTrack with the position.
            case CONTEXT_MENU_GROUP_PLAY:
            case CONTEXT_MENU_GROUP_PLAY_CACHED:
                playTrack(id);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case CONTEXT_MENU_GROUP_PAUSE:
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track, so the command on any other row does nothing.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = AUDIO_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case CONTEXT_MENU_GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = AUDIO_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case CONTEXT_MENU_GROUP_STOP_AND_RESET:
                // On the current track the service is stopped by a direct call and the downloaded
                // size reset to 0; on another row only the size is reset, and only with a bound
                // cache. The list is redrawn only if something changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(id), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(id), 0);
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
            case CONTEXT_MENU_GROUP_DELETE_FROM_CACHE:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(id);
                    if (selectedItem != null) {
                        // Unbound, the delete goes out as an ACTION_CACHE_DELETE intent; bound,
                        // deleteDownload is called.
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent(ACTION_CACHE_DELETE,
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra(EXTRA_FROM_URI, selectedItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteDownload(selectedItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every group handled above reports true, even when its guard skipped the action.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: super first, then the controls stub and buttons, the list, restored
        // state, the launch intent and the playlist source. The playlist either loads
        // asynchronously through the manager or is built at once from resources, and theme colors
        // come last.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615204892_9e26056b18_activity_title);
        // Inflate the radio controls layout
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is inflated with the radio controls layout; NO_ID keeps the inflated root's own
        // ID, and a failed inflate hides the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        // Set up track list
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Resolved once; the station name from it is used in share text when no track text exists.
        if (stationNameId == -1) {
            stationNameId = StationNames.getTitleResId(this);
        }
        // Restore state, noting whether track info was being shown or fetched
        boolean restoringTrackInfo;
        // restoringTrackInfo is true when the dialog was showing or an info fetch was under way,
        // since pendingItem is saved only during a fetch.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO_TAG);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_TAG);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACKINFO_TAG);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE_TAG);
            trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM_TAG);
            trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST_TAG);
            trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR_TAG);
            trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST_TAG);
            trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION_TAG);
            trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLLY_TAG, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_TAG);
            if (statusText != null) {
                showTitle(statusText);
            }
            refreshAnimating = savedInstanceState.getBoolean(START_REFRESH_TAG);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_TAG);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_TAG);
        } else {
            restoringTrackInfo = false;
        }
        // Get any autoplay command from the intent that started this activity
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            // -1 when the extra is absent means no explicit track.
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        } else {
            fromNotification = false;
        }
        // Only a fresh launch that didn't come from a notification auto-plays; a rotation brings
        // saved state and skips it.
        autoPlayOnStart = savedInstanceState == null && !fromNotification;
        // A load or expand still running from an earlier instance isn't requested again; this
        // instance waits for its broadcast instead.
        if (!Shoutcastradio_1615204892_9e26056b18_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615204892_9e26056b18_track_types,
                    R.array.Shoutcastradio_1615204892_9e26056b18_track_files);
            if (playlistExpandable) {
                // Example of the age passed: a fresh launch gives ONE_DAY_MILLISECS, 86,400,000
                // ms, while a restore with track info open or being fetched gives 0.
                needRefreshAction = true;
                // Ignore the saved playlist's age when track info is being restored
                startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLISECS : 0L);
            } else {
                // Build the playlist from resources
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The non-expandable list is built synchronously from the four resource arrays, so
                // refreshPlaylistView can show it right away.
                builder.folder = PLAYLIST_FOLDER;
                Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615204892_9e26056b18_track_files,
                        R.array.Shoutcastradio_1615204892_9e26056b18_track_titles,
                        R.array.Shoutcastradio_1615204892_9e26056b18_track_descriptions,
                        R.array.Shoutcastradio_1615204892_9e26056b18_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlaylistMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.id = getClass().getName();
                playlist = trackBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // Starting up with the playlist manager already working
            if (savedInstanceState == null) {
                // Both flags get the same value; with saved state they keep the values restored
                // above.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615204892_9e26056b18_track_types,
                        R.array.Shoutcastradio_1615204892_9e26056b18_track_files);
            }
            // The manager is expanding, so the refresh animation is shown until its broadcast
            // arrives.
            if (Shoutcastradio_1615204892_9e26056b18_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Keep track of screen orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Records the current display rotation.
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 selects the toolbar theme's text color until onToolbarSwatchReady supplies an accent.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SHOW_TRACK_INFO_ID:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancel the track-info task
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This entry always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshPlaylistView can restore it after
                // the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                String message = "";
                // While the service is active the message is its now-playing text, skipped when
                // empty or equal to the no-track string, plus the current item's URI when it is
                // remote. With nothing active but a selected track, getNowPlayingText supplies it;
                // an empty message falls back to the station name.
                if (audioService != null && audioService.isActive()) {
                    // Share details for the current track
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (message.length() > 0) {
                            message = message + " ";
                        }
                        message = message + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Nothing is playing, but a track is selected
                    message = getNowPlayingText(playlist.getCurrentItem());
                }
                String text = message.length() == 0
                        ? getString(R.string.listening_to, StationNames.getStationName(this, stationNameId))
                        : message;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The list position and current track are written on every pause; isRetaining is reset
        // here and set again only if onRetainCustomNonConfigurationInstance runs.
        super.onPause();
        saveListPosition();
        // Not retaining the instance
        isRetaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_SHOW_TRACK_INFO_ID) {
            if (showingTrackInfo && trackInfoView != null) {
                // A null or empty title shows the no-title string.
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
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
                    // Hide the text views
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
                    // Hide the text views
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
                    // Hide the text views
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
                View ShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View ShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView ShoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (ShoutcastHeading != null) {
                        ShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (ShoutcastLine != null) {
                        ShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (ShoutcastText != null) {
                        ShoutcastText.setText(trackInfoShoutcast);
                        ShoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the text views
                    if (ShoutcastHeading != null) {
                        ShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (ShoutcastLine != null) {
                        ShoutcastLine.setVisibility(View.GONE);
                    }
                    if (ShoutcastText != null) {
                        ShoutcastText.setVisibility(View.GONE);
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
                        // Scroll to the saved position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog lays out the new text;
                        // ScrollView clamps scrollTo to the current content height.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // Returning here ends preparation once the description is set.
                        return;
                    }
                } else {
                    // Hide the text views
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
        } else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
            // With no pending item there is nothing to fetch, and the progress dialog is removed
            // at the end.
            final AudioItem trackItem = this.pendingItem;
            if (trackItem != null) {
                if (trackItem.trackType.isStream()) {
                    // Streams fetch status info unless their URI equals lastBadHtml, in which case
                    // the dialog opens at once with empty info.
                    if (isNewTrackSource(trackItem.uri)) {
                        // Fetch the stream's status information
                        this.pendingItem = trackItem;
                        StreamInfoTaskCallback streamCallback = new StreamInfoTaskCallback() {
                            @Override
                            public final void onComplete(StreamInfo info) {
                                showTrackInfoDialog(trackItem, info);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
                        pendingTask = streamTask;
                        streamTask.execute(new String[]{trackItem.uri});
                        return;
                    }
                    showTrackInfoDialog(trackItem, StreamInfo.empty());
                    return;
                }
                // Non-stream tracks read their audio info from an asset file or from the URI; the
                // callback below serves both.
                this.pendingItem = trackItem;
                AudioInfoTaskCallback audioCallback = new AudioInfoTaskCallback() {
                    @Override
                    public final void onComplete(final AudioInfo info) {
                        // The callback clears the pending state immediately and does all dialog
                        // work through handler on the main thread.
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                                    // A null result falls back to the item's own title and
                                    // description through showTrackInfoDialog.
                                    if (info != null) {
                                        trackInfoTitle = info.title;
                                        trackInfoArtist = info.artist;
                                        trackInfoAlbum = info.album;
                                        trackInfoYear = info.year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = info.description;
                                        // Scroll to the top
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_SHOW_TRACK_INFO_ID);
                                    } else {
                                        // Fall back on the item's properties
                                        showTrackInfoDialog(trackItem, StreamInfo.empty());
                                    }
                                }
                            });
                        }
                    }
                };
                // An asset is opened as a file descriptor, which the task then reads.
                if (trackItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(audioCallback);
                    pendingTask = assetTask;
                    try {
                        // Asset path is relative to the playlist's folder
                        String uri = trackItem.uri;
                        // Example: folder "radio" and URI "a.mp3" give "radio/a.mp3"; a null or
                        // empty folder uses the URI as is. This step needs playlist to be
                        // non-null.
                        String folder = playlist.folder;
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException ex) {
                        // A missing or unopenable asset still leads to a dialog, built from the
                        // item's own properties.
                        ex.printStackTrace();
                        pendingTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                                    showTrackInfoDialog(trackItem, StreamInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask remoteTask = new RemoteInfoTask(audioCallback);
                pendingTask = remoteTask;
                remoteTask.execute(new String[]{trackItem.uri});
                return;
            }
            // The removal is posted so it runs after the current showDialog call returns.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingRingtoneTrack = -1;
    }

    @Override
    protected void onRestart() {
        // Only expandable lists are refreshed: an EXPANDED status from the manager expands again
        // and a SAVED status reloads with the one-day age, while any other status leaves the list
        // as is.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615204892_9e26056b18_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist
                startPlaylistLoad(ONE_DAY_MILLISECS);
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
        // Set the flag that the instance is being retained
        isRetaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACKINFO_TAG, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML_TAG, lastBadHtml);
        outState.putBoolean(SHOWING_TRACKINFO_TAG, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACKINFO_SCROLLY_TAG, trackInfoScrollY);
            }
        }
        outState.putString(TRACKINFO_TITLE_TAG, trackInfoTitle);
        outState.putString(TRACKINFO_ALBUM_TAG, trackInfoAlbum);
        outState.putString(TRACKINFO_ARTIST_TAG, trackInfoArtist);
        outState.putString(TRACKINFO_YEAR_TAG, trackInfoYear);
        outState.putString(TRACKINFO_SHOUTCAST_TAG, trackInfoShoutcast);
        outState.putString(TRACKINFO_DESCRIPTION_TAG, trackInfoDescription);
        outState.putBoolean(START_REFRESH_TAG, refreshAnimating);
        outState.putBoolean(NEED_REFRESH_TAG, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_TAG, playlistExpandable);
        outState.putString(STATUS_TEXT_TAG, statusText);
    }

    @Override
    public void onStart() {
        // The audio service is bound only when not already bound or requested, while the cache
        // service is bound on every start. Receivers are created and registered only when null,
        // and onStop nulls them, so each start registers a fresh set. The closing updateProgress
        // uses whatever service reference remains from an earlier binding.
        super.onStart();
        playbackSource = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, AUDIO_PLAYER_TYPE);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Receiver used to keep the controls in sync with the service
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        // Set ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_RINGTONE_SET);
            filter.addAction(ACTION_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Playlist manager receiver
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updateProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615204892_9e26056b18_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbind from service
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        // Remove broadcast receivers
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Forget the views - they may go away on config change
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        // onCreate uses this layout's recycler view without a null check; the other views looked
        // up by ID are checked before use.
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's set and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!ACTION_RINGTONE_SET.equals(action)) {
                ACTION_RINGTONE_ERROR.equals(action);
            }
        }
    }

    /**
    * Receiver for playlist manager broadcasts.
    */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Both load paths take the playlist from the manager's getLoadedPlaylist, force repeat OFF
         * and the current shuffle mode, reconcile it with the service and redraw the list. A
         * not-loaded reply falls back to expanding from resources, and only an ERROR_EXPANDING
         * status stops the animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Only hand the playlist to the service if it isn't playing another playlist
                boolean playThisPlaylist = true;
                // Decided before playlist is replaced, so the comparison is against the list shown
                // so far: false with no service, or when the service holds a different list. The
                // audioService dereference further down runs only when this is true.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    playThisPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615204892_9e26056b18_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The loaded list is saved right away.
                    savePlaylist();
                    if (playThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                    }
                    // updateProgress and the blink check bring the controls in line with the
                    // service once the list is in place.
                    updateProgress();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                expandPlaylist();
                return;
            }
            // The expand path skips savePlaylist; expandPlaylist already asked the manager to save
            // after expanding.
            if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                boolean playThisPlaylist = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    playThisPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615204892_9e26056b18_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (playThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // A SAVED reply needs no action; an ERROR reply's STATUS extra must be a
            // PlaylistStatus name, since valueOf throws otherwise.
            if (!BROADCAST_PLAYLIST_SAVED.equals(action) && BROADCAST_PLAYLIST_ERROR.equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
    * Broadcast receiver for service state notifications.
    */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * All broadcasts are dropped unless the service plays this playlist, so another list's
         * playback never changes these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignore notifications for other playlists
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                // The STATE extra must hold a PlaybackState name; valueOf throws on null or an
                // unknown name.
                String newState = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                switch (AudioService.PlaybackState.valueOf(newState)) {
                    // Preparing shows the new title and the pause button and zeroes the progress;
                    // Stopped resets progress and shows play; Playing restarts the updater; Paused
                    // shows play and starts blinking.
                    case Preparing:
                        if (audioService != null) {
                            showTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Clear status text unless it's the "no track" text
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            showTitle("");
                        }
                        break;
                    case Playing:
                        updateProgress();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Update the track list display to reflect the new state
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (BROADCAST_POSITION_CHANGED.equals(action)) {
                // With a seek bar both bar and time follow the position; without one only the time
                // changes. A missing position reads as 0.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                    return;
                }
                int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                setCurrentTimeText(TimeFormatter.format(seekPosition));
                return;
            }
            if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String displayText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track string. Example: the service is stopped and
                // statusText holds a song title, so the new text is blanked and the title area
                // shows nothing.
                if (displayText != null && displayText.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        displayText = "";
                    }
                } else {
                    displayText = getString(R.string.no_track);
                }
                showTitle(displayText);
                return;
            }
            // TRACK_CHANGED needs no action here; an ERROR broadcast's message replaces the title
            // when present.
            if (!BROADCAST_TRACK_CHANGED.equals(action) && BROADCAST_ERROR.equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (status != null) {
                    showTitle(status);
                }
            }
        }
    }

    // Brings the cache state of the playlist's tracks up to date
    final class CacheSyncTask extends AsyncTask {
        /**
         * Reconciles each track's cache record with the files on disk and with the service's
         * playback, off the main thread, and redraws the list when anything changed. activity must
         * be assigned before execute because doInBackground reads it first. onStop cancels the
         * task, and both loops stop at the next track once cancelled.
         */
        Shoutcastradio_1615204892_9e26056b18 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            // Without a bound cache service nothing is checked and false is returned.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is compared instead,
                    // and playingThisPlaylist keeps the current-track block below from running.
                    AudioItem currentItem = playingThisPlaylist
                            ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.matches(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked cached whose file is gone, or with caching
                                // disabled, is marked not downloaded; a record in DOWNLOADED state
                                // becomes cached when its file exists and drops to NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.isCachedFilePresent(cacheItem.filePath))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFilePresent(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued downloadable non-stream tracks are
                                // downloaded if missing; a PLAYING or STREAMING record on a track
                                // the service isn't playing becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.trackType.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; when stopped, continue leaves
                            // the record as is.
                            if (playingThisPlaylist && isCurrent) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run, and playback states are
                    // left alone.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isCachedFilePresent(cacheItem.filePath)) {
                                        // A consistent record is skipped, so changed turns true
                                        // only when a write happens.
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFilePresent(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * The list is redrawn only when the task wasn't cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
