/*
 * Runs a radio playlist screen: it gets a playlist, shows it in a RecyclerView, and drives
 * playback through a bound AudioService and downloads through a bound AudioCacheService. The
 * playlist is either built directly from resource arrays in onCreate or requested from the
 * playlist manager service. The manager's LOADED, EXPANDED and ERROR broadcasts then install the
 * playlist through updateAdapter and syncServicePlaylist. onStart binds both services and
 * registers three local receivers, and onStop saves, unbinds and unregisters them in the reverse
 * direction. The audio connection callback and updateAdapter both reconcile the activity's
 * playlist with the service's and run any pending auto-play, so whichever of the two events comes
 * second starts playback. Track info uses two managed dialogs: a context-menu choice stores
 * pendingItem and shows progress dialog 3, onPrepareDialog starts a background fetch, and
 * showTrackInfo swaps dialog 3 for the filled info dialog 2.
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
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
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
 * Activity for one radio playlist; it also serves as the click listener for its transport buttons
 * and as the row-click and row-context-menu listener handed to its PlaylistAdapter.
 */
public class Shoutcastradio_1615199465_a533ceb804 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether a parent screen
     * exists, passing the fixed key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private static boolean enabled = true;
    /**
     * Item whose info dialog is being prepared. It is set from the context menu's info action,
     * saved under "GettingTrackInfo" so a recreated activity still knows it, and cleared when info
     * arrives, when the progress dialog is cancelled and in onDestroy.
     */
    AudioItem pendingItem;
    /**
     * Background fetch currently running for pendingItem; kept so that cancelling the progress
     * dialog or destroying the activity can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URI for which isNewBadHtml answers false, which makes onPrepareDialog skip the
     * network fetch and show the info dialog with StreamInfo.unknown(). It is saved and restored
     * under "LastBad7Html", and volatile so a write made on one thread is seen by the others.
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True while info dialog 2 is meant to be on screen. onPrepareDialog only fills the dialog
     * when this is set, and the value is carried across recreation with the trackInfo fields
     * below.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's description. onSaveInstanceState captures it,
     * and onPrepareDialog restores it in a posted runnable, while showTrackInfo resets it to 0 so
     * new info starts at the top.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from onServiceConnected until onServiceDisconnected or until onStop unbinds; playTrack
     * uses it to decide between binding and refreshing the UI at once.
     */
    private boolean serviceBound;
    /**
     * Set as soon as bindService is called, before the connection arrives, so that onStart does
     * not issue a second bind; onStop clears it together with serviceBound.
     */
    private boolean bindRequested;
    /**
     * Tracks the cache service binding separately, since it connects and disconnects independently
     * of the audio service.
     */
    private boolean cacheBound;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Requests that track 0 play once both the playlist and the service are present. It is only
     * true on a first creation that was not opened from a notification, and it is cleared by
     * whichever of the connection callback and updateAdapter acts on it.
     */
    private boolean autoPlayPending;
    private boolean retaining;
    private Playlist playlist;
    /**
     * Whether the playlist comes from the playlist manager's load and expand cycle rather than
     * straight from resources; it decides whether onRestart and onStop talk to the manager at all.
     */
    private boolean playlistExpandable;
    /**
     * Index from the "AutoPlayTrack" launch extra, or -1 for none. When present it wins over
     * autoPlayPending and is consumed after one attempt.
     */
    private int autoPlayTrack;
    private CacheSession cacheHolder;
    /**
     * Cache reconciliation task; onStop cancels it so it stops walking the playlist once the
     * activity is no longer visible.
     */
    private PlaylistCacheTask cacheSyncTask;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Whether the refresh menu entry is kept. It is true for expandable playlists, and
     * onCreateOptionsMenu removes the entry otherwise.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item found in the last created options menu, or null when the menu has not been
     * built yet or refresh was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was requested while refreshMenuItem was still null.
     * onCreateOptionsMenu replays it, and the flag is saved as "StartProgressWhenActionReady" so
     * the spinner survives recreation.
     */
    private boolean progressActive;
    private boolean showShareAction;
    /**
     * These four flags gate the ringtone, notification, alarm and share entries of the row context
     * menu. The constructor starts the first three as false and share as true, and
     * onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * Context-menu kind (1 ringtone, 2 notification, 3 alarm) waiting for a permission grant, or
     * -1. It also serves as the permission request code, which lets onRequestPermissionsResult
     * know which sound to set.
     */
    private int pendingPermissionType;
    /**
     * Row index waiting alongside pendingPermissionType; both are reset to -1 together whenever
     * the request completes, is refused or is cancelled.
     */
    private int pendingPermissionRequest;
    /**
     * Tint applied by applyAccent to the play, pause and stop icons and to the title and time
     * text; themeAccent holds the theme's accent resolved against it.
     */
    private int accentColor;
    private int themeAccent;
    private int toolbarColor;
    /**
     * Last text put in the track title view. It is kept even when the view is missing, so
     * onSaveInstanceState can store it, and the Stopped and now-playing handlers compare it with
     * the "no track" string.
     */
    private String statusText;
    /**
     * Resource-derived value fetched once in onCreate and passed to StationNames.getStationName to
     * build the fallback share text.
     */
    int accentColorIndex;
    /**
     * Player type read from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode;
    /**
     * Single Toast reused by showToast, so a quick series of shuffle or repeat messages replaces
     * the text on screen instead of queuing several toasts.
     */
    private Toast toast;
    /**
     * Visibility the blink runnable applies next; it flips on every run, so the time label
     * alternates between shown and hidden.
     */
    private boolean progressBlinkVisible;
    private View trackInfoView;
    /**
     * Drives the blinking of the current-time label. It is started in the Preparing, Playing and
     * Stopped states and stopped on Paused and in onDestroy.
     */
    private BlinkController blinkController;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Created with the no-argument constructor on the thread that constructs the activity, which
     * is the main thread, so runnables posted here can touch views.
     */
    private final android.os.Handler handler;
    private int displayRotation;
    /**
     * Self-rescheduling one-second refresh of the position display; see the constructor for how it
     * ends.
     */
    private Runnable progressTicker;

    /**
     * Sets defaults and builds the callbacks the rest of the class depends on. The fields set to
     * -1 here use -1 as "none", and the play mode starts as STREAM until onStart reads the
     * preference.
     */
    public Shoutcastradio_1615199465_a533ceb804() {
        super();
        this.playbackMode = PlayerType.STREAM;
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder handed out by both services is a ServiceBinder whose serviceReference
                // is dereferenced to reach the service object directly.
                audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                serviceBound = true;
                // Does nothing unless the service is already playing this activity's playlist, so
                // a fresh service leaves the controls untouched.
                updatePlaybackUi();
                // A service found paused on this playlist leaves the time label steady instead of
                // blinking.
                if (audioService != null && isPlayingCurrent() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) blinkController.stop();
                }
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // Computed before the playlist may be swapped below: it records whether the
                    // service already held a playlist equivalent to ours. The auto-play checks
                    // below use it to avoid restarting a paused session of this same playlist.
                    boolean isPlaying = playlist.isSameAs(servicePlaylist);
                    // There are three outcomes. A non-empty equivalent service playlist is
                    // adopted, so the current index and state come from the service. An empty or
                    // missing one is replaced by ours. A non-empty different one is left alone so
                    // other content keeps playing.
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
                        // Hands the activity's playlist to an idle service so that later play
                        // intents, which carry only an index, resolve against it.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    // An explicit launch track plays only when the service is stopped, or is
                    // paused on some other playlist. The request is consumed either way. For
                    // example, AutoPlayTrack=2 while this playlist is paused leaves playback alone
                    // and resets autoPlayTrack to -1, and the return skips the autoPlayPending
                    // branch.
                    if (autoPlayTrack >= 0) {
                        if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                        return;
                    }
                    // Same rule as above but for track 0. The flag is cleared even when nothing is
                    // started, so a later reconnection does not auto-play.
                    if (autoPlayPending) {
                        if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                cacheBound = true;
                // The shared cache file is named first, then mergeCache is called with this
                // activity's own cache file name; both names are fixed strings.
                audioCacheService.setCacheFile("audio_cache.dat");
                audioCacheService.mergeCache("Shoutcastradio_1615199465_a533ceb804_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                cacheHolder = null;
            }
        };
        this.handler = new android.os.Handler();
        // Reads the service position and shows it on the seek bar (when one is attached) and in
        // the time label, where -1 shows as 0:00. It reposts itself after 1000 ms only while the
        // service reports playing, so the loop ends by itself after a pause or stop.
        this.progressTicker = new Runnable() {
            @Override
            public final void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int pos = audioService.getPosition();
                        if (pos != -1) {
                            seekBar.setProgress(pos);
                            setCurrentTime(TimeFormatter.format(pos));
                        } else {
                            seekBar.setProgress(pos);
                            setCurrentTime("0:00");
                        }
                        if (audioService.isPlaying()) {
                            // Scheduled through whichever view exists, so the runnable runs on
                            // that view's UI thread.
                            seekBar.postDelayed(progressTicker, 1000L);
                        }
                        return;
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressTicker, 1000L);
                    }
                }
            }
        };
        this.toast = null;
        this.accentColor = -536870913;
        this.themeAccent = -536870913;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.showShareAction = true;
        this.progressBlinkVisible = false;
        // toggles the visibility of the current time on every tick
        this.blinkController = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    // Applies the current flag value and then inverts it. For example, the runs go
                    // hidden, shown, hidden and so on when the flag starts false.
                    currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                    progressBlinkVisible = !progressBlinkVisible;
                }
            }
        });
        // -1 marks "unknown rotation", "no pending permission" and "no auto-play track"; for
        // accentColorIndex it means "not looked up yet".
        this.displayRotation = -1;
        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
        this.accentColorIndex = -1;
        this.autoPlayTrack = -1;
    }

    /**
     * Builds share text for one item and returns it wrapped in the R.string.listening_to format.
     * With a title, the album, artist and year that are present follow in parentheses, joined by
     * ", ". For example, title "News", no album, artist "Anna" and year "1999" give "News (Anna,
     * 1999)". A remote item also gets a space and its URI appended. Without a title the bare URI
     * is used, and a null item yields an empty argument.
     */
    private String buildListeningText(AudioItem trackInfo) {
        String text = "";
        if(trackInfo != null) {
            String title = trackInfo.title;
            if (title != null && title.length() > 0) {
                String album = trackInfo.album;
                String artist = trackInfo.artist;
                String year = trackInfo.year;
                // An int flag that is 1 when album is non-null and non-empty and 0 otherwise; it
                // is used exactly like the two booleans below.
                int hasAlbum = ((album == null ? 0 : (album.length() > 0 ? 1 : 0)) == 0 ? 0 : 1);
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean gotYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of album, artist and year is
                // present, so a title with none of them stays bare.
                if (hasAlbum != 0 || hasArtist || gotYear) {
                    title = title + " (";
                    if (hasAlbum != 0) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + "" + ", " + artist;
                        }
                        if (gotYear) {
                            title = title + "" + ", " + year;
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (gotYear) {
                            title = title + "" + ", " + year;
                        }
                    } else if (gotYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (trackInfo.isRemote()) {
                    title = ((title.length() <= 0) ? title : title + " ");
                    title = title + trackInfo.uri;
                }
                text = title;
            } else {
                // An empty title falls back to the URI alone, whether or not the item is remote.
                String uri = trackInfo.uri;
                if (uri != null && uri.length() > 0) {
                    text = trackInfo.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Compares against "mounted", the value of Environment.MEDIA_MOUNTED, so shared or read-only
     * storage counts as not available.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * Before API 23 the write-settings permission is granted at install time, so only M and later
     * need the runtime check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return android.provider.Settings.System.canWrite(this);
        return true;
    }

    /**
     * Asks the telephony service by its name "phone"; a device reporting PHONE_TYPE_NONE has no
     * call audio, so the ringtone entry is hidden and setAsSound refuses type 1.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = null;
        telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // A missing TelephonyManager is treated as a device with telephony.
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Null gives false. Otherwise the answer is true unless the string equals lastBadHtml; while
     * lastBadHtml is null, every non-null URI counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return (html != null && !html.equals(this.lastBadHtml));
    }

    /**
     * Resolves the shuffle mode in this order: the saved "PLAYLIST_MODE" preference, then the
     * activity playlist's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        String savedMode = this.getPrefs().getString("PLAYLIST_MODE", null);
        // Enum.valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
        // constant.
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if(shuffleMode == null) {
            if(this.playlist != null) shuffleMode = this.playlist.shuffleMode;
            else if(this.audioService != null) shuffleMode = this.audioService.getShuffleMode();
            else shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * True only when both the service and the activity playlist exist and the service's playlist
     * is equivalent by isSameAs; most UI updates in this class are gated on it.
     */
    private boolean isPlayingCurrent() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Maps the sound type codes used by setAsSound (1 ringtone, 2 notification, 4 alarm) to their
     * labels. The context menu's alarm kind 3 is converted to 4 before it arrives here, and any
     * other value throws.
     */
    private String getTypeName(int ringtoneType) {
        int id;
        switch(ringtoneType) {
            case 1: {
                id = R.string.ringtone;
                break;
            }
            case 2: {
                id = R.string.notification_sound;
                break;
            }
            case 4: {
                id = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return this.getString(id);
    }

    /**
     * Always yields "radio_event"; callers discard the result.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Shows the pause button while this playlist is playing and the play button otherwise. A
     * playing service on a different playlist therefore still shows play here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // The argument is ignored unless isPlayingCurrent holds.
        boolean playing = (!isPlaying ? false : this.isPlayingCurrent());
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if(this.pauseButton == null) this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if(this.pauseButton != null) {
            if(playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With the menu already built, the refresh item's action view is expanded now and nothing is
     * left pending. Without it, progressActive is set so that onCreateOptionsMenu starts the
     * spinner later.
     */
    private void startRefreshAnimation() {
        boolean async = true;
        if(this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            async = false;
        }
        this.progressActive = async;
    }

    private void stopRefreshAnimation() {
        if(this.refreshMenuItem != null) MenuItemCompat.collapseActionView(this.refreshMenuItem);
        this.progressActive = false;
    }

    /**
     * Second step of the set-as-sound chain. It remembers the menu kind and row, then either acts
     * at once when storage permission is held, or asks for it. Asking shows a rationale dialog
     * first when Android says one is due. The request code is the menu kind, so
     * onRequestPermissionsResult can map 1, 2 and 3 to sound types 1, 2 and 4.
     */
    private void ensureStoragePermission(int ringtoneType, int adapterPos) {
        this.pendingPermissionType = ringtoneType;
        this.pendingPermissionRequest = adapterPos;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Menu kind 3 (alarm) becomes sound type 4 here, which is the code setAsSound and
            // getTypeName expect.
            switch(ringtoneType) {
                case 1: {
                    this.setAsSound(adapterPos, 1);
                    break;
                } case 2: {
                this.setAsSound(adapterPos, 2);
                break;
            } case 3: {
                this.setAsSound(adapterPos, 4);
                break;
            }
            }
            // The work ran synchronously, so nothing is left waiting.
            this.pendingPermissionType = -1;
            this.pendingPermissionRequest = -1;
        } else {
            // Android reports that the user refused before, so an explanation is shown first and
            // the request is only made if they confirm.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the remembered menu kind, so the result
                                // handler can still tell which sound to set.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615199465_a533ceb804.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionType);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                return;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                };
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            }
        }
    }

    /**
     * First step of the set-as-sound chain on API 23 and later when the app may not write system
     * settings. It remembers the kind and row and offers the system write-settings screen for this
     * package, with request code 50. onActivityResult(50) then checks the permission again and
     * continues with ensureStoragePermission.
     */
    private void ensureSettingsPermission(int ringtoneType, int adapterPos) {
        this.pendingPermissionType = ringtoneType;
        this.pendingPermissionRequest = adapterPos;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package URI makes the settings screen open directly on this app's
                        // entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        return;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        };
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    /**
     * Both buttons share one click listener, which tells them apart by BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. Back or an outside touch goes to the cancel listener, so every way out of
     * the dialog reaches one of the two.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Final step of the track-info flow, called with fetched or empty info. Task and pending item
     * are cleared at once. The dialog swap is posted to the handler so it runs on the main thread
     * whichever thread calls this.
     */
    void showTrackInfo(final AudioItem trackInfo, final StreamInfo streamInfo) {
        this.infoTask = null;
        this.pendingItem = null;
        if(this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog both dismisses progress dialog 3 and discards it, so the next
                    // info request gets a fresh one from onCreateDialog.
                    removeDialog(3);
                    setStreamTrackInfo(trackInfo, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(trackInfo.uri);
                }
            });
        }
    }

    /**
     * Fills the fields that onPrepareDialog shows. Artist, album and year are emptied, so their
     * rows are hidden for this kind of info.
     */
    private void setStreamTrackInfo(AudioItem trackInfo, StreamInfo streamInfo) {
        String shoutcastText;
        // Uses an identity comparison: only info that is not the StreamInfo.unknown() object adds
        // the metadata block.
        if (streamInfo != null && streamInfo != StreamInfo.unknown()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty current song is placed under the item title with a blank line between
            // them, using two platform line separators.
            this.trackInfoTitle = streamInfo.getSongTitle().length() > 0
                    ? trackInfo.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() : trackInfo.title;
            // Builds five lines: online or offline status, current and unique listeners, peak,
            // maximum and bitrate.
            shoutcastText = new StringBuilder()
                    .append(this.getString(streamInfo.streamStatus != 0
                            ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.peakListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.maxListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.bitrate))).toString();
        } else {
            this.trackInfoTitle = trackInfo.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = trackInfo.description;
    }

    /**
     * Writes the mode onto the activity playlist and onto the service's playlist, which may be a
     * different object, then persists it under "PLAYLIST_MODE". That key is read first by
     * currentShuffleMode, so later builds and loads pick it up. commit() writes synchronously. The
     * menu passes a null message (no toast), while the on-screen indicator passes the text to
     * show.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        // Preferences come from the shared "AudioActivity" file used by getPrefs, not from
        // getPreferences, which holds the list position.
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Same pattern as setShuffleMode for the repeat mode, persisted under "REPEAT_MODE"; the
     * service takes it through setRepeatMode instead of a field write.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the shared Toast is created once with empty
     * text and then retexted on each call.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
            }
            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Starts SetRingtoneService for the row at adapterIndex with sound type what (1, 2 or 4). The
     * checks run in order: storage mounted, playlist present, valid index, not a stream, and for
     * ringtones a telephony device. Each failed check shows its own toast. The item, its playlist
     * folder and the type go to the service as extras.
     */
    private void setAsSound(int adapterIndex, int what) {
        if (Shoutcastradio_1615199465_a533ceb804.isExternalStorageMounted()) {
            if(this.playlist != null) {
                AudioItem trackInfo = null;
                if(this.playlist.isValidIndex(adapterIndex)) {
                    trackInfo = this.playlist.getItem(adapterIndex);
                }
                if(trackInfo != null) {
                    // Only type 1 needs telephony. For example, on a device without telephony type
                    // 2 passes, while type 1 falls through to the message below.
                    if(!trackInfo.type.isStream() && (this.hasTelephony() || what != 1)) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", trackInfo);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", what);
                        this.startService(intent);
                    } else {
                        // A stream explains itself with the sound type's label. Otherwise the
                        // refusal can only come from the missing telephony on a ringtone request.
                        if(trackInfo.type.isStream()) {
                            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getTypeName(what)), Toast.LENGTH_LONG).show();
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
        } else
        {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getTypeName(what)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes title, time, ticker and buttons, but only when the service plays this playlist. An
     * active service gets its now-playing title (when the title view is not yet cached), its
     * position, and a restarted ticker if it is playing. An inactive one shows 0:00.
     */
    private void updatePlaybackUi() {
        if(this.audioService != null && this.isPlayingCurrent()) {
            int pos;
            if(this.audioService.isActive()) {
                // playTrack and onStop null the cached title view, which is what makes the title
                // get set again after those calls.
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                pos = this.audioService.getPosition();
                this.setCurrentTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if(this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Removing before posting keeps a single ticker chain; otherwise every call
                    // would start another loop firing each second.
                    this.currentTimeView.removeCallbacks(this.progressTicker);
                    this.currentTimeView.postDelayed(this.progressTicker, 1000);
                }
            } else {
                this.setCurrentTime("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Stores the text even if the view is missing, since statusText is what gets saved and
     * compared later.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if(this.trackTitleView == null) this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        if(this.trackTitleView != null) this.trackTitleView.setText(title);
    }

    /**
     * Looks the view up lazily, once; onStop does not clear this cache, unlike the title view.
     */
    private void setCurrentTime(String timeStr) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if(this.currentTimeView != null) this.currentTimeView.setText(timeStr);
    }

    /**
     * Picks the control tint and applies it. -1 means "derive it": the toolbar theme's text color
     * is used if that theme attribute exists, or else accentColor keeps its previous value. As a
     * result an explicit white (0xFFFFFFFF, which is -1) cannot be requested directly.
     */
    private void applyAccent(int accent) {
        int i = 0;
        if(accent == -1) {
            i = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if(i != 0) {
                Context themedContext = ThemeUtils.createThemedContext(this, i);
                accent = ThemeUtils.getTextColor(themedContext);
                this.accentColor = accent;
            }
        } else {
            this.accentColor = accent;
        }
        // themeAccent defaults to accentColor, then becomes the toolbar theme's accent with
        // accentColor as fallback when that theme resolves.
        this.themeAccent = this.accentColor;
        int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if(themeRes != 0) {
            this.themeAccent = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeRes), this.accentColor);
        }
        ImageView imageButton = (ImageView) this.findViewById(R.id.play);
        if(imageButton != null) {
            imageButton.setColorFilter(this.accentColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageButton = (ImageView) this.findViewById(R.id.pause);
        if(imageButton != null) {
            imageButton.setColorFilter(this.accentColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) this.findViewById(R.id.track_title);
        if(textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView) this.findViewById(R.id.time_current);
        if(textView != null) {
            textView.setTextColor(this.accentColor);
        }
        imageButton = (ImageView) this.findViewById(R.id.stop);
        if(imageButton != null) {
            imageButton.setColorFilter(this.accentColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * color -1 leaves the control strip background unchanged, and darkColor becomes the accent; a
     * darkColor of -1 makes applyAccent derive the tint from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int darkColor) {
        if(color != -1) {
            this.toolbarColor = color;
            LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if(linearLayout != null) linearLayout.setBackgroundColor(this.toolbarColor);
        }
        this.applyAccent(darkColor);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1615199465_a533ceb804_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Overrides without calling super, so any handling a superclass has for this hint is skipped
     * here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Find the compatibility parent activity class names as a String array.
     *
     * @return A String array with the names of the parent activity classes.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if(index >= 0) {
            this.playTrack(index);
            getEventName();
            this.getActivityTitleForAnalytics();
        }
    }

    /**
     * Starts playback of one row. The cursor is moved on the activity playlist, and the item is
     * read from the adapter; with no adapter or no item, nothing is sent. The service gets the
     * playlist, and a play intent carrying TRACK_INDEX is delivered through startService, so
     * playback continues after the activity unbinds.
     */
    private void playTrack(int index) {
        Playlist playlist = this.playlist;
        if(playlist != null) playlist.setCurrentIndex(index);
        AudioItem track = null;
        // The adapter, not the playlist, decides whether the index maps to an item.
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) track = ((PlaylistAdapter)adapter).getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view forces the next updatePlaybackUi to look it up again
            // and set the new now-playing text.
            this.trackTitleView = null;
            // When not yet bound, the play intent doubles as the bind intent, and the connection
            // callback finishes the UI work.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service while carrying over the service's position and
     * state. Callers assign the new playlist to this.playlist before calling. A service already
     * holding that instance therefore skips the index mapping, and one holding an unrelated
     * playlist is left untouched by the early return. Without a service playlist, the new one is
     * simply handed over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Runs only when the service still holds an older instance; equivalence by
                // isSameAs decides whether that older instance is worth mapping from.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's stored index is trusted only if its item still equals the
                    // service's current item. Otherwise the current item is looked up in the new
                    // list by identity and then by URI. For example, if that URI now sits at
                    // position 6, index becomes 6, and an item not found gives -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new playlist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied even when the mapping was skipped, so the new
                // playlist reports what the service is doing.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // Reached both after mapping and when the service had no playlist; the early return
            // above is the only path that keeps the service's playlist.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * The group id carries the action and the item id carries the row index, which is how
     * onContextItemSelected decodes the choice. The info entry needs a real item, and the header
     * falls back to a generic title without one.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem track = this.playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires telephony, matching the check in setAsSound.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the group id (action) and item id (row) of a context-menu choice: 6 info, 1 to 3
     * sound types, 4 share, 11 download then play, 12 download, 13 cancel download, 14 and 15
     * play, 16 pause, 17 stop, 18 stop and reset download size, 19 delete download. Every listed
     * group returns true even when nothing could be done, and other groups go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // Item id -1 means no row was attached, so the choice is not one of these row actions.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch(groupId) {
            // Only records the item and shows progress dialog 3; onPrepareDialog starts the actual
            // fetch.
            case 6: {
                if(playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if(selectedItem != null) {
                        pendingItem = selectedItem;
                        this.showDialog(3);
                    }
                }
                break;
            } case 1: {
                if (ringtoneAllowed) {
                    // Write-settings permission is obtained first where needed, then storage
                    // permission; both steps carry the same menu kind and row.
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, index);
                    } else {
                        ensureSettingsPermission(1, index);
                    }
                }
                break;
            } case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, index);
                    } else {
                        ensureSettingsPermission(2, index);
                    }
                }
                break;
            } case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, index);
                    } else {
                        ensureSettingsPermission(3, index);
                    }
                }
                break;
            } case 4: {
                android.content.Intent shareIntent = null;
                if (shareAllowed) {
                    if (playlist != null) {
                        // get info for selected track
                        AudioItem trackInfo = playlist.getItem(index);
                        if (trackInfo != null) {
                            String text = buildListeningText(trackInfo);
                            // An empty result falls back to the station name wrapped in the same
                            // listening format.
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                            }
                            shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            } case 11: {
                // download, then play
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next().
                        // Two PendingIntents for the same component and action with equal request
                        // codes would be matched and share one entry under flags 0.
                        int playCode = RequestCodes.next();
                        Playlist pl = playlist;
                        String title = track.title;

                        Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (pl != null) {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", pl.id);
                        }
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615199465_a533ceb804_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        // A service PendingIntent for loading the saved playlist JSON travels
                        // inside the play intent, next to the playlist id and manager prefix.
                        Intent loadIntent = Shoutcastradio_1615199465_a533ceb804_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615199465_a533ceb804_playlist.json");
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        // The play request is wrapped so the cache side can start it when the
                        // download finishes.
                        PendingIntent playOp = PendingIntent.getService(this, playCode, intent, 0);
                        if (playOp != null) {
                            // A bound cache service is called directly. Otherwise the same request
                            // is sent as a DOWNLOAD intent with AUTOPLAY true and the play
                            // PendingIntent, which also starts the service if it is not running.
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true, playOp);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playOp);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            } case 12: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        Intent intent;
                        // Same bound-or-intent pattern as above, but with AUTOPLAY false and no
                        // play request, so the file is only fetched.
                        if (audioCacheService != null) {
                            audioCacheService.downloadIfMissing(track.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            } case 13: {
                // Cancelling needs the bound cache service; without it this choice does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            } case 17: {
                // Stop (17) and pause (16) act only on the service's current track of this same
                // playlist; choosing them on any other row does nothing.
                boolean trackPlaying = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        trackPlaying = true;
                    }
                }
                if (trackPlaying) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            } case 16: {
                boolean trackPlaying = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        trackPlaying = true;
                    }
                }
                if (trackPlaying) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            } case 14:
            case 15: {
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            } case 18: {
                // If the row is the service's current track, playback is stopped first and the
                // row's downloaded size is then reset to 0 when the cache is bound. Any other row
                // is reset only when the cache is bound. The list is redrawn only when something
                // changed.
                boolean handled = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        }
                        handled = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                            handled = true;
                        }
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            } case 19: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        Intent intent;
                        // Without a bound cache service the deletion is sent as a DELETE intent to
                        // AudioCacheService.
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteDownload(track.uri);
                        }
                    }
                }
                break;
            } default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Builds the managed dialogs. The platform creates each id once and calls onPrepareDialog
     * before every show: 2 is the info dialog and 3 the indeterminate progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // Kept in a field because onPrepareDialog and onSaveInstanceState look up the info
                // views inside it.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag on OK or cancel stops onPrepareDialog refilling the
                        // dialog and makes the saved state record it as closed.
                        showingTrackInfo = false;
                    }
                };
                DialogInterface.OnCancelListener trackInfoCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, okClickListener).setOnCancelListener(trackInfoCancelListener).create();
                break;
            } case 3: {
            // getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog also cancels the fetch and discards the dialog, so
            // the next request starts clean. Nothing is done when no task is attached.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    if (infoTask != null) {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
            break;
        } default: {
            dialog = super.onCreateDialog(id);
            break;
        }
        }
        return dialog;
    }

    /**
     * Fills dialog 2 from the trackInfo fields, or starts the info fetch for dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                // An empty or missing title shows the "no title" string instead.
                if(textView != null) textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView valueText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each of the five sections below follows the same rule: its heading, divider line
                // and text are shown only when the value is non-empty, and otherwise all three are
                // gone.
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(valueText != null) {
                        valueText.setText(this.trackInfoArtist);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(valueText != null) valueText.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                valueText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(valueText != null) {
                        valueText.setText(this.trackInfoAlbum);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(valueText != null) valueText.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                valueText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(valueText != null) {
                        valueText.setText(this.trackInfoYear);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(valueText != null) valueText.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                valueText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(valueText != null) {
                        valueText.setText(this.trackInfoShoutcast);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(valueText != null) valueText.setVisibility(View.GONE);
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                valueText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(valueText != null) {
                        valueText.setText(this.trackInfoDescription);
                        valueText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                        // Posted so the scroll runs after the dialog's views are laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                    }
                } else {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(valueText != null) valueText.setVisibility(View.GONE);
                }
            }
        } else if(id == 3) {
            // Chooses how to fetch info for the pending item. A stream with a new URI gets a
            // network metadata task. A stream whose URI isNewBadHtml rejects is shown at once with
            // unknown info. A packaged asset is read through an asset file descriptor, and any
            // other item goes through StreamInfoTask over its URI. With no pending item, an
            // "unable to get info" runnable is posted instead.
            AudioItem pendingItem = this.pendingItem;
            if(pendingItem != null) {
                // Streams and files report through different listener classes: stream results go
                // to the StreamInfoResultListener, while the asset and file tasks share the
                // TrackInfoCallback.
                if(pendingItem.type.isStream()) {
                    if(this.isNewBadHtml(pendingItem.uri)) {
                        this.pendingItem = pendingItem;
                        StreamInfoTask2 infoTask2 = new StreamInfoTask2(new Shoutcastradio_1615199465_a533ceb804_StreamInfoResultListener(this, pendingItem));
                        this.infoTask = infoTask2;
                        infoTask2.execute(new String[] {pendingItem.uri});
                    } else {
                        this.showTrackInfo(pendingItem, StreamInfo.unknown());
                    }
                } else {
                    this.pendingItem = pendingItem;
                    Shoutcastradio_1615199465_a533ceb804_TrackInfoCallback fileInfoTask=new Shoutcastradio_1615199465_a533ceb804_TrackInfoCallback(this, pendingItem);
                    // Asset paths are relative to the playlist folder. This branch reads
                    // this.playlist.folder, so it relies on a playlist being present.
                    if(pendingItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(fileInfoTask);
                        this.infoTask = assetInfoTask;
                        try {
                            String uri = pendingItem.uri;
                            String folder = this.playlist.folder;
                            // For example, folder "music" and URI "a.mp3" open the asset
                            // "music/a.mp3"; a null or empty folder leaves the URI as is.
                            if(folder != null && !"".equals(folder)) uri = folder + "/" + uri;
                            assetInfoTask.execute(new AssetFileDescriptor[] {this.getAssets().openFd(uri)});
                            // The return keeps the generic StreamInfoTask below from also starting
                            // for an asset.
                            return;
                        } catch(IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if(this.handler != null) {
                            // The local pendingItem still refers to the item after the field was
                            // cleared, so the empty-info dialog can name it.
                            this.handler.post(new Shoutcastradio_1615199465_a533ceb804_ShowEmptyTrackInfoRunnable(this, pendingItem));
                        }
                            return;
                        }
                    }
                    StreamInfoTask streamInfoTask = new StreamInfoTask(fileInfoTask);
                    this.infoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] {pendingItem.uri});
                }
            } else if(this.handler != null) {
                // A dialog 3 prepared with nothing pending reports failure instead of spinning
                // forever.
                this.handler.post(new Shoutcastradio_1615199465_a533ceb804_UnableToGetTrackInfoRunnable(this));
            }
        }
    }

    /**
     * Only an expandable playlist is refreshed when the activity returns: an EXPANDED status
     * triggers a new expansion, and a SAVED status reloads the saved file when it is at most one
     * day old. Other statuses do nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615199465_a533ceb804_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing maxAgeMilliseconds
     * along. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which then triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615199465_a533ceb804_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199465_a533ceb804_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        this.startService(intent);
    }

    /**
     * Asks the manager to build the playlist from the four resource arrays and save it afterwards.
     * The template playlist (id, source, modes, owning class) is published to the manager's static
     * slot before the intent is sent. The refresh spinner runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615199465_a533ceb804_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // The same id as the playlist built directly in onCreate.
        builder.id = "Shoutcastradio_1615199465_a533ceb804/radio_playlist_0";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = this.getClass().getName();
        // Must be set before startService, since the manager reads this static slot when it
        // handles the request.
        Shoutcastradio_1615199465_a533ceb804_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615199465_a533ceb804_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615199465_a533ceb804_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615199465_a533ceb804_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615199465_a533ceb804_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199465_a533ceb804_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Delegates to the shared checker with the fixed key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return Shoutcastradio_1615199465_a533ceb804.parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Scrolls to the row saved under "listIndex" in this activity's private preferences, with 0 as
     * the default; it is called each time updateAdapter installs a playlist.
     */
    private void restoreListIndex() {
        int index = 0;
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            index = prefs.getInt("listIndex", 0);
            if(this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row and, when a playlist exists, its playback state name and
     * current index. It runs from onPause and before a manual refresh.
     */
    private void saveListState() {
        if(this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // No fully visible row, such as in an empty list, returns -1 and is stored as 0.
            if(index == -1) index = 0;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if(prefsEditor != null) {
                    prefsEditor.putInt("listIndex", index);
                    // save player state and current track id
                    if(this.playlist != null) {
                        prefsEditor.putString("playerState", this.playlist.playbackState.name());
                        prefsEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. This named file holds the shuffle and repeat choices and is separate
     * from getPreferences, which holds the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", 0);
    }

    /**
     * Publishes the current playlist in the manager's static slot and then asks the manager to
     * save it to the JSON file; the PLAYLIST_SAVED reply needs no handling here.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615199465_a533ceb804_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199465_a533ceb804_playlist.json");
        Shoutcastradio_1615199465_a533ceb804_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Sets up the screen and decides where the playlist comes from. The control strip is inflated
     * into its stub and the buttons are wired. Saved dialog and refresh state is restored. Then
     * the playlist is either requested from the manager (expandable), built from resources
     * (fixed), or left for the receiver if the manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setTitle(R.string.Shoutcastradio_1615199465_a533ceb804_activity_title);
        ViewStub playbackControlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if(playbackControlsStub != null) {
            playbackControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root with the id from its own layout instead of overriding
            // it.
            playbackControlsStub.setInflatedId(View.NO_ID);
            View playbackControls = playbackControlsStub.inflate();
            if (playbackControls == null) playbackControlsStub.setVisibility(View.GONE);
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) this.playButton.setOnClickListener(this);
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);
        if (this.stopButton==null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) this.stopButton.setOnClickListener(this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Looked up only on first use, so a value already set is kept.
        if(accentColorIndex==-1) accentColorIndex = StationNames.getTitleResId(this);
        boolean trackInfoQueued = false;
        // Restores everything onSaveInstanceState wrote, using the same keys.
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means an info fetch must resume, which also changes the load
            // age passed below.
            if(this.pendingItem != null) trackInfoQueued = true;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // The launch intent can request a specific track through "AutoPlayTrack" and can mark
        // itself as coming from a notification.
        Intent intent = this.getIntent();
        boolean fromNotification = false;
        if(intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play applies only to a fresh launch. Recreation after a configuration change, or
        // opening from the playback notification, leaves playback alone.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        // A manager that is already loading or expanding will broadcast its result anyway, so
        // starting a second request is skipped.
        if(!Shoutcastradio_1615199465_a533ceb804_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199465_a533ceb804_track_types, R.array.Shoutcastradio_1615199465_a533ceb804_track_files);
            if(this.playlistExpandable) {
                // a saved playlist up to one day old is accepted unless track info is being shown
                this.needRefreshAction = true;
                // 86,400,000 ms is 24 × 60 × 60 × 1000; with an info dialog open or pending, 0 is
                // passed instead.
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoQueued ? 86400000L : 0L);
            } else {
                // non-expandable: build the playlist from the resources
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Shoutcastradio_1615199465_a533ceb804/radio_playlist_0";
                playlistBuilder = playlistBuilder.withResources(this, R.array.Shoutcastradio_1615199465_a533ceb804_track_files, R.array.Shoutcastradio_1615199465_a533ceb804_track_titles, R.array.Shoutcastradio_1615199465_a533ceb804_track_descriptions, R.array.Shoutcastradio_1615199465_a533ceb804_track_types);
                playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder.shuffleMode = this.currentShuffleMode();
                playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
                playlistBuilder.className = this.getClass().getName();
                this.playlist = playlistBuilder.build();
                this.updateAdapter();
            }
        } else {
            // the playlist is still being loaded or expanded; the receiver picks it up when done
            if(savedInstanceState == null) {
                // A fresh launch works out expandability itself; after recreation the restored
                // values stand.
                this.playlistExpandable = this.needRefreshAction = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199465_a533ceb804_track_types, R.array.Shoutcastradio_1615199465_a533ceb804_track_files);
            }
            // Only an expansion shows the spinner here; a plain load does not.
            if(Shoutcastradio_1615199465_a533ceb804_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys control playback volume.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The content ad is placed into the layout's ad container at creation.
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // "window" is the WindowManager service name; the rotation is read once at creation.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) this.displayRotation = display.getRotation();
        // -1 asks applyAccent to derive the tint from the toolbar theme until the swatch callback
        // supplies a color.
        applyAccent(-1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Mirrors onCreate's restore keys. The pending item is written only when present, and the info
     * dialog's scroll offset is captured from the live view only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.pendingItem != null) outState.putParcelable("GettingTrackInfo", this.pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // Without an open dialog the offset is not written, and onCreate then falls back to 0.
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if(view != null) {
                this.trackInfoScrollY = view.getScrollY();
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Cancelling the fetch means its result is not delivered to this destroyed activity; unbinding
     * has already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        // Dropping the service reference makes later checks here treat playback as absent.
        this.pendingItem = null;
        this.audioService = null;
        if (blinkController != null) blinkController.stop();
        super.onDestroy();
    }

    /**
     * Reads the player type, binds both services once per start cycle, registers the three local
     * receivers, and refreshes the controls. Registration is paired with unregistration in onStop,
     * so each is guarded by a null check.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        // Both binds sit behind the same pair of flags, so the cache service is only bound along
        // with the audio service.
        if(!this.serviceBound) {
            if(!this.bindRequested) {
                this.bindRequested = true;
                Intent intent2Audio= new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
                intent2Audio.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                this.bindService(intent2Audio, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                // The audio bind uses a START intent carrying the player type, while the cache
                // bind uses a plain component intent.
                this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if(this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
            if(this.audioReceiver != null) this.broadcastManager.registerReceiver(this.audioReceiver, audioFilter);
        }
        if(this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if(this.ringtoneReceiver != null) this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
        }
        if(this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        this.updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saving on pause lets updateAdapter scroll back to the same row later.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retaining = false;
    }

    /**
     * Undoes onStart in order. An expandable playlist is saved if the manager is idle, the cache
     * task is cancelled, and both services are unbound. The receivers are unregistered, cached
     * views are dropped and the spinner is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is busy, since saving then could overlap its own write.
        if(this.playlistExpandable) {
            if(!Shoutcastradio_1615199465_a533ceb804_PlaylistManager.isSavingOrExpanding(this)) {
                this.savePlaylistState();
            }
        }
        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if(this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            // Clearing bindRequested lets the next onStart bind again.
            this.bindRequested = false;
        }
        if(this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
        }
        if(this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if(this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if(this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Forces views to be looked up again, and the title to be set again, after the activity
        // comes back.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * The share item is pinned to the toolbar, and the refresh item is kept only when
     * needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater itemInflater = this.getMenuInflater();
        itemInflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a spinner that was requested before the menu existed; refreshMenuItem is now
            // set, so the action view expands immediately.
            if(this.progressActive) this.startRefreshAnimation();
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(itemInflater, menu, false);
    }

    /**
     * Handles toolbar actions. The shuffle cases leave handled false, so
     * super.onOptionsItemSelected also sees them, and the repeat cases count as handled only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.share: {
                String shareText = "";
                // Share text comes from the service when it is active. Its now-playing text is
                // used unless it is the "no track" string, and a remote item's URI is appended
                // after a space.
                if (audioService != null && audioService.isActive()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem trackInfo = audioService.getCurrentItem();
                    if (trackInfo != null && trackInfo.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += trackInfo.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // With an idle service, the activity playlist's current item is described
                    // instead, but only when a current index is set.
                    AudioItem trackInfo = playlist.getCurrentItem();
                    shareText = buildListeningText(trackInfo);
                }
                // The final fallback names the station, so the shared text is never left as an
                // empty string.
                if (shareText.length() == 0) {
                    shareText = this.getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                }
                android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // Both shuffle choices change the mode silently, with no toast.
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            // The repeat choices need a playlist; without one they fall through to super.
            case R.id.repeat_mode_off: {
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if(this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            // Stop is sent as an intent to the service, so it also reaches a service that is not
            // bound at the moment.
            case R.id.stop: {
                handled = true;
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Only shows the "no current track" message; no scrolling happens here.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The list position is saved before the playlist is rebuilt, so updateAdapter can
            // restore it afterwards.
            case R.id.refresh: {
                this.saveListState();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the context-menu kind given in ensureStoragePermission: 1 sets a
     * ringtone, 2 a notification sound and 3 an alarm sound (type 4). A denial does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1: {
                // Ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(this.pendingPermissionRequest, 1);
                }
                break;
            } case 2: {
                    // Notification
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsSound(this.pendingPermissionRequest, 2);
                    }
                    break;
            } case 3: {
            // Alarm
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(this.pendingPermissionRequest, 4);
            }
            break;
        } default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        }
        // Cleared on every path, including codes handed to super, so a stale row index cannot be
        // reused.
        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    /**
     * Code 50 comes from ensureSettingsPermission. The result code is ignored and the permission
     * is checked again, so granting it and pressing back still continues the chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 50: {
                // With the permission now held and a kind and row still pending, the chain moves
                // on to the storage permission.
                if (this.canWriteSettings()) {
                    if (this.pendingPermissionType != -1 && this.pendingPermissionRequest != -1) {
                        // got WRITE_SETTINGS permission, WRITE_EXTERNAL_STORAGE is checked next
                        this.ensureStoragePermission(this.pendingPermissionType, this.pendingPermissionRequest);
                    }
                } else {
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
     * Dispatches the control strip buttons. Play hands the activity playlist to the service and
     * plays its current index. Next and previous go through the service when it plays this
     * playlist and otherwise just move the local cursor. Stop and pause are forwarded to the
     * service, shuffle toggles, and repeat cycles through its three modes.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id != R.id.play) {
                if (id != R.id.pause) {
                    if (id != R.id.stop) {
                        if (id != R.id.prev) {
                            if (id != R.id.next) {
                                switch (id) {
                                    case R.id.indicator_shuffle: {
                                        // Toggles between SEQUENTIAL and SHUFFLE using the
                                        // resolved mode, and the toast states the new setting.
                                        if (this.currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                                            this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                                        else
                                            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                                        break;
                                    }
                                    case R.id.indicator_repeat: {
                                        Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                                        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a
                                        // missing playlist or mode counts as OFF, so the first tap
                                        // selects ONE_TRACK.
                                        switch (this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                                            case OFF: {
                                                newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
                                                this.setRepeatMode(newRepeatMode, this.getString(R.string.repeating_current_song));
                                                break;
                                            }
                                            case ONE_TRACK: {
                                                newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
                                                this.setRepeatMode(newRepeatMode, this.getString(R.string.repeating_all_songs));
                                                break;
                                            }
                                            case ALL_TRACKS: {
                                                newRepeatMode = Playlist.RepeatMode.OFF;
                                                this.setRepeatMode(newRepeatMode, this.getString(R.string.repeat_is_off));
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // play next song
                                if (this.isPlayingCurrent()) {
                                    // The service skips within its own queue; the activity sees
                                    // the change through its broadcasts.
                                    this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
                                } else {
                                    // When not playing, next only advances the cursor and redraws
                                    // the rows so the highlight moves.
                                    if (this.playlist != null) {
                                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // play prev song
                            if (this.isPlayingCurrent()) {
                                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                            } else {
                                if (this.playlist != null) {
                                    this.playlist.previous();
                                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // stop
                        if (this.audioService != null) {
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                } else {
                    // pause
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                }
            } else {
                // play
                if (this.audioService != null) {
                    // Playing from the controls always re-hands the activity playlist to the
                    // service, replacing whatever it held.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Playback starts at the playlist's current index, or 0 when there is no
                    // playlist.
                    int resumeIndex = (this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", resumeIndex);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            }
        }
    }

    /**
     * Background pass that brings cache entries in line with the files on disk and with what the
     * service is playing. It returns whether anything changed, and onPostExecute redraws the list
     * if so. doInBackground reads activity, so that field must be set before execute.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Shoutcastradio_1615199465_a533ceb804 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean notify;
            notify = false;
            // Without both a playlist and a bound cache service the pass changes nothing and
            // reports false.
            if(this.activity.playlist == null || this.activity.audioCacheService == null) {
                if(this.activity.playlist != null) {
                    AudioCacheService audioCacheService = this.activity.audioCacheService;
                }
            } else {
                // Cache settings are read once per pass, so all items are judged against the same
                // values.
                boolean keepOffline = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if(this.activity.audioService != null) {
                    boolean isPlayList = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // If the service plays another playlist, items are compared with an empty item
                    // instead of its current track.
                    AudioItem currentItem = isPlayList ? this.activity.audioService.getCurrentItem(): AudioItem.empty();
                    int size = this.activity.playlist.size();
                    for(int i = 0;i < size && ! this.isCancelled() ; i++) {
                        AudioItem track = this.activity.playlist.getItem(i);

                        if(track != null) {
                            String uri = track.uri;
                            // matches marks the service's current track, which gets its live play
                            // state further down.
                            boolean matches = track.matches(currentItem);
                            if(this.activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // A keep-offline entry is demoted with setDownloaded false when
                                // caching is disabled or its file path is empty or missing on
                                // disk. A plain DOWNLOADED entry whose file is present under an
                                // enabled cache is promoted with setDownloaded true, and otherwise
                                // goes back to NONE.
                                if(cacheItem.keepOffline) {
                                    if(!(keepOffline && this.activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists())) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        notify = true;
                                    }
                                } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if(keepOffline && this.activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists()) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    notify = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED entry is downloaded only when auto-download is on and
                                // the track is a downloadable non-stream. A PLAYING or STREAMING
                                // entry that is not the service's current track is set to STOPPED.
                                if(autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if(track.isDownloadable() && !track.type.isStream()) {
                                        this.activity.audioCacheService.downloadIfMissing(track.uri);
                                    }
                                } else if(state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if(!isPlayList || !matches) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        notify = true;
                                    }
                                }
                            }
                            // The current track takes STREAMING, PLAYING or PAUSED from the
                            // service.
                            if(isPlayList && matches) {
                                if(this.activity.audioService.isPlaying()) {
                                    if(this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else if(this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                } else {
                                    // A service that is neither playing nor paused leaves the
                                    // current entry alone, and this skips the change flag.
                                    continue;
                                }

                                notify = true;
                            }
                        }
                    }

                } else {
                    // Without an audio service only the file checks run, and the play states are
                    // not touched.
                    int size = this.activity.playlist.size();
                    for(int i = 0;i < size && ! this.isCancelled() ;i++) {
                        AudioItem track = this.activity.playlist.getItem(i);
                        if(track != null) {
                            String uri = track.uri;
                            if(this.activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if(cacheItem.keepOffline) {
                                    if(!(keepOffline && this.activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists())) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        notify = true;
                                    }
                                } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if(keepOffline && this.activity.audioCacheService != null && cacheItem.path != null && cacheItem.path.length() > 0 && new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists()) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    notify = true;
                                }
                            }
                        }
                    }
                }
            }
            return notify;
        }

        /**
         * Runs on the main thread with the Boolean returned by doInBackground; a cancelled task or
         * a missing list view causes no redraw.
         */
        @Override
        protected final void onPostExecute(Object updated) {
            if(! this.isCancelled() && (Boolean)updated && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if(adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Installs this.playlist in the list. The adapter is created on first use with this activity
     * as its click and menu listener, and later calls only swap its playlist. Then the saved row
     * is restored, and pending auto-play runs when the service is already bound.
     */
    private void updateAdapter() {
        if(recyclerView == null) return;
        if(recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615199465_a533ceb804);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();

        // These are the same auto-play rules as in onServiceConnected. For example, a fresh launch
        // with no AutoPlayTrack and a stopped service plays row 0 and clears autoPlayPending.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >=0) {
                boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack=-1;
            } else {
                if (autoPlayPending) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                        playTrack(0);
                    }
                } else {
                    // Nothing was pending, so the flags are left as they are.
                    return;
                }
            }
            autoPlayPending=false;
        }
    }

    /**
     * Reacts to the playlist manager's replies.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before playlist is replaced: the new playlist goes to the service only
                // if it held none or one equivalent to the old list.
                boolean isPlayList = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // The loaded playlist always gets repeat OFF and the shuffle mode resolved by
                // currentShuffleMode, whatever it was saved with.
                Playlist loadedPlaylist = Shoutcastradio_1615199465_a533ceb804_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    // Saving right after loading rewrites the JSON file with the adjusted modes.
                    savePlaylistState();
                    // After syncServicePlaylist this hands the same playlist to the service again
                    // and sets the player type.
                    if(isPlayList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrent()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if(blinkController!=null)blinkController.stop();
                        }
                    }
                }
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A saved playlist that could not be loaded is rebuilt from the resource arrays.
                expandPlaylist();
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayList = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615199465_a533ceb804_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateAdapter();
                    if(isPlayList) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                stopRefreshAnimation();
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615199465_a533ceb804.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if(statusString != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes anything here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                    }
                }
            }
        }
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies AudioService broadcasts to the controls, but only while the service plays this
     * activity's playlist, so broadcasts about other content are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(isPlayingCurrent()) {
                if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                    String name = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the state extra is missing or names no PlaybackState
                    // constant.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(name);
                    switch(state) {
                        // Preparing resets the seek bar and time to zero, shows the pause button
                        // and starts the time label blinking while playback gets ready.
                        case Preparing: {
                            if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                            updatePlayPauseButtons(true);
                            if (blinkController != null && Shoutcastradio_1615199465_a533ceb804.this.currentTimeView != null) {
                                blinkController.start();
                                Shoutcastradio_1615199465_a533ceb804.this.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if(Shoutcastradio_1615199465_a533ceb804.this.seekBar != null) {
                                Shoutcastradio_1615199465_a533ceb804.this.seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        } case Playing: {
                            updatePlaybackUi();
                            updatePlayPauseButtons(true);
                            if (blinkController != null && Shoutcastradio_1615199465_a533ceb804.this.currentTimeView != null) {
                                blinkController.start();
                                Shoutcastradio_1615199465_a533ceb804.this.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        } case Paused: {
                            // Paused shows the play button and freezes the label.
                            updatePlayPauseButtons(false);
                            if (blinkController != null) blinkController.stop();
                            break;
                        }
                        // Stopped resets position and buttons. It also blanks the title unless it
                        // already reads "no track", so a finished track's name does not linger.
                        case Stopped: {
                            if (seekBar == null) {
                                seekBar = (SeekBar) Shoutcastradio_1615199465_a533ceb804.this.findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (blinkController != null && Shoutcastradio_1615199465_a533ceb804.this.currentTimeView != null) {
                                blinkController.start();
                                Shoutcastradio_1615199465_a533ceb804.this.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (statusText != null && !statusText.equals(Shoutcastradio_1615199465_a533ceb804.this.getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        }
                    }
                    // Every state change redraws the rows so the playing highlight follows the
                    // service.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position comes from the SEEK_POSITION extra with 0 as default; the seek
                    // bar is updated only if one is attached.
                    if(Shoutcastradio_1615199465_a533ceb804.this.seekBar != null) {
                        int newPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1615199465_a533ceb804.this.seekBar.setProgress(newPosition);
                        setCurrentTime(TimeFormatter.format(newPosition));
                    } else {
                        int newPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        setCurrentTime(TimeFormatter.format(newPosition));
                    }
                } else if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes the "no track" string.
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                    if(nowPlaying==null||nowPlaying.length()==0) {
                        nowPlaying = Shoutcastradio_1615199465_a533ceb804.this.getString(R.string.no_track);
                    } else {
                        // While stopped, the title is blanked unless it already reads "no track".
                        if(audioService!=null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                            // when stopped, anything other than "no track" is not shown
                            if(statusText!=null && !statusText.equals(Shoutcastradio_1615199465_a533ceb804.this.getString(R.string.no_track))) {
                                nowPlaying="";
                            }
                        }
                    }
                    setTrackTitle(nowPlaying);
                } else if("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                } else if("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                    // Error messages replace the title; a missing message leaves it unchanged.
                    String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                    if(message!=null) {
                        setTrackTitle(message);
                    }
                }
            }
        }
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    void clearInfoTask() {
        infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    void resetTrackInfoScroll() {
        // onPrepareDialog's posted scroll then takes the description back to its first line.
        trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    void clearPendingItem() {
        pendingItem = null;
    }
}
