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
 * The class is its own OnClickListener for the transport buttons and its own item-click and
 * context-menu listener for the playlist adapter. A tapped or long-pressed row position therefore
 * comes straight back into onItemClick, onCreateItemContextMenu and onContextItemSelected.
 */
public class Shoutcastradio_1615202444_616af01a57 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean enabled;
    /**
     * Static, so one resolver is shared by every instance of this screen; the static initializer
     * creates it and isParentReachable asks it about the "material" parent.
     */
    private static MivorioActivity.ParentResolver parentChecker;
    /**
     * Index used with StationNames; -1 means not yet resolved. onCreate fills it in before it
     * serves as the fallback share text in onContextItemSelected and onOptionsItemSelected.
     */
    int stationNameIndex = -1;
    /**
     * Last text passed to setTitleText, kept even when the title view is missing. It is saved as
     * StatusText, and the receiver compares it with the no_track string to decide whether a stop
     * blanks the title.
     */
    private String statusText;
    /**
     * Background colour applied to the music controls when onToolbarSwatchReady receives a swatch
     * other than -1.
     */
    private int toolbarColor;
    /**
     * Tint for the play, pause and stop icons and for the title and time text. applyTheme replaces
     * this starting value, and onCreate calls it once at the end.
     */
    private int accentColor = -536870913;
    /**
     * Set by applyTheme to the toolbar theme's accent, starting from accentColor when no toolbar
     * theme resolves.
     */
    private int themeAccent = -536870913;
    /**
     * Kind of sound waiting for a permission: 1 ringtone, 2 notification, 3 alarm, -1 none. It
     * doubles as the request code of the storage permission request, which is how
     * onRequestPermissionsResult knows which kind to finish.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist row whose sound is waiting. It is set together with pendingPermissionType and reset
     * to -1 with it when the request completes, is refused or is cancelled.
     */
    private int pendingPermissionRequest = -1;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the toast on screen
     * instead of queueing a second one.
     */
    private Toast toast = null;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; playTrack binds again
     * while it is false.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind to the audio service is issued and cleared in onStop after unbinding, so
     * onStart does not issue a second bind while the first connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * True between onRetainCustomNonConfigurationInstance and the following onPause.
     */
    private boolean configChanging;
    /**
     * Service object taken from the binder. It is null before the first connection and after
     * onDestroy, so callers check it before use.
     */
    private AudioService audioService;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item whose expanded action view serves as the progress indicator. It is null
     * before the menu exists and when onCreateOptionsMenu removes the refresh entry.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when a progress animation was asked for before refreshMenuItem existed.
     * onCreateOptionsMenu replays it, and it is saved as StartProgressWhenActionReady across
     * recreation.
     */
    private boolean progressActive;
    /**
     * Keeps the refresh entry in the options menu; set when the list is expandable and restored
     * from NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * List shown by this screen. onServiceConnected and PlaylistManagerReceiver can replace it; in
     * the first case it becomes the service's own instance, so both sides share one object.
     */
    private Playlist playlist;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Enable the ringtone, notification and alarm entries of the row context menu. Each flag is
     * checked when its entry is added and again in onContextItemSelected before any action runs.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Enables the share entry of the row context menu; shareMenuEnabled below controls the share
     * action of the options menu. Both start on, while the three sound entries start off.
     */
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;
    /**
     * Visibility that the next blink tick applies to the time label; each tick flips it, so the
     * label alternates between shown and hidden.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Bound to the thread that creates the activity. Task callbacks use it to post dialog work
     * back to that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Content view of the info dialog, inflated in onCreateDialog(2) and searched by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState reads it from the live
     * view, onPrepareDialog scrolls back to it, and newly fetched track info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Texts for the info dialog sections. onPrepareDialog hides a section whose string is null or
     * empty, and all six strings are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog is meant to be visible. OK or cancel clears it, and
     * onPrepareDialog(2) fills the view only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched behind the progress dialog. It is saved as a parcelable
     * under GettingTrackInfo and read back in onCreate, where its presence also selects a load age
     * of 0.
     */
    AudioItem pendingItem;
    /**
     * Fetch in progress. It is cancelled when the progress dialog is cancelled and in onDestroy,
     * and cleared once its result is shown.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URL most recently reported as bad HTML by a Shoutcast fetch; isNewBadHtml compares
     * against it so that URL is not fetched again. It is declared volatile so a write made on one
     * thread is visible to others.
     */
    volatile String lastBadHtml;
    /**
     * Receivers are created and registered in onStart when null, then unregistered and set back to
     * null in onStop, so a null field means the receiver is not registered.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the list comes through the playlist manager rather than straight from resources.
     * It decides whether onRestart reloads the list and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Set for a fresh launch that does not come from a notification. It is cleared after the first
     * auto-play attempt that finds both a list and a service.
     */
    private boolean autoPlayPending;
    private int displayRotation = -1;
    /**
     * Track index from the AutoPlayTrack extra, -1 when absent. It takes priority over
     * autoPlayPending and is reset to -1 once acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * True from the cache connection callback until disconnect or onStop.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSession cacheHolder;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Connection for AudioService. On connect it reconciles the activity's list with the service's
     * list and then runs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The binder is expected to be a ServiceBinder; the code below checks the retrieved
            // service for null before using it.
            Shoutcastradio_1615202444_616af01a57.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
            Shoutcastradio_1615202444_616af01a57.this.serviceBound = true;
            // Brings title, time and play/pause controls in line with whatever the service is
            // already doing, before any list hand-over.
            Shoutcastradio_1615202444_616af01a57.this.updateNowPlaying();
            // A session already paused on this list when the connection arrives gets the blinking
            // time label that a Paused broadcast would otherwise start.
            if (Shoutcastradio_1615202444_616af01a57.this.audioService != null && Shoutcastradio_1615202444_616af01a57.this.isPlayingThisPlaylist() && Shoutcastradio_1615202444_616af01a57.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1615202444_616af01a57.this.startBlink();
            }
            // With both a list and a service present the two lists are reconciled. With either one
            // missing, this block, including auto-play, is skipped and refreshPlaylistView handles
            // auto-play later.
            if (Shoutcastradio_1615202444_616af01a57.this.playlist != null && Shoutcastradio_1615202444_616af01a57.this.audioService != null) {
                final Playlist servicePlaylist = Shoutcastradio_1615202444_616af01a57.this.audioService.getPlaylist();
                // A non-empty service list that isSameAs this screen's list wins: the activity
                // adopts the service's instance, so its current index and state come from the
                // service. A non-empty list of another identity is left alone, so playback
                // elsewhere is not replaced.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Shoutcastradio_1615202444_616af01a57.this.playlist.isSameAs(servicePlaylist)) {
                        Shoutcastradio_1615202444_616af01a57.this.playlist = servicePlaylist;
                        // Player type 3 is the value this class sets on the service at each
                        // hand-over and also sends as the PLAYER_TYPE extra.
                        Shoutcastradio_1615202444_616af01a57.this.audioService.playerType = 3;
                        // Auto-play is turned off in the service because this callback decides
                        // below whether to start a track.
                        Shoutcastradio_1615202444_616af01a57.this.audioService.setAutoPlay(false);
                        // The adapter is rebound to the adopted instance so the rows show the
                        // service's current item.
                        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)Shoutcastradio_1615202444_616af01a57.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // A service with no list, or an empty one, receives this screen's list.
                    Shoutcastradio_1615202444_616af01a57.this.audioService.setPlaylist(Shoutcastradio_1615202444_616af01a57.this.playlist);
                    Shoutcastradio_1615202444_616af01a57.this.audioService.playerType = 3;
                    Shoutcastradio_1615202444_616af01a57.this.audioService.setAutoPlay(false);
                }
                // An explicit track from the launching intent takes priority over the generic
                // auto-play of track 0, and both flags are cleared so neither fires again on a
                // later reconnect.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = Shoutcastradio_1615202444_616af01a57.this.audioService.isStopped()
                        || (Shoutcastradio_1615202444_616af01a57.this.audioService.isPaused() && !Shoutcastradio_1615202444_616af01a57.this.playlist.isSameAs(Shoutcastradio_1615202444_616af01a57.this.audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack 4 while the service is stopped, track 4
                // starts. If the service is playing, nothing starts, yet both flags are still
                // cleared so a later reconnect does not interrupt it.
                if (Shoutcastradio_1615202444_616af01a57.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615202444_616af01a57.this.playTrack(Shoutcastradio_1615202444_616af01a57.this.autoPlayTrack);
                    }
                    Shoutcastradio_1615202444_616af01a57.this.autoPlayTrack = -1;
                    Shoutcastradio_1615202444_616af01a57.this.autoPlayPending = false;
                    // Returning here keeps the generic auto-play of track 0 from also running.
                    return;
                }
                // Example: a fresh launch with the service stopped starts track 0, while a launch
                // that finds this same list paused leaves it paused.
                if (Shoutcastradio_1615202444_616af01a57.this.autoPlayPending) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615202444_616af01a57.this.playTrack(0);
                    }
                    Shoutcastradio_1615202444_616af01a57.this.autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference and
            // bindRequested stays as it was.
            Shoutcastradio_1615202444_616af01a57.this.serviceBound = false;
        }
    };

    /**
     * Connection for AudioCacheService; cacheBound and audioCacheService become usable once it
     * connects.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            Shoutcastradio_1615202444_616af01a57.this.audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            Shoutcastradio_1615202444_616af01a57.this.cacheBound = true;
            // The shared cache file is selected first, and this screen's own cache file is merged
            // afterwards.
            Shoutcastradio_1615202444_616af01a57.this.audioCacheService.selectCache("audio_cache.dat");
            Shoutcastradio_1615202444_616af01a57.this.audioCacheService.mergeCache("Shoutcastradio_1615202444_616af01a57_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Disconnect clears the bound flag and the cache holder, while audioCacheService keeps
            // its last reference.
            Shoutcastradio_1615202444_616af01a57.this.cacheBound = false;
            Shoutcastradio_1615202444_616af01a57.this.cacheHolder = null;
        }
    };

    // Toggles the elapsed-time label while playback is paused.
    private Blinker blinkController = new Blinker(new Runnable() {
        @Override
        public final void run() {
            // Without a time label the tick does nothing, so the flag does not flip either.
            if (Shoutcastradio_1615202444_616af01a57.this.currentTimeView != null) {
                // INVISIBLE keeps the layout space so the controls do not shift while blinking.
                Shoutcastradio_1615202444_616af01a57.this.currentTimeView.setVisibility(Shoutcastradio_1615202444_616af01a57.this.progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                // Starting from false, the ticks go hidden, shown, hidden and so on. stopBlink
                // makes the label visible but leaves the flag where it was.
                Shoutcastradio_1615202444_616af01a57.this.progressBlinkVisible = !Shoutcastradio_1615202444_616af01a57.this.progressBlinkVisible;
            }
        }
    });

    /**
     * Once-a-second updater of the seek bar and elapsed time. It reschedules itself only while the
     * service is playing, so the chain ends by itself after a pause or stop.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            // With no service the runnable returns without rescheduling, which ends the chain.
            if (Shoutcastradio_1615202444_616af01a57.this.audioService != null) {
                if (Shoutcastradio_1615202444_616af01a57.this.seekBar != null) {
                    // A position of -1 is shown as 0:00 rather than formatted.
                    final int position = Shoutcastradio_1615202444_616af01a57.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1615202444_616af01a57.this.seekBar.setProgress(position);
                        Shoutcastradio_1615202444_616af01a57.this.setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        Shoutcastradio_1615202444_616af01a57.this.seekBar.setProgress(position);
                        Shoutcastradio_1615202444_616af01a57.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1615202444_616af01a57.this.audioService.isPlaying()) {
                        // The seek bar's own message queue carries the next tick, one second
                        // later.
                        Shoutcastradio_1615202444_616af01a57.this.seekBar.postDelayed(Shoutcastradio_1615202444_616af01a57.this.progressTicker, 1000L);
                    }
                    // Returning keeps the label-only path below from running a second update.
                    return;
                }
                // Without a seek bar the same update goes to the time label alone, and the label
                // carries the next tick.
                final int position = Shoutcastradio_1615202444_616af01a57.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1615202444_616af01a57.this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    Shoutcastradio_1615202444_616af01a57.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1615202444_616af01a57.this.audioService.isPlaying()) {
                    Shoutcastradio_1615202444_616af01a57.this.currentTimeView.postDelayed(Shoutcastradio_1615202444_616af01a57.this.progressTicker, 1000L);
                }
            }
        }
    };
    
    /**
     * Builds the share text for one item. Example: title "Song", album "A", no artist and year
     * "1999" give "Song (A, 1999)"; a stream item then gains a space and its URI; with no title
     * the URI alone is used; a null item gives an empty string. The result is wrapped in the
     * listening_to string.
     */
    private String nowPlayingText(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String label = title;
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added when at least one of album, artist or year is present. The
                // details keep the order album, artist, year and are separated by ", ".
                if (hasAlbum || hasArtist || hasYear) {
                    final StringBuilder append = new StringBuilder().append(title).append(" (");
                    String details;
                    if (hasAlbum) {
                        details = append.append(album).toString();
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        details = append.append(artist).toString();
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else {
                        details = append.append(year).toString();
                    }
                    label = details + ")";
                }
                text = label;
                // Stream items get their URI appended after a space, so the shared text carries
                // the stream address.
                if (audioItem.isStream()) {
                    text = label;
                    if (label.length() > 0) {
                        text = label + " ";
                    }
                    text += audioItem.uri;
                }
            }
            else {
                // Untitled items fall back to the URI, or stay empty when the URI is null or
                // empty.
                text = "";
                if (audioItem.uri != null) {
                    text = "";
                    if (audioItem.uri.length() > 0) {
                        text = audioItem.uri;
                    }
                }
            }
        }
        // The item text is the format argument of listening_to, so even an empty item text yields
        // the surrounding resource text.
        return this.getString(R.string.listening_to, text);
    }
    
    /**
     * Final step before a sound is set. It remembers the request, then either asks for the storage
     * write permission or, when that is already granted, calls setSoundFromPlaylist at once. The
     * type (1, 2 or 3) is reused as the permission request code, so onRequestPermissionsResult can
     * finish the same request.
     */
    private void ensureStorageAndSetSound(final int pendingPermissionType, final int pendingPermissionRequest) {
        this.pendingPermissionType = pendingPermissionType;
        this.pendingPermissionRequest = pendingPermissionRequest;
        // This branch runs only while the write permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale path shows a confirm dialog first and issues the request from its
            // positive button, so this method returns without requesting.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirm(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Any answer other than positive drops the pending request.
                        switch (which) {
                            default: {
                                Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType = -1;
                                Shoutcastradio_1615202444_616af01a57.this.pendingPermissionRequest = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType = -1;
                                Shoutcastradio_1615202444_616af01a57.this.pendingPermissionRequest = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Reads the field rather than the parameter because the dialog
                                // answers later; the field still holds the type unless a cancel
                                // cleared it.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202444_616af01a57.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType);
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType = -1;
                        Shoutcastradio_1615202444_616af01a57.this.pendingPermissionRequest = -1;
                    }
                });
                return;
            }
            // When no rationale is needed, the system dialog is requested directly, with the type
            // as request code.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
        }
        else {
            // Permission already granted: the stored type maps to a RingtoneManager constant (1
            // ringtone, 2 notification, 3 alarm), and other values do nothing.
            switch (pendingPermissionType) {
                case 1: {
                    this.setSoundFromPlaylist(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setSoundFromPlaylist(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setSoundFromPlaylist(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default: {
                    break;
                }
            }
            // The pending pair is cleared here because no permission callback will follow on this
            // path.
            this.pendingPermissionType = -1;
            this.pendingPermissionRequest = -1;
        }
    }
    
    /**
     * Used when the app may not modify system settings. A confirm dialog leads to the system's
     * write-settings screen for this package, started with request code 50. onActivityResult(50)
     * checks the permission again and continues with ensureStorageAndSetSound using the stored
     * pair.
     */
    private void requestWriteSettings(final int pendingPermissionType, final int pendingPermissionRequest) {
        this.pendingPermissionType = pendingPermissionType;
        this.pendingPermissionRequest = pendingPermissionRequest;
        this.showConfirm(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    default: {
                        Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType = -1;
                        Shoutcastradio_1615202444_616af01a57.this.pendingPermissionRequest = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType = -1;
                        Shoutcastradio_1615202444_616af01a57.this.pendingPermissionRequest = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package URI opens the settings page for this app's own package.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        // Request code 50 is what onActivityResult matches in order to resume the
                        // request.
                        Shoutcastradio_1615202444_616af01a57.this.startActivityForResult(intent, 50);
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Shoutcastradio_1615202444_616af01a57.this.pendingPermissionType = -1;
                Shoutcastradio_1615202444_616af01a57.this.pendingPermissionRequest = -1;
            }
        });
    }
    
    /**
     * Asks the playlist manager service to load the saved JSON list, passing maxAgeMillis as its
     * maximum age. The outcome arrives as PLAYLIST_LOADED, which installs the list, or as
     * PLAYLIST_NOT_LOADED, which falls back to startPlaylistExpand.
     */
    private void startPlaylistLoad(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202444_616af01a57_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202444_616af01a57_playlist.json");
        // onCreate passes 86400000 ms (24 hours) normally and 0 when track info is on screen or
        // pending; onRestart passes 86400000.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    // Accessors that StreamInfoResultListener, TrackInfoCallback and ShowEmptyTrackInfoRunnable
    // call.
    static void showStreamInfo(Shoutcastradio_1615202444_616af01a57 activity, AudioItem item, StreamInfo info) {
        // Goes through showTrackInfo, which hands the result to the activity's handler.
        activity.showTrackInfo(item, info);
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615202444_616af01a57 activity) {
        activity.trackInfoScrollY = 0;
    }

    static void clearInfoTask(Shoutcastradio_1615202444_616af01a57 activity) {
        activity.infoTask = null;
    }

    static void clearPendingItem(Shoutcastradio_1615202444_616af01a57 activity) {
        activity.pendingItem = null;
    }

    /**
     * Clears the fetch bookkeeping first, so a cancel or state save that arrives before the posted
     * work finds no fetch in progress. On the handler it then removes the progress dialog, fills
     * the info fields and shows the info dialog scrolled to the top.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the progress dialog instead of hiding it, so the next
                    // showDialog(3) builds a new one through onCreateDialog.
                    Shoutcastradio_1615202444_616af01a57.this.removeDialog(3);
                    Shoutcastradio_1615202444_616af01a57.this.populateTrackInfo(item, streamInfo);
                    Shoutcastradio_1615202444_616af01a57.this.trackInfoScrollY = 0;
                    Shoutcastradio_1615202444_616af01a57.this.showingTrackInfo = true;
                    Shoutcastradio_1615202444_616af01a57.this.showDialog(2);
                    Shoutcastradio_1615202444_616af01a57.this.isNewBadHtml(item.uri);
                }
            });
        }
    }
    
    /**
     * Writes the mode to this screen's list and to the service's list, which can be a different
     * object, then stores its name under PLAYLIST_MODE for getShuffleMode. The options menu passes
     * a null message, so no toast appears there.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * Same pattern as setShuffleMode, but routed through the service's setRepeatMode. Lists
     * installed by PlaylistManagerReceiver start from getDefaultRepeatMode instead of the stored
     * REPEAT_MODE.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }
    
    /**
     * Fills the info fields for a stream. With real stream info the title gains the station
     * description after a blank line, and the Shoutcast section gets five lines: online status,
     * current and unique listeners, peak, maximum and bitrate. Null, or StreamInfo.empty()
     * compared by identity, gives the plain title and an empty Shoutcast section; artist, album
     * and year are cleared in both cases, which hides those sections.
     */
    private void populateTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        String shoutcastText;
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            // The platform line separator joins the lines.
            final String property = System.getProperty("line.separator");
            String title;
            if (streamInfo.getDescription().length() > 0) {
                title = audioItem.title + property + property + streamInfo.getDescription();
            }
            else {
                title = audioItem.title;
            }
            this.trackInfoTitle = title;
            shoutcastText = new StringBuilder().append(this.getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(property).append(this.getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners)).append(property).append(this.getString(R.string.metadata_peak_listeners, streamInfo.peakListeners)).append(property).append(this.getString(R.string.metadata_max_listeners, streamInfo.maxListeners)).append(property).append(this.getString(R.string.metadata_bitrate, streamInfo.bitrate)).toString();
        }
        else {
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The item's own description is kept whether or not stream info arrived.
        this.trackInfoDescription = audioItem.description;
    }
    
    /**
     * The same listener serves both buttons, so callers switch on which; the cancel listener
     * covers Back and taps outside the dialog.
     */
    private void showConfirm(final String message, final DialogInterface.OnClickListener positiveButton, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveButton).setNegativeButton(android.R.string.cancel, positiveButton).setOnCancelListener(onCancelListener).create().show();
    }
    
    /**
     * True when the cache service is bound, the path is non-empty and the cache file for it exists
     * on disk.
     */
    private boolean cachedFileExists(final String path) {
        return this.audioCacheService != null && path != null && path.length() > 0 && new File(this.audioCacheService.getCacheFilePath(path)).exists();
    }
    
    /**
     * A null URL counts as not new; while lastBadHtml is null, every non-null URL is new.
     */
    private boolean isNewBadHtml(final String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }
    
    /**
     * Hands newPlaylist to the service. If the service already holds a different instance of the
     * same list, the service's current track is carried over first: its index is used when it
     * still names the current item; otherwise the item is searched in the new list by indexOf and
     * then by URI. A service holding another list is left untouched.
     */
    private void syncPlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getLogTag();
                // When the service already holds this screen's own instance, the position copy is
                // skipped, and only the state copy and hand-over below run.
                if (!servicePlaylist.isSameInstance((Object)this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Example: the service is on index 2 of its copy and that entry matches its
                    // current item, so index 2 is set on the reloaded list if it is valid there.
                    int index = servicePlaylist.getCurrentIndex();
                    // Index -1, or an entry that no longer matches the playing item, triggers the
                    // search below.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                // The URI search is the fallback for a reloaded item that indexOf
                                // does not find.
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new list leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state so the rows can reflect it.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // Also reached when the service had no list at all.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }
    
    /**
     * Repeat mode given to each list installed by PlaylistManagerReceiver.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }
    
    private static String eventName() {
        return "Radio".toLowerCase() + "_event";
    }
    
    /**
     * Asks the playlist manager to build the list from four parallel resource arrays (files,
     * titles, descriptions, track types) and to save it to the JSON file afterwards. The skeleton
     * list carries id, source, shuffle mode, repeat mode and owner, and is published through
     * setCurrentPlaylist before the service is started. Progress shows until PLAYLIST_EXPANDED, or
     * an ERROR_EXPANDING status, stops it.
     */
    private void startPlaylistExpand() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615202444_616af01a57_PlaylistManager.class);
        final Playlist.Builder builder = new Playlist.Builder(this);
        // Same id as the resource-built list in onCreate.
        builder.id = "Shoutcastradio_1615202444_616af01a57/radio_playlist_34";
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.owner = this.getClass().getName();
        Shoutcastradio_1615202444_616af01a57_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202444_616af01a57_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202444_616af01a57_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202444_616af01a57_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202444_616af01a57_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202444_616af01a57_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startProgressAnimation();
    }
    
    /**
     * Shows the current list. It creates the adapter on first use and otherwise swaps the list in,
     * restores the saved scroll position, then runs any pending auto-play. The auto-play flags
     * stay set while the service is missing, so onServiceConnected can still start the track.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615202444_616af01a57));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListScroll();
        if (this.playlist != null && this.audioService != null) {
            // Example: AutoPlayTrack 3 with the service stopped starts track 3; with the service
            // paused on this same list nothing starts, and the index is still cleared.
            if (this.autoPlayTrack >= 0) {
                final boolean sameAs = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                // With neither flag set there is nothing to start.
                if (!this.autoPlayPending) {
                    return;
                }
                final boolean sameAs = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    this.playTrack(0);
                }
            }
            // Cleared after either branch, whether or not a track started.
            this.autoPlayPending = false;
        }
    }
    
    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, separate from the
     * activity-private preferences used for the scroll position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Resolution order: stored name, then this screen's list, then the service, then SEQUENTIAL.
     * Enum.valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = this.getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Scrolls to the row saved as listIndex by saveListState, or to row 0 when nothing was saved.
     */
    private void restoreListScroll() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    
    /**
     * Stores the first fully visible row, together with the list's playback state and current
     * index, so restoreListScroll can return to it. Example: with rows 5 to 12 fully visible it
     * stores 5; with no fully visible row (-1) it stores 0.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", position);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }
    
    /**
     * Forces the label visible because the blink can stop during its hidden phase.
     */
    private void stopBlink() {
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private void startBlink() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }
    
    /**
     * True when the service's list isSameAs this screen's list. The broadcast receiver ignores
     * events otherwise, and the pause button stays hidden.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }
    
    /**
     * Before API 23 the write-settings permission needs no runtime grant, so the method returns
     * true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }
    
    /**
     * Expands the refresh action view when it exists; otherwise it records the request so
     * onCreateOptionsMenu can start it. The flag is false after a successful expand, so it means
     * waiting, not running.
     */
    private void startProgressAnimation() {
        boolean progressActive;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            progressActive = false;
        }
        else {
            // The menu item is not ready yet; start once it is.
            progressActive = true;
        }
        this.progressActive = progressActive;
    }
    
    /**
     * Collapses the action view when present and drops any waiting request.
     */
    private void stopProgressAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressActive = false;
    }
    
    /**
     * Records the text even when the title view is not found, so it can be saved and re-applied in
     * onCreate. The view is looked up again whenever the field is null, which is the case after
     * onStop or playTrack cleared it.
     */
    private void setTitleText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }
    
    /**
     * Looks the label up on first use and keeps the reference afterwards.
     */
    private void setTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }
    
    /**
     * Zeroes the seek bar when one exists and resets the time label to 0:00.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }
    
    /**
     * Refreshes title, elapsed time and controls from the service, but only while the service
     * holds this list. The title is copied from the service when trackTitleView is null, which is
     * the case after playTrack or onStop cleared it.
     */
    private void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                if (this.trackTitleView == null) {
                    this.setTitleText(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                String format;
                if (position != -1) {
                    format = TimeFormatter.format(position);
                }
                else {
                    format = "0:00";
                }
                this.setTimeText(format);
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Removing the ticker first keeps a second chain from starting, which would
                    // double the update rate.
                    this.currentTimeView.removeCallbacks(this.progressTicker);
                    this.currentTimeView.postDelayed(this.progressTicker, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayControls(this.audioService.isPlaying());
        }
    }
    
    /**
     * Pause is shown when playing and the service holds this list; otherwise Play is shown.
     * Example: while another screen's list plays, this screen shows Play.
     */
    private void updatePlayControls(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                // Exactly one of Play and Pause takes up space.
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    private boolean isPhoneDevice() {
        // "phone" is Context.TELEPHONY_SERVICE; PHONE_TYPE_NONE marks a device without a voice
        // radio. Such a device is refused a ringtone and is not offered the ringtone entry.
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // A missing telephony service also counts as a phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    /**
     * Checks, in order: external storage mounted, a list exists, the index is valid, the item is
     * not a live stream, and a ringtone is set only on a phone. When all pass, the item, its audio
     * folder and the RingtoneManager type go to SetRingtoneService; each failure shows a long
     * toast naming the problem.
     */
    private void setSoundFromPlaylist(final int index, final int soundType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem itemAt = null;
                if (this.playlist.isValidIndex(index)) {
                    itemAt = this.playlist.getItem(index);
                }
                if (itemAt != null) {
                    if (itemAt.type.isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.isPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", itemAt);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Starts the track at index through the service. The index is set on this list, the item is
     * looked up via the adapter, and the list, player type and index are handed to the service.
     * Without an item or a service nothing is sent. If the service is not bound, the same intent
     * is used to bind, and onServiceConnected updates the screen instead.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem itemAt = null;
        if (playlistAdapter != null) {
            itemAt = playlistAdapter.getItem(index);
        }
        if (itemAt != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached title view makes updateNowPlaying write the new track's title.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.updateNowPlaying();
        }
    }
    
    /**
     * Publishes this list through setCurrentPlaylist, then asks the manager to save it under this
     * screen's JSON file name.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202444_616af01a57_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202444_616af01a57_playlist.json");
        Shoutcastradio_1615202444_616af01a57_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    /**
     * Display name of a RingtoneManager sound type, used in toasts. Any other value throws
     * IllegalArgumentException, and this class passes only the three constants.
     */
    private String soundTypeName(final int soundType) {
        int resId = -1;
        switch (soundType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
        }
        return this.getString(resId);
    }
    
    /**
     * Null or empty text shows nothing.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * Negative positions, such as an unset adapter position, are ignored.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        eventName();
        this.getActivityTitleForAnalytics();
    }
    
    /**
     * Builds the row menu. The group id selects the action (6 info, 1 ringtone, 2 notification, 3
     * alarm, 4 share) and the item id carries the row position; onContextItemSelected reads both
     * back. An invalid position adds nothing.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu menu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem itemAt = this.playlist.getItem(position);
            if (itemAt != null) {
                menu.setHeaderTitle(itemAt.title);
                // The info entry is added only when the item exists; the sound and share entries
                // follow their flags.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.isPhoneDevice()) {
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
        return this.getString(R.string.Shoutcastradio_1615202444_616af01a57_activity_title);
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
     * Class names this screen treats as parents, read from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    /**
     * Delegates to the shared resolver with the "material" tag.
     */
    @Override
    protected boolean isParentReachable() {
        return Shoutcastradio_1615202444_616af01a57.parentChecker.isParentReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    /**
     * Request code 50 is the write-settings screen. The result code is not used; instead the
     * permission is checked again. When it is granted a stored request continues into the storage
     * step, otherwise the pending pair is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case 50: {
                if (this.canWriteSettings()) {
                    if (this.pendingPermissionType != -1 && this.pendingPermissionRequest != -1) {
                        this.ensureStorageAndSetSound(this.pendingPermissionType, this.pendingPermissionRequest);
                    }
                }
                else {
                    this.pendingPermissionType = -1;
                    this.pendingPermissionRequest = -1;
                }
                break;
            }
        }
        // Other codes fall through to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Dispatches the transport buttons and the shuffle and repeat indicators. Play, pause and stop
     * need a service. Previous and next go to the service when it holds this list and otherwise
     * only move this list's selection.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play hands this list to the service and resumes at its current index, or at
                // index 0 with no list.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int currentIndex = 0;
                    if (this.playlist != null) {
                        currentIndex = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    eventName();
                    this.getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this list, the service moves; otherwise this list's
                // current index moves and the rows redraw, without any playback.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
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
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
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
                // Toggles between SEQUENTIAL and SHUFFLE, starting from the mode resolved by
                // getShuffleMode.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from
                // this list's mode, or from OFF when there is no list or no mode. Example:
                // ONE_TRACK becomes ALL_TRACKS and shows the repeating_all_songs toast.
                switch (this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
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
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Handles row menu choices: the item id is the row position and the group id the action.
     * Groups 1 to 4 and 6 are the entries added by onCreateItemContextMenu, and groups 11 to 19
     * cover download, playback and cache actions. Unknown groups, and an item id of -1, go to the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        // Info starts with the progress dialog; onPrepareDialog(3) reads pendingItem and launches
        // the fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                final AudioItem itemAt = this.playlist.getItem(itemId);
                if (itemAt != null) {
                    this.pendingItem = itemAt;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // The write-settings step comes first when that permission is missing. Both paths end
            // in ensureStorageAndSetSound with the type and the row.
            case 1: {
                if (this.ringtoneAllowed) {
                    if (this.canWriteSettings()) {
                        this.ensureStorageAndSetSound(1, itemId);
                    }
                    else {
                        this.requestWriteSettings(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (this.notificationAllowed) {
                    if (this.canWriteSettings()) {
                        this.ensureStorageAndSetSound(2, itemId);
                    }
                    else {
                        this.requestWriteSettings(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (this.alarmAllowed) {
                    if (this.canWriteSettings()) {
                        this.ensureStorageAndSetSound(3, itemId);
                    }
                    else {
                        this.requestWriteSettings(3, itemId);
                    }
                }
                break;
            }
            case 4: {
                if (this.shareAllowed) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        final AudioItem itemAt = this.playlist.getItem(itemId);
                        if (itemAt != null) {
                            // Falls back to the station name when nowPlayingText yields an empty
                            // string.
                            String text = this.nowPlayingText(itemAt);
                            if (text.length() == 0) {
                                text = this.getString(R.string.listening_to, StationNames.getStationName(this, this.stationNameIndex));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Downloads the item and then plays it. The play intent is wrapped in a PendingIntent
            // handed to the cache service, together with a nested PendingIntent that reloads this
            // screen's playlist file. Streams and non-downloadable items are skipped.
            case 11: {
                if (this.playlist != null) {
                    final AudioItem itemAt = this.playlist.getItem(itemId);
                    if (itemAt != null && itemAt.isDownloadable() && !itemAt.type.isStream()) {
                        // Fresh request codes keep these PendingIntents apart from earlier ones,
                        // since with flags 0 an existing PendingIntent with an equal intent and
                        // the same code would be returned instead.
                        final int requestCode = RequestCodes.next();
                        final Playlist playlist = this.playlist;
                        final String title = itemAt.title;
                        final Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.playlistId);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202444_616af01a57_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        final Intent loadIntent = Shoutcastradio_1615202444_616af01a57_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1615202444_616af01a57_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service != null) {
                            // With the cache service bound the call is direct; otherwise the same
                            // request goes to the service as a DOWNLOAD intent.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(itemAt.uri, false, true, service);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", itemAt.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", service);
                                this.startService(downloadIntent);
                            }
                            eventName();
                            this.getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Downloads without playing, through downloadIfMissing when the cache service is
            // bound, or through a DOWNLOAD intent with AUTOPLAY false otherwise.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem itemAt = this.playlist.getItem(itemId);
                    if (itemAt != null && itemAt.isDownloadable() && !itemAt.type.isStream()) {
                        if (this.audioCacheService == null) {
                            final Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", itemAt.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                        else {
                            this.audioCacheService.downloadIfMissing(itemAt.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem itemAt = this.playlist.getItem(itemId);
                    if (itemAt != null) {
                        this.audioCacheService.cancelDownload(itemAt.uri);
                    }
                }
                break;
            }
            // Both groups play the chosen row.
            case 14:
            case 15: {
                this.playTrack(itemId);
                eventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Pause, and stop in group 17, act only when the row is the current item of the list
            // the service holds.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Resets the downloaded size of the row's URI to 0, stopping playback first when that
            // row is playing. The rows refresh when something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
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
            case 19: {
                if (this.playlist != null) {
                    final AudioItem itemAt = this.playlist.getItem(itemId);
                    if (itemAt != null) {
                        if (this.audioCacheService == null) {
                            final Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", itemAt.uri);
                            this.startService(intent);
                        }
                        else {
                            this.audioCacheService.deleteDownload(itemAt.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }
    
    /**
     * Sets up the screen in a fixed order: controls stub, buttons and list, restored state, launch
     * extras, then the playlist source. With the manager idle, an expandable list is requested
     * from the manager, and a fixed one is built from resources at once. With the manager busy, no
     * new request starts.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setTitle(R.string.Shoutcastradio_1615202444_616af01a57_activity_title);
        // The music_controls stub is filled with the radio controls layout.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With no inflated id the inflated controls keep the ids from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        (this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler)).setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.stationNameIndex == -1) {
            this.stationNameIndex = StationNames.getTitleResId(this);
        }
        boolean showingTrackInfo = false;
        // Restores dialog, status and menu state. A pending fetch counts as showing track info
        // when the load age is chosen below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // The key string has to match the one written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                showingTrackInfo = true;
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
                this.setTitleText(this.statusText);
            }
            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a fresh launch without the fromNotification extra sets it; a launch from the
        // notification, or a recreation after rotation, does not, so ongoing playback is not
        // restarted.
        this.autoPlayPending = (savedInstanceState == null && !fromNotification);
        if (!Shoutcastradio_1615202444_616af01a57_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202444_616af01a57_track_types, R.array.Shoutcastradio_1615202444_616af01a57_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // Example: a recreation with the info dialog up uses age 0; otherwise the age is
                // 86400000 ms (24 hours).
                if (!this.showingTrackInfo && !showingTrackInfo) {
                    maxAge = 86400000L;
                }
                else {
                    maxAge = 0L;
                }
                this.startPlaylistLoad(maxAge);
            }
            else {
                final Playlist.Builder builder = new Playlist.Builder(this);
                builder.id = "Shoutcastradio_1615202444_616af01a57/radio_playlist_34";
                // Builds the list directly from the same four resource arrays that
                // startPlaylistExpand passes to the manager.
                final Playlist.Builder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615202444_616af01a57_track_files, R.array.Shoutcastradio_1615202444_616af01a57_track_titles, R.array.Shoutcastradio_1615202444_616af01a57_track_descriptions, R.array.Shoutcastradio_1615202444_616af01a57_track_types);
                resourceBuilder.source = Playlist.Source.AUTOMATIC;
                resourceBuilder.shuffleMode = this.getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.owner = this.getClass().getName();
                this.playlist = resourceBuilder.build();
                this.refreshPlaylistView();
            }
        }
        else {
            // Recomputed only on a fresh launch, because a recreation already restored these flags
            // from the bundle.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202444_616af01a57_track_types, R.array.Shoutcastradio_1615202444_616af01a57_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // An expansion already running keeps its progress indicator across recreation.
            if (Shoutcastradio_1615202444_616af01a57_PlaylistManager.isExpanding(this)) {
                this.startProgressAnimation();
            }
        }
        // The hardware volume keys control playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // The current rotation is stored in displayRotation.
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 makes applyTheme take the text colour from the toolbar theme.
        this.applyTheme(-1);
    }
    
    /**
     * Id 2 builds the info dialog around an inflated view kept in trackInfoView; id 3 builds an
     * indeterminate progress dialog. Contents are filled later in onPrepareDialog, which runs on
     * each showDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // OK and cancel both clear the flag, so onPrepareDialog(2) and
                        // onSaveInstanceState treat the dialog as closed.
                        Shoutcastradio_1615202444_616af01a57.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Shoutcastradio_1615202444_616af01a57.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling stops the fetch and removes the dialog, so the next
                        // showDialog(3) starts again from onCreateDialog. With no task running,
                        // the cancel leaves the fields as they are.
                        if (Shoutcastradio_1615202444_616af01a57.this.infoTask != null) {
                            Shoutcastradio_1615202444_616af01a57.this.infoTask.cancel(true);
                            Shoutcastradio_1615202444_616af01a57.this.infoTask = null;
                            Shoutcastradio_1615202444_616af01a57.this.pendingItem = null;
                            Shoutcastradio_1615202444_616af01a57.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
        }
        return dialog;
    }
    
    /**
     * When enabled, share is shown as an action with SHOW_AS_ACTION_ALWAYS and its icon; otherwise
     * it is removed. Refresh stays only while needRefreshAction is set, and a waiting progress
     * request starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.startProgressAnimation();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Passes the inflater to the base class's three-argument variant.
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Cancels the fetch and drops the item and service references before the base teardown; the
     * blink is stopped last.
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
     * Returns true for handled items. The rest, including both shuffle entries, also reach the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the list is rebuilt.
                this.saveListState();
                this.startPlaylistExpand();
                eventName();
                this.getActivityTitleForAnalytics();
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
            // Builds the share text. With an active service it uses the service's now-playing
            // text, unless that equals no_track, plus the stream URI; otherwise it uses the
            // current item via nowPlayingText; if the text is still empty, it uses the station
            // name. Example: "Song" on a stream gives the listening_to text, a space and the URI.
            case R.id.share: {
                String text = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    final String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.nowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = text;
                if (text.length() == 0) {
                    shareText = this.getString(R.string.listening_to, StationNames.getStationName(this, this.stationNameIndex));
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            // handled stays false after the mode change, so the base class also sees the item.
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
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * The list position is saved whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.configChanging = false;
    }
    
    /**
     * For id 2, fills the info view from the trackInfo fields while the dialog is meant to be
     * showing. Each section's heading, divider line and text appear or disappear together,
     * depending on whether its text is non-empty. For id 3, starts the fetch for pendingItem,
     * choosing the task by item type.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                String text;
                // An empty title shows the track_has_no_title string.
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    text = this.trackInfoTitle;
                }
                else {
                    text = this.getString(R.string.track_has_no_title);
                }
                titleText.setText(text);
            }
            final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(this.trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(this.trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(this.trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(this.trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            }
            else {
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
            final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after layout, when the description's height
                    // is known.
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Shoutcastradio_1615202444_616af01a57.this.trackInfoScrollY);
                            }
                        });
                    }
                }
                // Returning skips the code below that hides the description section.
                return;
            }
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
        else if (id == 3) {
            // Captured in a final local so the listeners refer to this item even if pendingItem
            // changes.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // A stream URL not recently reported as bad gets a Shoutcast fetch; a known-bad
                // URL shows the dialog at once with empty stream info.
                if (item.type.isStream()) {
                    if (this.isNewBadHtml(item.uri)) {
                        this.pendingItem = item;
                        final ShoutcastInfoTask shoutcastInfoTask = new ShoutcastInfoTask(new ShoutcastInfoTask.Listener() {
                            @Override
                            public final void onShoutcastInfo(final StreamInfo streamInfo) {
                                Shoutcastradio_1615202444_616af01a57.this.showTrackInfo(item, streamInfo);
                            }

                            @Override
                            public final void onBadHtml(final String url) {
                                // Recording the URL makes the next request for this stream skip
                                // the fetch.
                                Shoutcastradio_1615202444_616af01a57.this.lastBadHtml = url;
                            }
                        });
                        this.infoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[] { item.uri });
                        return;
                    }
                    this.showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                // Non-stream items use a listener that replaces every info field with the fetched
                // tags.
                this.pendingItem = item;
                final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public final void onTrackInfo(final String title, final String album, final String artist, final String year) {
                        Shoutcastradio_1615202444_616af01a57.this.infoTask = null;
                        Shoutcastradio_1615202444_616af01a57.this.pendingItem = null;
                        Shoutcastradio_1615202444_616af01a57.this.removeDialog(3);
                        // An empty or null fetched title falls back to the item's title.
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoAlbum = album;
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoArtist = artist;
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoYear = year;
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoShoutcast = "";
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoDescription = item.description;
                        Shoutcastradio_1615202444_616af01a57.this.trackInfoScrollY = 0;
                        Shoutcastradio_1615202444_616af01a57.this.showingTrackInfo = true;
                        Shoutcastradio_1615202444_616af01a57.this.showDialog(2);
                    }
                };
                // Assets are read through a file descriptor; other items are fetched by URI with
                // StreamInfoTask.
                if (item.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    this.infoTask = assetInfoTask;
                    try {
                        final String uri = item.uri;
                        final String audioFolder = this.playlist != null ? this.playlist.audioFolder : null;
                        // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                        // empty folder opens "a.mp3".
                        final String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + uri : uri;
                        // openFd throws for assets stored compressed, which lands in the catch
                        // below.
                        assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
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
                                    Shoutcastradio_1615202444_616af01a57.this.showTrackInfo(item, StreamInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                final StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                this.infoTask = streamInfoTask;
                streamInfoTask.execute(new String[] { item.uri });
                return;
            }
            // With no pending item there is nothing to fetch, so the progress dialog is removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1615202444_616af01a57.this.removeDialog(3);
                    }
                });
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * The request code is the sound type set by ensureStorageAndSetSound. A grant sets the sound
     * for the stored row, while a denial or an empty result drops the request. The pending pair is
     * cleared after every path, including codes handled by the base class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                // An empty result array means the request was interrupted and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The row comes from the field because the permission answer arrives after
                    // ensureStorageAndSetSound has returned.
                    this.setSoundFromPlaylist(this.pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSoundFromPlaylist(this.pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSoundFromPlaylist(this.pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                    break;
                }
                break;
            }
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }
    
    /**
     * Reloads an expandable list when the screen comes back: an EXPANDED status triggers a new
     * expansion, and SAVED triggers a load with a 24-hour age. Other statuses start nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus playlistStatus = Shoutcastradio_1615202444_616af01a57_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.startPlaylistExpand();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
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
     * Marks a configuration change in progress.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * Writes the keys that onCreate reads back. The scroll offset is taken from the live info view
     * while the dialog is showing; otherwise TrackInfoScrollY is absent and onCreate falls back to
     * 0.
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
     * Binds the audio and cache services once per start, registers the receivers and refreshes the
     * now-playing display from whatever audioService holds.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            // The START action carries player type 3.
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same step, under the same guard flags.
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            // Listens for the audio service's state, text, position, track and error broadcasts
            // through the local broadcast manager.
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
            final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        this.updateNowPlaying();
    }
    
    /**
     * Saves an expandable list unless the manager is already saving or expanding it. It then
     * cancels the cache sync, unbinds both services, unregisters the receivers, drops cached views
     * and collapses the refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615202444_616af01a57_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            // Clearing bindRequested lets the next onStart bind again.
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
        // The dropped views are looked up again on next use.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopProgressAnimation();
    }
    
    /**
     * A swatch of -1 leaves the controls' background alone. The text colour goes to applyTheme,
     * where -1 means use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatchColor, final int textColor) {
        if (swatchColor != -1) {
            this.toolbarColor = swatchColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyTheme(textColor);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * The layout is expected to contain the music_controls stub, the recycler and the ad container
     * that onCreate looks up.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
    
    /**
     * Resolves the tint and applies it with SRC_IN, which keeps each icon's shape and replaces its
     * colour. A color of -1 takes the toolbar theme's text colour when the theme attribute
     * resolves, and otherwise keeps the previous accentColor.
     */
    private void applyTheme(final int color) {
        if (color == -1) {
            final int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                this.accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
            }
        }
        else {
            this.accentColor = color;
        }
        this.themeAccent = this.accentColor;
        final int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), this.accentColor);
        }
        final ImageView playIcon = (ImageView)this.findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseIcon = (ImageView)this.findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleText = (TextView)this.findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.accentColor);
        }
        final TextView timeText = (TextView)this.findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(this.accentColor);
        }
        final ImageView stopIcon = (ImageView)this.findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    static {
        // Runs once when the class is loaded.
        Shoutcastradio_1615202444_616af01a57.enabled = true;
        Shoutcastradio_1615202444_616af01a57.parentChecker = new MivorioActivity.ParentResolver();
    }
    
    /**
     * Mirrors audio service broadcasts onto the screen, ignoring them unless the service holds
     * this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Shoutcastradio_1615202444_616af01a57.this.isPlayingThisPlaylist()) {
                return;
            }
            // Example: Preparing shows Pause and zero progress; Stopped shows Play and blanks the
            // title unless it reads no_track; Playing restarts the ticker via updateNowPlaying;
            // Paused shows Play and starts the blink. The rows are refreshed after any state.
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Shoutcastradio_1615202444_616af01a57.this.audioService != null) {
                            Shoutcastradio_1615202444_616af01a57.this.setTitleText(Shoutcastradio_1615202444_616af01a57.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1615202444_616af01a57.this.updatePlayControls(true);
                        Shoutcastradio_1615202444_616af01a57.this.stopBlink();
                        if (Shoutcastradio_1615202444_616af01a57.this.seekBar != null) {
                            Shoutcastradio_1615202444_616af01a57.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1615202444_616af01a57.this.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        Shoutcastradio_1615202444_616af01a57.this.resetProgress();
                        Shoutcastradio_1615202444_616af01a57.this.updatePlayControls(false);
                        Shoutcastradio_1615202444_616af01a57.this.stopBlink();
                        if (Shoutcastradio_1615202444_616af01a57.this.statusText != null && !Shoutcastradio_1615202444_616af01a57.this.statusText.equals(Shoutcastradio_1615202444_616af01a57.this.getString(R.string.no_track))) {
                            Shoutcastradio_1615202444_616af01a57.this.setTitleText("");
                        }
                        break;
                    }
                    case Playing: {
                        Shoutcastradio_1615202444_616af01a57.this.updateNowPlaying();
                        Shoutcastradio_1615202444_616af01a57.this.updatePlayControls(true);
                        Shoutcastradio_1615202444_616af01a57.this.stopBlink();
                        break;
                    }
                    case Paused: {
                        Shoutcastradio_1615202444_616af01a57.this.updatePlayControls(false);
                        Shoutcastradio_1615202444_616af01a57.this.startBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final RecyclerView.Adapter adapter = Shoutcastradio_1615202444_616af01a57.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1615202444_616af01a57.this.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1615202444_616af01a57.this.seekBar.setProgress(position);
                    Shoutcastradio_1615202444_616af01a57.this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1615202444_616af01a57.this.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. A text arriving while the service is stopped blanks
                // the title, unless the title already reads no_track.
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = Shoutcastradio_1615202444_616af01a57.this.getString(R.string.no_track);
                }
                else if (Shoutcastradio_1615202444_616af01a57.this.audioService != null && Shoutcastradio_1615202444_616af01a57.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1615202444_616af01a57.this.statusText != null && !Shoutcastradio_1615202444_616af01a57.this.statusText.equals(Shoutcastradio_1615202444_616af01a57.this.getString(R.string.no_track))) {
                    text = "";
                }
                Shoutcastradio_1615202444_616af01a57.this.setTitleText(text);
            }
            else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1615202444_616af01a57.this.setTitleText(errorMessage);
                }
            }
        }
    }
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    /**
     * Installs lists produced by the playlist manager and drives the progress indicator. LOADED
     * and EXPANDED replace this screen's list, apply the default repeat mode and the stored
     * shuffle mode, sync with the service and refresh the rows. NOT_LOADED falls back to
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided against the old list before it is replaced: the list is handed over when
                // the service holds no list or the same list. Example: a service playing another
                // screen's list keeps that list.
                boolean handOver = true;
                if (Shoutcastradio_1615202444_616af01a57.this.audioService == null || (Shoutcastradio_1615202444_616af01a57.this.audioService.getPlaylist() != null && !Shoutcastradio_1615202444_616af01a57.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615202444_616af01a57.this.playlist))) {
                    handOver = false;
                }
                final Playlist.RepeatMode defaultRepeatMode = getDefaultRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615202444_616af01a57.this.getShuffleMode();
                final Playlist loadedPlaylist = Shoutcastradio_1615202444_616af01a57_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1615202444_616af01a57.this.playlist = loadedPlaylist;
                    Shoutcastradio_1615202444_616af01a57.this.playlist.repeatMode = defaultRepeatMode;
                    Shoutcastradio_1615202444_616af01a57.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1615202444_616af01a57.this.syncPlaylist(Shoutcastradio_1615202444_616af01a57.this.playlist);
                    Shoutcastradio_1615202444_616af01a57.this.refreshPlaylistView();
                    // The loaded list is written back through the manager.
                    Shoutcastradio_1615202444_616af01a57.this.savePlaylist();
                    if (handOver) {
                        Shoutcastradio_1615202444_616af01a57.this.audioService.setPlaylist(Shoutcastradio_1615202444_616af01a57.this.playlist);
                        Shoutcastradio_1615202444_616af01a57.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1615202444_616af01a57.this.updateNowPlaying();
                    // A paused session on the installed list resumes its blink.
                    if (Shoutcastradio_1615202444_616af01a57.this.audioService != null && Shoutcastradio_1615202444_616af01a57.this.isPlayingThisPlaylist() && Shoutcastradio_1615202444_616af01a57.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1615202444_616af01a57.this.startBlink();
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load that produced no list leads to rebuilding the list from resources.
                Shoutcastradio_1615202444_616af01a57.this.startPlaylistExpand();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean handOver = true;
                if (Shoutcastradio_1615202444_616af01a57.this.audioService == null || (Shoutcastradio_1615202444_616af01a57.this.audioService.getPlaylist() != null && !Shoutcastradio_1615202444_616af01a57.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615202444_616af01a57.this.playlist))) {
                    handOver = false;
                }
                final Playlist.RepeatMode defaultRepeatMode = getDefaultRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615202444_616af01a57.this.getShuffleMode();
                final Playlist expandedPlaylist = Shoutcastradio_1615202444_616af01a57_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Shoutcastradio_1615202444_616af01a57.this.playlist = expandedPlaylist;
                    Shoutcastradio_1615202444_616af01a57.this.playlist.repeatMode = defaultRepeatMode;
                    Shoutcastradio_1615202444_616af01a57.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1615202444_616af01a57.this.syncPlaylist(Shoutcastradio_1615202444_616af01a57.this.playlist);
                    Shoutcastradio_1615202444_616af01a57.this.refreshPlaylistView();
                    if (handOver) {
                        Shoutcastradio_1615202444_616af01a57.this.audioService.setPlaylist(Shoutcastradio_1615202444_616af01a57.this.playlist);
                        Shoutcastradio_1615202444_616af01a57.this.audioService.playerType = 3;
                    }
                }
                // The indicator stops even when no list came back.
                Shoutcastradio_1615202444_616af01a57.this.stopProgressAnimation();
            }
            else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app303886.Shoutcastradio_1615202444_616af01a57.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only ERROR_EXPANDING changes the screen, by stopping the progress indicator.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Shoutcastradio_1615202444_616af01a57.this.stopProgressAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
    
    /**
     * Reconciles the cache entries of this list's items with the files on disk and with what the
     * service is playing. It returns whether anything changed, so onPostExecute can refresh the
     * rows. The activity field has to be set before execute.
     */
    final class CacheSyncTask extends AsyncTask<Integer, Integer, Boolean>
    {
        Shoutcastradio_1615202444_616af01a57 activity;
        
        @Override
        protected final Boolean doInBackground(final Integer... params) {
            final Playlist playlist = this.activity.playlist;
            boolean changed = false;
            // Without a list or a bound cache service nothing is checked, and false is returned.
            if (playlist != null && this.activity.audioCacheService != null) {
                final boolean storageReady = CachePolicy.isCacheEnabled();
                final boolean canDownload = CachePolicy.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    final boolean playingThis = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service holds another list, an empty item takes the place of the
                    // current one, so isSameTrack still has something to compare.
                    final AudioItem currentItem = playingThis ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = this.activity.playlist.size();
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrent = item.isSameTrack(currentItem);
                            // For a cached entry, a file marked available but missing is marked
                            // not downloaded. A DOWNLOADED entry not marked available becomes
                            // downloaded if its file exists, and NONE otherwise.
                            if (this.activity.audioCacheService.contains(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (!(storageReady && this.activity.cachedFileExists(cacheItem.filePath))) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (storageReady && this.activity.cachedFileExists(cacheItem.filePath)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.State state = cacheItem.state;
                                // Queued downloadable items start when auto-download is on. Items
                                // left PLAYING or STREAMING that are no longer current become
                                // STOPPED.
                                if (canDownload && state == CacheItem.State.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        this.activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!playingThis || !isCurrent)) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item gets STREAMING, PLAYING or PAUSED from the service;
                            // a service that is neither playing nor paused leaves it as it is.
                            if (playingThis && isCurrent) {
                                CacheItem.State newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.State.STREAMING;
                                    }
                                    else {
                                        newState = CacheItem.State.PLAYING;
                                    }
                                }
                                else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.State.PAUSED;
                                }
                                this.activity.audioCacheService.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without the audio service, only the file checks run.
                    final int size = this.activity.playlist.size();
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.audioCacheService.contains(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (storageReady && this.activity.cachedFileExists(cacheItem.filePath)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setDownloaded(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && this.activity.cachedFileExists(cacheItem.filePath)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    }
                                    else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }
        
        @Override
        protected final void onCancelled() {
        }
        
        /**
         * The rows refresh when the task was not cancelled, something changed and the list view
         * still exists.
         */
        @Override
        protected final void onPostExecute(final Boolean changed) {
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
