/*
 * Shows one radio playlist in a RecyclerView and drives playback through a bound AudioService. It
 * sends the service play, pause, stop, skip and previous commands as start intents, and reads its
 * state directly for the on-screen title, elapsed time and play/pause buttons. The playlist is
 * either built straight from resource arrays or, when those arrays mark it as expandable, loaded,
 * expanded and saved by the playlist manager service, whose local broadcasts replace the playlist
 * field and pass it on to the audio service. Receivers registered in onStart and removed in onStop
 * keep the controls in step with audio service broadcasts, and a bound AudioCacheService takes
 * download requests. Each row has a context menu for track info, sharing, cache actions and
 * setting a ringtone, notification or alarm sound (through the write-settings screen and then the
 * storage permission), while dialog, title and refresh state survive recreation through the
 * instance bundle.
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

/**
 * Acts as the click listener for the transport buttons and as both adapter callbacks for row taps
 * and row context menus; refreshAdapter passes this activity three times to the PlaylistAdapter
 * constructor so all three routes come back here.
 */
public class Shoutcastradio_1615206239_76de5563c0 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Dialog ids for the showDialog, onCreateDialog and onPrepareDialog cycle: preparing the
     * progress dialog (3) starts the info fetch, and the fetch's callback removes it and shows the
     * track info dialog (2). Dialog ids and permission request codes are separate id spaces, so
     * sharing the value 2 with PERMISSION_REQUEST_NOTIFICATION does not clash.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * The PERMISSION_REQUEST_* values have three uses. They are the context menu group ids for
     * ringtone, notification and alarm, the values kept in pendingType, and the request codes seen
     * in onRequestPermissionsResult. Changing one means changing all three uses.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsAccess;
     * onActivityResult matches on it to resume the pending ringtone, notification or alarm
     * request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    private static boolean startEnabled = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it with the key
     * "material".
     */
    private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();
    /**
     * Station title resource id, -1 until onCreate resolves it through StationNames; both share
     * actions fall back to the station name derived from it when no track text is available.
     */
    int appId = -1;
    /**
     * The ringtone, notification or alarm request (a PERMISSION_REQUEST_* value) and its row index
     * that wait for the write-settings screen or the storage permission; -1 means nothing is
     * pending. The two are set together and cleared together, after the request runs, is refused
     * or its dialog is dismissed.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Starting colours; applyToolbarTheme overwrites themeColor once it resolves the toolbar theme
     * or receives a swatch text colour, and derives toolbarTint from it.
     */
    private int themeColor = -536870913;
    private int toolbarTint = -536870913;
    /**
     * Background colour from the toolbar swatch, applied to the music controls in
     * onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * serviceBound is true from onServiceConnected until onServiceDisconnected or onStop.
     * bindPending is set as soon as bindService is called, so onStart does not issue a second bind
     * for the audio service while one is in flight; onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Each flag gates both adding its entry in onItemContextMenu and acting on it in
     * onContextItemSelected; the ringtone entry also needs hasPhoneRadio to be true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareAllowed gates the per-row share entry; shareActionEnabled decides in
     * onCreateOptionsMenu whether the toolbar share item is kept as an always-shown action or
     * removed.
     */
    private boolean shareAllowed = true;
    private boolean shareActionEnabled = true;
    /**
     * Visibility the blinker applies on its next tick; it flips after every tick, so the
     * elapsed-time view alternates between shown and hidden.
     */
    private boolean timerVisible = false;
    /**
     * Created along with the activity on the UI thread, so runnables posted to it from task
     * callbacks touch dialogs and fields on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded once in onCreate.
     */
    private int lastRotation = -1;
    /**
     * autoPlayOnLoad is set only on a fresh launch that did not come from the notification;
     * autoPlayTrack is the "AutoPlayTrack" launch extra, -1 when absent. Whichever of
     * onServiceConnected and refreshAdapter first has both a playlist and a service consumes them
     * and clears them, so the start is attempted once even though both paths check.
     */
    private boolean autoPlayOnLoad;
    private int autoPlayTrack = -1;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retaining;
    /**
     * Lazily looked-up views. trackTitleView is also reset to null on purpose by playTrackAt and
     * onStop, because updatePlaybackUi writes the now-playing text only while this reference is
     * null.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The toolbar refresh item, or null when onCreateOptionsMenu removed it or the menu is not
     * built yet; startRefreshProgress expands its action view as the busy indicator.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a refresh indicator requested before refreshItem existed, so onCreateOptionsMenu
     * can start it; saved in the bundle so it survives recreation.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the menu; set when the playlist is expandable.
     */
    private boolean refreshNeeded;
    /**
     * Result of Playlist.isExpandable on the track type and file arrays. When true the playlist
     * goes through the playlist manager (load, expand, save in onStop) instead of being built in
     * onCreate.
     */
    private boolean playlistExpandable;
    /**
     * showingTrackInfo is true while the track info dialog should be visible and is saved so the
     * dialog comes back after recreation; trackInfoScrollY is the description scroll offset that
     * onPrepareDialog restores.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * Looked up only by resetProgress; every user checks it for null and then updates the time
     * text alone.
     */
    private SeekBar seekBar;
    /**
     * Texts for the track info dialog, filled by setTrackInfo or by the file info callback and
     * saved in the bundle; onPrepareDialog hides each section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; saved in the bundle
     * and compared with the no_track string to decide whether a stop should blank the title.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and dropped in onDestroy; every use checks it for
     * null because the bind completes asynchronously after onStart.
     */
    private AudioService audioService;
    /**
     * Connection for the audio service; once connected it reconciles the activity's playlist with
     * whatever the service already holds and then runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes out of the binder's service reference; the checks below treat a
            // null result as no service.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.service.get();
            serviceBound = true;
            // Refreshes title, time and buttons now that position and state can be read.
            updatePlaybackUi();
            // When the service is paused on this playlist the blinker is stopped, as the Paused
            // broadcast handler does.
            if ((audioService != null) && isPlayingCurrentPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                pauseTimerBlink();
            }
            // Without a playlist yet (the manager is still loading) reconciliation and auto-play
            // wait for refreshAdapter, which the load broadcast triggers.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty list describing the same playlist,
                // the activity adopts the service's instance, so the current row and playback
                // state on screen match what is playing. A service holding a different playlist
                // keeps it untouched.
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no list or an empty one, so it receives this activity's
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track index passed in the launch intent wins over auto-playing the first
                // track. The return stops index 0 from also being started.
                // As in refreshAdapter, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    // Both flags are cleared even when canAutoPlay was false, so a later
                    // refreshAdapter does not start playback over a session that is playing or
                    // paused on this list.
                    autoPlayTrack = -1;
                    autoPlayOnLoad = false;
                    return;
                }
                if (autoPlayOnLoad) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnLoad = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Local broadcast hub used to register and unregister the three receivers in onStart and
     * onStop.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Each tick flips the elapsed-time view between visible and invisible; resetTimerBlink starts
     * the timer and pauseTimerBlink stops it.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The time view is looked up lazily, so a tick that comes before the lookup does
            // nothing.
            if (currentTimeView != null) {
                if (timerVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timerVisible = !timerVisible;
            }
        }
    });
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * True while the cache service is bound; onStop unbinds only when it is set.
     */
    private boolean cacheBound;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.service.get();
            cacheBound = true;
            // Points the cache service at the shared cache file first, then merges in the file
            // named after this activity.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615206239_76de5563c0_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Drops any cache request that was waiting on the connection.
            pendingLoad = null;
        }
    };
    private Playlist playlist;
    private AudioCacheService audioCacheService;
    /**
     * Ticks once a second while the service is playing and stops rescheduling itself on the first
     * tick after playback ends; updatePlaybackUi starts it. A position of -1 means none is known
     * and is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // With a seek bar both the bar and the label move, and the task reposts itself
                    // on the seek bar.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                } else {
                    // Without a seek bar only the label changes, and the task reposts itself on
                    // the time view.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Track whose info is being fetched. It is saved as a parcelable, so a recreated activity
     * whose progress dialog comes back can fetch it again in onPrepareDialog.
     */
    private CacheRequest pendingLoad;
    AudioItem pendingItem;
    /**
     * The running info task; cancelled when the progress dialog is cancelled and in onDestroy, and
     * cleared once its result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Stream URL checked by isNewStatus: an item whose URL equals it gets empty stream info
     * without a network fetch. It is volatile so a write on any thread is seen by the UI thread,
     * and it is saved and restored with the instance state.
     */
    volatile String lastBadHtml;

    /**
     * Builds the share text for one item: the title plus any of album, artist and label in
     * brackets, in that order. For example title "Demo", album "Side A", artist "Band" and no
     * label give "Demo (Side A, Band)". With isRemote the url follows after a space. Without a
     * title, only the url is used.
     */
    private String formatNowPlaying(AudioItem item) {
        // A null item leaves the text empty, and the empty text still goes through the
        // listening_to format at the end.
        String text = "";
        if (item != null) {
            String result = item.title;
            if ((result != null) && (result.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String label = item.label;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasLabel = (label != null) && (label.length() > 0);
                // Only the parts present are joined, with a comma between neighbours: no album,
                // artist "Band" and label "L" give "Demo (Band, L)". With none present the title
                // stays bare.
                if (hasAlbum || hasArtist || hasLabel) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(result);
                    sb.append(" (");
                    if (hasAlbum) {
                        sb.append(album);
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (hasLabel) {
                            sb.append(", ");
                            sb.append(label);
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                        if (hasLabel) {
                            sb.append(", ");
                            sb.append(label);
                        }
                    } else if (hasLabel) {
                        sb.append(label);
                    }
                    sb.append(")");
                    result = sb.toString();
                }
                if (item.isRemote()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.url;
                }
                text = result;
            } else {
                String url = item.url;
                if ((url != null) && (url.length() > 0)) {
                    text = item.url;
                }
            }
        }
        // The text, even when empty, is wrapped by the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of setting a ringtone, notification or alarm sound, after the write-settings
     * check. It records the request in pendingType and pendingTrack, then either asks for the
     * storage permission (with an explanation dialog first when the system asks for one) or, when
     * the permission is already held, dispatches straight to setRingtone and clears the pending
     * pair. A permission request finishes in onRequestPermissionsResult, which reads pendingTrack.
     */
    private void applyWithStoragePermission(int requestType, int trackIndex) {
        pendingType = requestType;
        pendingTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The user is shown the permission explanation first; OK then requests the permission
            // with pendingType as the request code, while Cancel or dismissal clears the pending
            // pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615206239_76de5563c0.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingType);
                                        return;
                                    default:
                                        pendingType = -1;
                                        pendingTrack = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrack = -1;
                            }
                        });
                return;
            }
            // The request code is the request type itself, so onRequestPermissionsResult picks the
            // matching ringtone type from it.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }
        // Permission already held: type 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to
        // TYPE_ALARM; any other type does nothing before the pair is cleared.
        switch (requestType) {
            case PERMISSION_REQUEST_RINGTONE:
                setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSION_REQUEST_ALARM:
                setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingType = -1;
        pendingTrack = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds as its age limit. The answer arrives later as PLAYLIST_LOADED, whose playlist
     * is taken up, or PLAYLIST_NOT_LOADED, which rebuilds the list from resources through
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615206239_76de5563c0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206239_76de5563c0_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Result end of a stream info fetch: clears the task and pending item at once, then on the UI
     * thread swaps the progress dialog for the filled track info dialog, scrolled to the top.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog rather than dismiss, so the progress dialog and its cancel
                    // listener are built afresh on the next request.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewStatus(item.url);
                }
            });
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
     * be the same object, and stores its name under PLAYLIST_MODE so getPlaylistMode returns it
     * later, also after a restart. A null or empty message shows no toast, which is how the
     * options menu calls it.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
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
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat: the service gets the mode through setRepeatMode, the activity's
     * playlist through its field, and the name is stored under REPEAT_MODE; a null or empty
     * message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Fills the dialog texts for a live stream item. Only a non-null info that is not the
     * StreamInfo.empty() object (compared by identity) adds the stream lines; otherwise only title
     * and description are set.
     */
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcastText;
        if ((info != null) && (info != StreamInfo.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // A song reported by the stream follows the item title after a blank line, e.g. "Radio
            // One", an empty line, then "Some Song"; an empty song title leaves the item title
            // alone.
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // Five lines: online or offline (any non-zero status counts as online), current and
            // unique listeners, peak listeners, maximum listeners and bitrate, each ended by the
            // platform line separator except the last.
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Streams carry no artist, album or year here, so these are blanked and onPrepareDialog
        // hides those sections instead of showing values left from an earlier file.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument; back or a
     * touch outside the dialog goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * When both buttons exist exactly one is visible. Pause shows only when playing is true and
     * the service plays this activity's playlist, so playback of another list leaves the play
     * button up.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the path is non-empty and the file at the
     * service's cache path for it exists on disk.
     */
    private boolean isCachedFile(String path) {
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * False for a null URL or one equal to lastBadHtml, true otherwise; a null lastBadHtml makes
     * every non-null URL new.
     */
    private boolean isNewStatus(String url) {
        return (url != null) && !url.equals(lastBadHtml);
    }

    /**
     * First step of a ringtone request where canWriteSettings is false: records the request and,
     * once the user agrees, opens the system write-settings screen for this package. The return
     * lands in onActivityResult with REQUEST_WRITE_SETTINGS, which goes on to
     * applyWithStoragePermission with the stored pair; refusing or dismissing the dialog clears
     * it.
     */
    private void requestWriteSettingsAccess(int requestType, int trackIndex) {
        pendingType = requestType;
        pendingTrack = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                return;
                            }
                            default:
                                pendingType = -1;
                                pendingTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
    }

    /**
     * Hands a newly loaded or expanded playlist to the service while carrying over what the
     * service is playing. If the service's list is a different object describing the same
     * playlist, the playing track's position is found in the new list; if it describes another
     * playlist, the method returns without touching the service. A null service or null
     * newPlaylist does nothing.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist service = audioService.getPlaylist();
            if (service != null) {
                Playlist.ensureInitialized();
                // Callers set the playlist field to newPlaylist before calling, so this tests
                // whether the service already holds that very object; if so, only the playback
                // state is copied.
                if (!service.isSameInstance((Object) playlist)) {
                    if (!service.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the item being
                    // played; otherwise the playing item is looked up in the new list, first as an
                    // item and then by URL. Example: service index 4 now holds another item and
                    // the playing item sits at row 2 of the new list, so the new list's index
                    // becomes 2.
                    int serviceIndex = service.getCurrentIndex();
                    if ((serviceIndex == -1) || !AudioItem.areSame(service.getItem(serviceIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            serviceIndex = newPlaylist.indexOf(currentItem);
                            if (serviceIndex == -1) {
                                serviceIndex = newPlaylist.indexOfUri(currentItem.url);
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // -1 (nothing found or nothing playing) is not a valid index, so the new list
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(serviceIndex)) {
                        newPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service has no list at all, in which case it simply receives
            // the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages; the Toast is created on first use and reused afterwards.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * A color of -1 asks for the text colour of the toolbar theme attribute; if that attribute
     * does not resolve, themeColor keeps its previous value. Any other colour is taken as it is.
     * toolbarTint is then derived from the theme's accent colour with themeColor passed along, and
     * themeColor tints the play, pause and stop icons and the title and time texts.
     */
    private void applyToolbarTheme(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
                themeColor = color;
            }
        } else {
            themeColor = color;
        }
        toolbarTint = themeColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarTint = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeResId), themeColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(themeColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(themeColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid row, an item that is
     * not a live stream, and, for a ringtone only, a phone radio. The first failure shows a long
     * toast naming the reason; passing all of them sends the item, the playlist folder and the
     * RingtoneManager type to SetRingtoneService.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.source.isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the time view up on first use; does nothing while the layout lacks it.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Starts the row at index on the service with this activity's playlist. The playlist's current
     * index moves even when nothing else happens; the play command also needs an adapter row at
     * index and a service reference.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        if (((adapter != null) ? adapter.getItem(index) : null) != null && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title reference lets the next updatePlaybackUi write the new track's
            // now-playing text.
            trackTitleView = null;
            // When not yet bound, the start intent doubles as the bind intent; onServiceConnected
            // then refreshes the controls, so the direct refresh is skipped.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * statusText is stored before the view lookup, so onSaveInstanceState keeps the text even
     * without a title view.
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
     * Maps a RingtoneManager type to its display name; any type other than ringtone, notification
     * or alarm throws IllegalArgumentException, and the callers here pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Gives "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Has the playlist manager rebuild the playlist from the four resource arrays and save it
     * under the JSON file name when done. A template playlist (name, automatic source, current
     * shuffle mode, repeat off, this class name as id) is published through setCurrentPlaylist
     * before the service starts. The refresh indicator runs until a PLAYLIST_EXPANDED broadcast or
     * an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615206239_76de5563c0_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615206239_76de5563c0/radio_playlist_93";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.playlistId = getClass().getName();
        Shoutcastradio_1615206239_76de5563c0_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615206239_76de5563c0_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615206239_76de5563c0_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615206239_76de5563c0_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615206239_76de5563c0_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206239_76de5563c0_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Shows the current playlist, creating the adapter on first use and swapping its playlist
     * afterwards, then scrolls back to the saved row and runs any pending auto-play. Without a
     * service reference the auto-play flags stay set for onServiceConnected.
     */
    private void refreshAdapter() {
        if (trackList == null) {
            return;
        }
        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615206239_76de5563c0));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads: stopped, or paused while holding
                // another list. A service playing, or paused on this same playlist, is not
                // restarted.
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrackAt(autoPlayTrack);
                }
                // The launch index is used once, and autoPlayOnLoad is cleared below as well, so
                // row 0 is not started afterwards.
                autoPlayTrack = -1;
            } else {
                // No launch auto-play is pending, so there is nothing more to do.
                if (!autoPlayOnLoad) {
                    return;
                }
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !matches) {
                    playTrackAt(0);
                }
            }
            autoPlayOnLoad = false;
        }
    }

    /**
     * A named private preference file, separate from the per-activity getPreferences file that
     * holds the list position; it stores PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored mode wins; without one the activity's playlist, then the service's, then
     * SEQUENTIAL. A stored string that is not a ShuffleMode constant name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getPlayerPreferences().getString("PLAYLIST_MODE", null);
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
     * Scrolls to the row saved by saveListState, or row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when the layout manager reports -1 because no
     * row is fully visible, plus the playlist's playback state name and current index; commit
     * writes synchronously before returning.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * Starts the blinker and shows the time view, so blinking begins from the shown state; without
     * a time view it does nothing.
     */
    private void resetTimerBlink() {
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the service's playlist describes the same playlist as the activity's
     * (isSameAs, not identity); AudioServiceReceiver ignores every broadcast while this is false.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 write-settings access is granted at install, so the check is skipped and true
     * returned.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Zeroes the seek bar, looking it up on first use, and resets the time label to 0:00.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * A missing TelephonyManager counts as having a radio; only a reported PHONE_TYPE_NONE returns
     * false and blocks ringtones.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as the busy indicator; before the menu exists it sets
     * progressWhenReady instead, so onCreateOptionsMenu starts it later.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Also clears progressWhenReady, so a rebuilt menu does not start the indicator again.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Stops the blinker, leaving the time view in whichever visibility the last tick set.
     */
    private void pauseTimerBlink() {
        if (blinker != null) {
            blinker.stop();
        }
    }

    /**
     * Refreshes title, elapsed time and buttons from the service, but only while the service plays
     * this playlist; otherwise the controls are left as they are.
     */
    private void updatePlaybackUi() {
        if ((audioService != null) && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                // Only while the reference is null, so text set by broadcasts is not overwritten
                // on every refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    // Removing first keeps at most one progress tick queued however often this
                    // runs.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself reaches the manager through its
     * static setCurrentPlaylist slot, which is filled before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615206239_76de5563c0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206239_76de5563c0_playlist.json");
        Shoutcastradio_1615206239_76de5563c0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Screen title reported to the base activity's analytics hooks; the type below is the fixed
     * string "Radio".
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206239_76de5563c0_activity_title);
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
     * Parent class names come from the activity_000_classes string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Only the write-settings return is handled here: with access now granted and a request
     * pending it moves on to the storage permission step, and without access the pending request
     * is dropped. Every request code is also passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingType != -1) && (pendingTrack != -1)) {
                    applyWithStoragePermission(pendingType, pendingTrack);
                }
            } else {
                pendingType = -1;
                pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the transport and mode buttons by view id; a null view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service and starts from its current index, or 0
                // without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list the command goes to it; otherwise only the
                // list's own current row moves and the adapter redraws, so nothing starts playing.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two shuffle modes and shows a confirming toast.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; no playlist or a null mode
                // counts as OFF, so the first press then selects ONE_TRACK.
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
    }

    /**
     * A negative index means no valid row and is ignored.
     */
    @Override
    public void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's menu with the group id naming the action and the item id carrying the row
     * index, which onContextItemSelected reads back. Invalid rows get no entries, and a null item
     * gets the generic header and no info entry.
     */
    @Override
    public void onItemContextMenu(ContextMenu menu, int index) {
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneAllowed) && (hasPhoneRadio())) {
                menu.add(PERMISSION_REQUEST_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(PERMISSION_REQUEST_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(PERMISSION_REQUEST_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the row index set in onItemContextMenu; -1 and unknown groups go to the
     * superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                case PERMISSION_REQUEST_RINGTONE:
                    if (ringtoneAllowed) {
                        // Write-settings access comes first: with it the storage permission step
                        // follows, without it the user is sent to the settings screen and
                        // onActivityResult resumes the request.
                        if (canWriteSettings()) {
                            applyWithStoragePermission(PERMISSION_REQUEST_RINGTONE, index);
                        } else {
                            requestWriteSettingsAccess(PERMISSION_REQUEST_RINGTONE, index);
                        }
                    }
                    break;
                case PERMISSION_REQUEST_NOTIFICATION:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            applyWithStoragePermission(PERMISSION_REQUEST_NOTIFICATION, index);
                        } else {
                            requestWriteSettingsAccess(PERMISSION_REQUEST_NOTIFICATION, index);
                        }
                    }
                    break;
                case PERMISSION_REQUEST_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            applyWithStoragePermission(PERMISSION_REQUEST_ALARM, index);
                        } else {
                            requestWriteSettingsAccess(PERMISSION_REQUEST_ALARM, index);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String text = formatNowPlaying(selectedItem);
                                // Falls back to the station name when the item yields no text.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, StationNames.getStationName(this, appId));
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
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // onPrepareDialog for the progress dialog reads pendingItem and starts
                            // the fetch, so it must be set before showDialog.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem playItem = playlist.getItem(index);
                        // Only remote files that are not live streams can be downloaded.
                        if ((playItem != null) && playItem.isRemote() && !playItem.source.isStream()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(), so a later request with an intent of the same
                            // action does not replace an earlier PendingIntent.
                            int requestCode = RequestCodes.next();
                            Playlist pl = playlist;
                            String title = playItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (pl != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", pl.playlistId);
                            }
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615206239_76de5563c0_PlaylistManager.getPrefix());
                            if ((title != null) && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            // The play intent carries a PendingIntent that reloads the saved
                            // playlist, and the play intent itself is handed to the download as
                            // its auto-play intent.
                            Intent loadIntent = Shoutcastradio_1615206239_76de5563c0_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615206239_76de5563c0_playlist.json");
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // A bound cache service takes the request directly; otherwise a
                                // DOWNLOAD start intent with auto-play on carries the same URL and
                                // play intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(playItem.url, false, true, playPendingIntent);
                                } else {
                                    final String DOWNLOAD_ACTION = "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD";
                                    final String FROM_URI = "com.mivorio.dev315366.app303886.extra.FROM_URI";
                                    final String AUTOPLAY = "com.mivorio.dev315366.app303886.extra.AUTOPLAY";
                                    final String AUTOPLAY_INTENT = "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT";
                                    Intent intent = new Intent(DOWNLOAD_ACTION, null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra(FROM_URI, playItem.url);
                                    intent.putExtra(AUTOPLAY, true);
                                    intent.putExtra(AUTOPLAY_INTENT, playPendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if ((cacheItem != null) && cacheItem.isRemote() && !cacheItem.source.isStream()) {
                            if (audioCacheService != null) {
                                // Download only, with auto-play off; the unbound path sends the
                                // same request as a DOWNLOAD start intent.
                                audioCacheService.downloadIfMissing(cacheItem.url);
                            } else {
                                final String DOWNLOAD_ACTION = "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD";
                                final String FROM_URI = "com.mivorio.dev315366.app303886.extra.FROM_URI";
                                final String AUTOPLAY = "com.mivorio.dev315366.app303886.extra.AUTOPLAY";
                                Intent intent = new Intent(DOWNLOAD_ACTION, null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(FROM_URI, cacheItem.url);
                                intent.putExtra(AUTOPLAY, false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound service; while unbound this entry does nothing.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem deleteItem = playlist.getItem(index);
                        if (deleteItem != null) {
                            audioCacheService.cancelDownload(deleteItem.url);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrackAt(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16: {
                    // Pause, and stop below, act only when the row is the current track of this
                    // playlist on the service.
                    boolean pauseFile =
                            (audioService != null)
                                    && (playlist != null)
                                    && playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index);
                    if (pauseFile) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
                case 17: {
                    boolean stopFile =
                            (audioService != null)
                                    && (playlist != null)
                                    && playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index);
                    if (stopFile) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        // The current track is stopped first; either way its downloaded size is
                        // reset to 0 when the cache service is bound, and the list redraws.
                        boolean removeFile = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        boolean updateAdapter = false;
                        if (removeFile) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                            }
                            updateAdapter = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                            updateAdapter = true;
                        }
                        if (updateAdapter) {
                            RecyclerView.Adapter adapter = trackList.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case 19:
                    if (playlist != null) {
                        AudioItem deleteFile = playlist.getItem(index);
                        if (deleteFile != null) {
                            // Deletion goes through the bound service or, while unbound, a DELETE
                            // start intent for the same URL.
                            if (audioCacheService == null) {
                                final String DELETE_ACTION = "com.mivorio.dev315366.app303886.AudioCache.action.DELETE";
                                final String FROM_URI = "com.mivorio.dev315366.app303886.extra.FROM_URI";
                                Intent intent = new Intent(DELETE_ACTION, null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(FROM_URI, deleteFile.url);
                                startService(intent);
                            } else {
                                audioCacheService.deleteDownload(deleteFile.url);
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
     * Builds the screen, restores saved state, decides auto-play and then either starts a playlist
     * load through the manager, waits for a load already running, or builds the playlist from
     * resources at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615206239_76de5563c0_activity_title);
        // The controls stub is filled with the radio controls layout; NO_ID leaves the inflated
        // layout's own root id in place.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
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
        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not resize the RecyclerView itself, which lets it skip relayout of itself
        // when the adapter updates.
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);
        if (appId == -1) {
            appId = StationNames.getTitleResId(this);
        }
        boolean restoredTrackInfo;
        // Restores dialog texts, title and menu flags; an item whose info was still loading also
        // counts as restored track info.
        if (savedInstanceState != null) {
            restoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoredTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoredTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoredTrackInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Example: a fresh launch from the launcher auto-plays; a launch from the notification or
        // a recreation after rotation does not.
        autoPlayOnLoad = ((savedInstanceState == null) && !fromNotification);
        // While the manager is already loading, its broadcast will deliver the playlist; otherwise
        // a load is started here or the list is built directly.
        if (!Shoutcastradio_1615206239_76de5563c0_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Shoutcastradio_1615206239_76de5563c0_track_types, R.array.Shoutcastradio_1615206239_76de5563c0_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Max age example: a normal start passes 86400000 ms, that is 24 hours; with the
                // track info dialog shown or restored, 0 is passed.
                loadPlaylist(!showingTrackInfo && !restoredTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist comes straight from the four resource arrays, with
                // this class name as id, and is shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615206239_76de5563c0/radio_playlist_93";
                Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615206239_76de5563c0_track_files,
                        R.array.Shoutcastradio_1615206239_76de5563c0_track_titles,
                        R.array.Shoutcastradio_1615206239_76de5563c0_track_descriptions,
                        R.array.Shoutcastradio_1615206239_76de5563c0_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlaylistMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.playlistId = getClass().getName();
                playlist = trackBuilder.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // Only on a fresh start; after recreation the restored flags stand.
                refreshNeeded = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Shoutcastradio_1615206239_76de5563c0_track_types, R.array.Shoutcastradio_1615206239_76de5563c0_track_files);
            }
            // A running expansion gets the refresh indicator at once.
            if (Shoutcastradio_1615206239_76de5563c0_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 takes the text colour from the toolbar theme.
        applyToolbarTheme(-1);
    }

    /**
     * Builds the two dialogs by id; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Cancelling stops the fetch and removes the dialog so the next
                                // request builds it afresh; with no task running the cancel does
                                // nothing more.
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingItem = null;
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            }
                        });
            }
            break;
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Clearing the flag keeps a recreated activity from
                                        // reopening the dialog.
                                        showingTrackInfo = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                                .create();
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio options menu; the share item is kept as an always-shown action with an
     * icon, or removed. The refresh item stays only when refreshNeeded, and a refresh indicator
     * requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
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
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Loads the content ad into the same layout onCreate used.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    /**
     * Cancels a running info fetch, forgets the pending item and the service and stops the
     * blinker; unbinding and receiver removal happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinker != null) blinker.stop();
        super.onDestroy();
    }

    /**
     * handled marks items consumed here; the shuffle items leave it false, so the superclass also
     * sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved first, so refreshAdapter scrolls back to it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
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
            case R.id.share:
                // Share text: the service's now-playing text unless it is the no_track
                // placeholder, plus the URL of a remote current item; without an active service,
                // the playlist's current item; failing both, the station name.
                String text = "";
                if ((audioService != null) && audioService.isActive()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.url;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    text = formatNowPlaying(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, StationNames.getStationName(this, appId));
                }
                handled = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list position and playback state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retaining = false;
    }

    /**
     * Fills the dialog before each showing. For the info dialog, each section (artist, album,
     * year, stream status, description) shows its heading, divider and text only when its text is
     * non-empty. For the progress dialog it starts the fetch that later replaces it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title text.
                    String title = (trackInfoTitle == null) || (trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : trackInfoTitle;
                    titleText.setText(title);
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text is laid out; it
                            // restores the offset saved in onSaveInstanceState.
                            scrollView.post(
                                    new Runnable() {
                                        @Override
                                        public final void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch their status unless the URL equals lastBadHtml, in which case
                // empty info (title and description only) is shown at once.
                if (item.source.isStream()) {
                    if (isNewStatus(item.url)) {
                        pendingItem = item;
                        StreamInfoTaskCallback callback = new StreamInfoTaskCallback() {
                            @Override
                            public void onTaskComplete(StreamInfo streamInfo) {
                                showTrackInfo(item, streamInfo);
                            }
                        };
                        StreamInfoTask2 task = new StreamInfoTask2(callback);
                        infoTask = task;
                        task.execute(new String[]{item.url});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                pendingItem = item;
                // For files the callback fills artist, album and year, blank when the result is
                // null, and opens the info dialog on the UI thread.
                final TrackInfoTaskCallback callback = new TrackInfoTaskCallback() {
                    @Override
                    public void onTaskComplete(final TrackInfo result) {
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = (result != null) ? result.artist : "";
                                    trackInfoAlbum = (result != null) ? result.album : "";
                                    trackInfoYear = (result != null) ? result.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // Asset items are opened from the app's assets under the playlist folder when one
                // is set: folder "music" and URL "a.mp3" open "music/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    infoTask = task;
                    try {
                        String fileName = item.url;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = (folder != null) && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String format = "Unable to get information for %s.";
                                    String message = String.format(format, item.url);
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    Toast.makeText(Shoutcastradio_1615206239_76de5563c0.this, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                // Other file items are read from their URL.
                StreamInfoTask streamTask = new StreamInfoTask(callback);
                infoTask = streamTask;
                streamTask.execute(new String[]{item.url});
                return;
            }
            // No pending item: the progress dialog is removed and an error toast shown. Posting
            // defers the removal until showDialog has finished showing the dialog.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        Toast.makeText(Shoutcastradio_1615206239_76de5563c0.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the request type set in applyWithStoragePermission. An empty result
     * array (an interrupted request) or a denial sets nothing, and the pending pair is cleared for
     * every code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_ALARM:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingTrack = -1;
    }

    /**
     * On return to an expandable playlist, ads are reset; an EXPANDED status triggers another
     * expansion, a SAVED status reloads the file with a 24-hour max age, and any other status
     * leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615206239_76de5563c0_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    long maxAge = 86400000L;
                    loadPlaylist(maxAge);
                }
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
     * Marks that the activity is being kept across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read live from the dialog only while it is visible; pendingItem is
     * written only when set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is pending, binds the cache service,
     * registers the three local receivers and refreshes the controls for a service that is already
     * bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        if ((!serviceBound) && (!bindPending)) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // A null receiver field means it is not registered; onStop unregisters and nulls each one,
        // so registration and removal stay paired.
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache task, unbinds
     * both services and unregisters the receivers. View references are dropped so the next start
     * looks them up again, and the refresh indicator stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615206239_76de5563c0_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * A swatch of -1 leaves the controls background alone; the title text colour then tints the
     * controls, where -1 means the toolbar theme's text colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int titleTextColor) {
        if (swatchRgb != -1) {
            toolbarColor = swatchRgb;
            LinearLayout audioLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (audioLayout != null) {
                audioLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(titleTextColor);
    }

    /**
     * Empty override, so the superclass's handling does not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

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
     * Applies audio service broadcasts to the controls, but only while the service plays this
     * activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The state extra is a PlaybackState name; valueOf throws on a missing or unknown
                // one.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button, restarts the blink and zeroes the progress
                    // while the new track loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimerBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetTimerBlink();
                        // A stop blanks the title unless it already shows the no_track
                        // placeholder.
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi restarts the once-a-second progress updater.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTimerBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        pauseTimerBlink();
                        break;
                    default:
                        break;
                }
                // Every state broadcast redraws the list after the controls are updated.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra reads as 0.
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                    return;
                }
                int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                setCurrentTimeText(TimeFormatter.format(pos));
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text arriving while the
                // service is stopped is blanked, unless the title currently shows the placeholder.
                if ((text != null) && (text.length() != 0)) {
                    if ((audioService != null)
                            && (audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // Only ERROR changes anything here: its message replaces the title; TRACK_CHANGED and
            // any other action are ignored.
            if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String extraMsg = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (extraMsg != null) {
                    setTrackTitle(extraMsg);
                }
            }
        }
    }

    /**
     * Takes up playlists produced by the playlist manager and keeps the refresh indicator in step
     * with its results.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // isPlayingOldPlaylist stays true only with a service whose list is null or the
                // same playlist as the current one; after the swap such a service is given the new
                // object.
                boolean isPlayingOldPlaylist = true;
                if ((audioService == null)
                        || (audioService.getPlaylist() != null) && !audioService.getPlaylist().isSameAs(playlist)) {
                    isPlayingOldPlaylist = false;
                }
                // A loaded playlist starts with repeat off and the stored shuffle mode;
                // getPlaylistMode runs before the field is replaced, so without a stored mode the
                // old playlist's mode carries over.
                Playlist.RepeatMode orgRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode orgShuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615206239_76de5563c0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = orgRepeatMode;
                    playlist.shuffleMode = orgShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // The loaded list is saved back through the manager right after it is taken
                    // up.
                    savePlaylist();
                    if (isPlayingOldPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if ((audioService != null) && isPlayingCurrentPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        pauseTimerBlink();
                    }
                }
                return;
            }
            // No saved file could be used, so the list is rebuilt from resources.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingOldPlaylist = true;
                if ((audioService == null)
                        || (audioService.getPlaylist() != null) && !audioService.getPlaylist().isSameAs(playlist)) {
                    isPlayingOldPlaylist = false;
                }
                Playlist.RepeatMode orgRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode orgShuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615206239_76de5563c0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = orgRepeatMode;
                    playlist.shuffleMode = orgShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // No save here; the expand request already asked the manager to save after
                    // expanding.
                    if (isPlayingOldPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the indicator even when the manager published no playlist.
                stopRefreshProgress();
                return;
            }
            // PLAYLIST_SAVED needs nothing; an ERROR with ERROR_EXPANDING stops the indicator,
            // other statuses are ignored, and an unknown status name makes valueOf throw.
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (text != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(text);
                    switch (status) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Background pass that reconciles the cache service's record for each playlist URL with the
     * files on disk and with what the service is playing, and returns whether any record changed.
     * onPostExecute then redraws the list unless the task was cancelled; the loop checks
     * isCancelled on every row, so a cancel in onStop ends it between rows.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services the pass reads.
         */
        Shoutcastradio_1615206239_76de5563c0 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isAppPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, current is AudioItem.empty(), so no row
                    // matches as current.
                    AudioItem current = isAppPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < size) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.url;
                            boolean isCurrent = audioItem.isSameTrack(current);
                            if (activity.audioCacheService.contains(url)) {
                                CacheItem item = activity.audioCacheService.getItem(url);
                                // A kept item is marked not downloaded when caching is off or its
                                // file is gone.
                                if (item.keep) {
                                    if (!(cachingEnabled && activity.isCachedFile(item.fileName))) {
                                        activity.audioCacheService.setDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A non-kept DOWNLOADED entry is confirmed when caching is on
                                    // and the file exists, and reset to NONE otherwise; either way
                                    // counts as a change.
                                    if (cachingEnabled && activity.isCachedFile(item.fileName)) {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = item.state;
                                // With auto-download on, QUEUED remote files that are not streams
                                // are fetched; a row still marked PLAYING or STREAMING that is not
                                // the current track of this list becomes STOPPED.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (audioItem.isRemote() && !audioItem.source.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.url);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
                                        && (!isAppPlayingPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row becomes STREAMING or PLAYING while playing and
                            // PAUSED while paused; in any other service state it is left as it is.
                            if (isAppPlayingPlaylist && isCurrent) {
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
                                activity.audioCacheService.setState(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the disk reconciliation runs, and rows that need no
                    // change continue without marking a change.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < size) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.url;
                            if (activity.audioCacheService.contains(url)) {
                                CacheItem item = activity.audioCacheService.getItem(url);
                                if (item.keep) {
                                    if (cachingEnabled && activity.isCachedFile(item.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(url, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.isCachedFile(item.fileName)) {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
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
        protected final void onCancelled() {
        }

        /**
         * Redraws only when the pass changed something and was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object param) {
            Boolean changed = (Boolean) param;
            if (!isCancelled() && changed && (activity.trackList != null)) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615206239_76de5563c0 page) {
        page.infoTask = null;
    }

    /**
     * onPrepareDialog scrolls the description to trackInfoScrollY, so 0 makes the next info dialog
     * open at the top.
     */
    static void resetTrackInfoScroll(Shoutcastradio_1615206239_76de5563c0 page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * With pendingItem null, onSaveInstanceState writes no GettingTrackInfo entry, so a recreated
     * activity does not treat the info as still loading.
     */
    static void clearPendingItem(Shoutcastradio_1615206239_76de5563c0 page) {
        page.pendingItem = null;
    }
}
