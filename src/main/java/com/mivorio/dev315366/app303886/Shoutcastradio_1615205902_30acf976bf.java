/*
 * Drives a radio-station list screen. It builds or loads a playlist, shows it in a RecyclerView,
 * and hands playback to a bound AudioService, while a second bound AudioCacheService tracks
 * per-track downloads. A non-expandable playlist is built straight from resource arrays. An
 * expandable one goes through the PlaylistManager service, whose local broadcasts make
 * PlaylistManagerReceiver swap in the new list, sync it with the service and redraw.
 * AudioServiceReceiver turns service state, position and now-playing broadcasts into button, time
 * and title updates, and a BlinkTimer flashes the time while paused. Services and receivers are
 * bound and registered in onStart and released in onStop, and context-menu actions feed track
 * info, sound, share and cache requests.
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
 * Serves as its own click listener for the transport buttons and as the PlaylistAdapter's
 * item-click and context-menu listener. Row taps, long presses and button presses all end in
 * methods of this class, mainly playTrackAt, onContextItemSelected and onClick.
 */
public class Shoutcastradio_1615205902_30acf976bf extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;
    /**
     * Static, so every instance shares it; isParentReachable asks it about the "material" key.
     */
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
    /**
     * True when the track-type and file arrays allow expansion through the PlaylistManager. It is
     * set in onCreate and kept across recreation in the bundle. onStop reads it to decide whether
     * to save, and onRestart reads it to decide whether to reload or re-expand.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate only for a fresh launch not opened from the notification. The first of
     * refreshPlaylistView or the service connection that has both a playlist and a bound service
     * consumes it. It then plays track 0 if the service is stopped, or paused on another list.
     */
    private boolean autoPlayPending;
    private boolean configRetained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Held only while needRefreshAction is true. startRefreshProgress expands its action view to
     * show progress, and stopRefreshProgress collapses it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was asked for before the menu item existed.
     * onCreateOptionsMenu replays it once the item is found, and it travels through the bundle as
     * StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps or removes the refresh item; it is set whenever
     * the playlist is expandable.
     */
    private boolean needRefreshAction;
    private Playlist playlist;
    /**
     * Last text passed to setTrackTitle, kept even when the view is absent so onSaveInstanceState
     * can store it. The Stopped state and the now-playing handler compare it with the no_track
     * string.
     */
    private String statusText;
    private CacheSession cacheHolder;
    /**
     * Background reconciliation of cache entries; onStop cancels it and drops the reference.
     */
    private Shoutcastradio_1615205902_30acf976bf.CacheSyncTask cacheSyncTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * True while the track info dialog (id 2) is meant to be showing. Its OK and cancel handlers
     * clear it, and onCreate reads it back from the bundle to choose the playlist load age.
     */
    boolean showingTrackInfo;
    private int accentColor;
    private int toolbarColor;
    /**
     * The pending sound group (1 to 3) and list position waiting on a storage-permission or
     * write-settings answer. A value of -1 in both means nothing is pending, and every outcome
     * other than going ahead resets them to -1.
     */
    private int pendingPermissionType;
    private int pendingPermissionRequest;
    /**
     * One toast is reused by showToast, so a new message updates the same toast instead of
     * creating another.
     */
    private Toast toast;
    private int themeAccent;
    /**
     * serviceBound turns true only in onServiceConnected. bindRequested marks a bind already in
     * flight, so onStart does not bind again before the connection arrives. onStop clears both
     * after unbinding.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    /**
     * These flags gate the matching context-menu entries and their handlers; in the shown code
     * only sharing starts enabled.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * When true the share action is forced into the action bar with its icon; when false it is
     * removed from the menu.
     */
    private boolean shareInActionBar;
    /**
     * Set in onCreate, which runs before onStart registers and onStop unregisters the three
     * receivers through it.
     */
    private LocalBroadcastManager broadcastManager;
    private Shoutcastradio_1615205902_30acf976bf.AudioServiceReceiver audioReceiver;
    private Shoutcastradio_1615205902_30acf976bf.PlaylistManagerReceiver playlistReceiver;
    private Shoutcastradio_1615205902_30acf976bf.SetRingtoneReceiver ringtoneReceiver;
    /**
     * Taken from the binder on connect and cleared only in onDestroy. After onStop it can still
     * point at the service while serviceBound is false.
     */
    private AudioService audioService;
    /**
     * Flipped on every blink tick to alternate the time view between visible and invisible.
     */
    private boolean progressBlinkVisible;
    /**
     * Created in the constructor, so posted runnables run on the thread that built the activity.
     * Dialog changes after background lookups go through it.
     */
    private final Handler handler;
    private int displayRotation;
    /**
     * Track index from the launch extra "AutoPlayTrack"; -1 means none. It takes precedence over
     * autoPlayPending and is reset to -1 once used.
     */
    private int autoPlayTrack;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Its runnable toggles the time view. It is started when the service is paused on this list
     * and stopped on playing, preparing, stopped and destroy.
     */
    private BlinkTimer blinkTimer;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode;
    /**
     * Vertical scroll of the track info dialog. It is captured from the live view in
     * onSaveInstanceState, restored by a post in onPrepareDialog, and reset to 0 whenever new info
     * is shown.
     */
    int trackInfoScrollY;
    /**
     * These strings feed the track info dialog. A null or empty value hides that section's
     * heading, divider line and text in onPrepareDialog, and all of them survive recreation
     * through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * URL compared in isNewUrl: a stream whose uri equals it skips the network lookup and shows
     * empty stream info. It is restored from and saved under the bundle key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Starts at -1 and is filled from AppNames.getTitleResId in onCreate. It is passed to
     * AppNames.getStationName when share text would otherwise be empty.
     */
    int accentColorIndex;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for dialog 3. It is saved as GettingTrackInfo so a
     * recreated activity reopens the lookup, and it is cleared when the info arrives, the progress
     * dialog is cancelled or the activity is destroyed.
     */
    AudioItem pendingItem;
    /**
     * Running info lookup. The progress dialog's cancel handler and onDestroy cancel it, and it is
     * cleared once results are shown.
     */
    TrackInfoTask infoTask;
    /**
     * View inflated for dialog 2 in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll view.
     */
    private View trackInfoView;
    private ServiceConnection audioServiceConnection;
    /**
     * Updates the time, and the seek bar when one is known, then reposts itself after 1000 ms only
     * while the service is playing. A pause or stop therefore ends the ticking on its own.
     */
    private Runnable progressTicker;
    private ServiceConnection cacheServiceConnection;

    /**
     * Sets the -1 sentinels and default flags, then builds the two service connections, the blink
     * runnable and the progress ticker. All four refer back to this instance through the outer
     * this.
     */
    public Shoutcastradio_1615205902_30acf976bf() {
        this.accentColorIndex = -1;
        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
        this.playbackMode = PlaybackMode.STREAM;
        this.toast = null;
        this.accentColor = -536870913;
        this.themeAccent = -536870913;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareInActionBar = true;
        this.progressBlinkVisible = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        // Callbacks for the AudioService binding started in onStart or playTrackAt.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                ServiceBinder binder = (ServiceBinder) service;
                // The binder exposes the service through serviceRef.get(). The checks below allow
                // for it being null, and refreshPlaybackUi also checks it.
                Shoutcastradio_1615205902_30acf976bf.this.audioService = (AudioService) binder.serviceRef.get();
                Shoutcastradio_1615205902_30acf976bf.this.serviceBound = true;
                // Redraws immediately, because playback may already be running when the screen
                // connects.
                Shoutcastradio_1615205902_30acf976bf.this.refreshPlaybackUi();
                // A screen that reconnects to a service paused on this list starts blinking the
                // time at once, instead of waiting for the next state broadcast.
                if (Shoutcastradio_1615205902_30acf976bf.this.audioService != null && Shoutcastradio_1615205902_30acf976bf.this.isPlayingCurrentPlaylist() && Shoutcastradio_1615205902_30acf976bf.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1615205902_30acf976bf.this.blinkTimer != null) {
                    Shoutcastradio_1615205902_30acf976bf.this.blinkTimer.start();
                }

                if (Shoutcastradio_1615205902_30acf976bf.this.playlist != null && Shoutcastradio_1615205902_30acf976bf.this.audioService != null) {
                    Playlist audioPlaylist = Shoutcastradio_1615205902_30acf976bf.this.audioService.getPlaylist();
                    // When the service already holds a non-empty list with the same content, the
                    // activity adopts the service's instance. The current index and state then
                    // match actual playback, and the adapter is pointed at that instance.
                    if (audioPlaylist != null && audioPlaylist.size() != 0) {
                        if (Shoutcastradio_1615205902_30acf976bf.this.playlist.isSameAs(audioPlaylist)) {
                            Shoutcastradio_1615205902_30acf976bf.this.playlist = audioPlaylist;
                            Shoutcastradio_1615205902_30acf976bf.this.audioService.playerType = 3;
                            Shoutcastradio_1615205902_30acf976bf.this.audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1615205902_30acf976bf.this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(audioPlaylist);
                            }
                        }
                    } else {
                        Shoutcastradio_1615205902_30acf976bf.this.audioService.setPlaylist(Shoutcastradio_1615205902_30acf976bf.this.playlist);
                        Shoutcastradio_1615205902_30acf976bf.this.audioService.playerType = 3;
                        Shoutcastradio_1615205902_30acf976bf.this.audioService.setAutoPlay(false);
                    }

                    // An explicit AutoPlayTrack index from the launch intent wins over the generic
                    // auto-play of the first track. Both flags are cleared so a reconnect does not
                    // start playback again.
                    // As in refreshPlaylistView, auto-play starts only when the service is stopped,
                    // or paused on another list.
                    boolean canAutoPlay = Shoutcastradio_1615205902_30acf976bf.this.audioService.isStopped()
                            || (Shoutcastradio_1615205902_30acf976bf.this.audioService.isPaused() && !Shoutcastradio_1615205902_30acf976bf.this.playlist.isSameAs(Shoutcastradio_1615205902_30acf976bf.this.audioService.getPlaylist()));
                    if (Shoutcastradio_1615205902_30acf976bf.this.autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            Shoutcastradio_1615205902_30acf976bf.this.playTrackAt(Shoutcastradio_1615205902_30acf976bf.this.autoPlayTrack);
                        }
                        Shoutcastradio_1615205902_30acf976bf.this.autoPlayTrack = -1;
                        Shoutcastradio_1615205902_30acf976bf.this.autoPlayPending = false;
                    } else if (Shoutcastradio_1615205902_30acf976bf.this.autoPlayPending) {
                        if (canAutoPlay) {
                            Shoutcastradio_1615205902_30acf976bf.this.playTrackAt(0);
                        }
                        Shoutcastradio_1615205902_30acf976bf.this.autoPlayPending = false;
                    }
                }

            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared. audioService keeps its old reference until onDestroy
                // nulls it.
                Shoutcastradio_1615205902_30acf976bf.this.serviceBound = false;
            }
        };
        // Callbacks for the AudioCacheService bound on every onStart.
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder service) {
                ServiceBinder binder = (ServiceBinder) service;
                Shoutcastradio_1615205902_30acf976bf.this.audioCacheService = (AudioCacheService) binder.serviceRef.get();
                Shoutcastradio_1615205902_30acf976bf.this.cacheBound = true;
                // The shared cache file name is set first, and then this screen's own cache file
                // is merged into the service's data.
                Shoutcastradio_1615205902_30acf976bf.this.audioCacheService.setCacheFile("audio_cache.dat");
                Shoutcastradio_1615205902_30acf976bf.this.audioCacheService.mergeCache("Shoutcastradio_1615205902_30acf976bf_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                Shoutcastradio_1615205902_30acf976bf.this.cacheBound = false;
                // Drops cacheHolder together with the bound flag, so no cache state from the lost
                // connection is kept.
                Shoutcastradio_1615205902_30acf976bf.this.cacheHolder = null;
            }
        };
        // Each tick applies the flag and then flips it. Starting from false, the first tick hides
        // the time and the next shows it, giving one full blink per two ticks.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // currentTimeView is found lazily by setCurrentTime, so ticks before that lookup
                // do nothing.
                if (Shoutcastradio_1615205902_30acf976bf.this.currentTimeView != null) {
                    if (Shoutcastradio_1615205902_30acf976bf.this.progressBlinkVisible) {
                        Shoutcastradio_1615205902_30acf976bf.this.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        Shoutcastradio_1615205902_30acf976bf.this.currentTimeView.setVisibility(View.INVISIBLE);
                    }

                    Shoutcastradio_1615205902_30acf976bf.this.progressBlinkVisible = !Shoutcastradio_1615205902_30acf976bf.this.progressBlinkVisible;
                }

            }
        });
        this.progressTicker = new Runnable() {
            @Override
            public final void run() {
                // The seek bar is only looked up in the Stopped branch of the receiver. Without
                // it, only the time text is updated.
                if (Shoutcastradio_1615205902_30acf976bf.this.audioService != null) {
                    if (Shoutcastradio_1615205902_30acf976bf.this.seekBar != null) {
                        int currentPosition = Shoutcastradio_1615205902_30acf976bf.this.audioService.getPosition();
                        // -1 means the service has no position; the text then reads 0:00. With the
                        // seek bar known, the raw value is still passed to setProgress.
                        if (currentPosition != -1) {
                            Shoutcastradio_1615205902_30acf976bf.this.seekBar.setProgress(currentPosition);
                            Shoutcastradio_1615205902_30acf976bf.this.setCurrentTime(TimeFormatter.format(currentPosition));
                        } else {
                            Shoutcastradio_1615205902_30acf976bf.this.seekBar.setProgress(currentPosition);
                            Shoutcastradio_1615205902_30acf976bf.this.setCurrentTime("0:00");
                        }

                        if (Shoutcastradio_1615205902_30acf976bf.this.audioService.isPlaying()) {
                            Shoutcastradio_1615205902_30acf976bf.this.seekBar.postDelayed(Shoutcastradio_1615205902_30acf976bf.this.progressTicker, 1000L);
                        }
                    } else {
                        int currentPosition = Shoutcastradio_1615205902_30acf976bf.this.audioService.getPosition();
                        if (currentPosition != -1) {
                            Shoutcastradio_1615205902_30acf976bf.this.setCurrentTime(TimeFormatter.format(currentPosition));
                        } else {
                            Shoutcastradio_1615205902_30acf976bf.this.setCurrentTime("0:00");
                        }

                        if (Shoutcastradio_1615205902_30acf976bf.this.audioService.isPlaying()) {
                            Shoutcastradio_1615205902_30acf976bf.this.currentTimeView.postDelayed(Shoutcastradio_1615205902_30acf976bf.this.progressTicker, 1000L);
                        }
                    }
                }

            }
        };
    }

    /**
     * Clears the running task and the waiting item first, so the progress dialog's cancel handler
     * finds nothing left to cancel. The dialog swap is then posted: the progress dialog (3) is
     * removed, the fields are filled, the scroll is reset to the top, and the info dialog (2)
     * opens.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamTrackInfo) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setStreamTrackInfo(audioItem, streamTrackInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(audioItem.uri);
                }
            });
        }

    }

    /**
     * Fills the dialog fields for a stream. Statistics appear only when the info is present and is
     * not the StreamInfo.empty() object, compared by identity. Artist, album and year are blanked
     * so their sections hide.
     */
    private void setStreamTrackInfo(AudioItem audioItem, StreamInfo streamTrackInfo) {
        String description;
        if (streamTrackInfo != null && streamTrackInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Jazz Radio" with song title "Blue" gives "Jazz Radio", two line
            // separators, then "Blue". An empty song title leaves only the item title.
            trackInfoTitle = streamTrackInfo.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + streamTrackInfo.getSongTitle()
                    : audioItem.title;
            // A non-zero status picks the online label. The listener, peak, max and bitrate lines
            // follow, each on its own line.
            description = this.getString(streamTrackInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + lineSeparator + this.getString(R.string.metadata_current_listeners, streamTrackInfo.currentListeners, streamTrackInfo.uniqueListeners)
                    + lineSeparator + this.getString(R.string.metadata_peak_listeners, streamTrackInfo.peakListeners)
                    + lineSeparator + this.getString(R.string.metadata_max_listeners, streamTrackInfo.maxListeners)
                    + lineSeparator + this.getString(R.string.metadata_bitrate, streamTrackInfo.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            description = "";
        }
        trackInfoShoutcast = description;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Builds the share text for an item and wraps it in the listening_to string. The part in
     * parentheses lists only the non-empty fields among artist, album and year, joined by comma
     * and space. A remote item also gets its uri appended after a space.
     */
    private String listeningToString(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }

                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }

                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
                // With no artist, album or year the text is just "Song".
                description = title;
                if (hasArtist || hasAlbum || hasYear) {
                    description = title + " (";
                    if (hasArtist) {
                        description = description + artist;
                        if (hasAlbum) {
                            description = description + ", " + album;
                        }

                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasAlbum) {
                        description = description + album;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }

                    description = description + ")";
                }

                if (audioItem.isRemote()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }

                    description = description + audioItem.uri;
                }
            } else {
                String itemUri = audioItem.uri;
                if (itemUri != null && itemUri.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, description);
    }

    /**
     * Both buttons share one click listener, so callers switch on the button id passed to onClick.
     * Back or an outside tap goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Checks in order for mounted external storage, a playlist, a valid index, the item, a
     * non-stream track, and cellular support for ringtone type 1. Each failure shows a long toast
     * naming the sound type. Only when all pass does SetRingtoneService start, with the item, the
     * playlist folder and the type.
     */
    private void applySound(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast messageToast = Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{soundTypeName(ringtoneType)}), Toast.LENGTH_LONG);
            messageToast.show();
        } else {
            AudioItem audioItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                }

                if (audioItem != null) {
                    if (audioItem.trackType.isStream()) {
                        Toast messageToast = Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{soundTypeName(ringtoneType)}), Toast.LENGTH_LONG);
                        messageToast.show();
                    } else if (!this.hasCellularRadio() && ringtoneType == 1) {
                        Toast messageToast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        messageToast.show();
                    } else {
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(setIntent);
                    }
                } else {
                    Toast messageToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    messageToast.show();
                }
            } else {
                Toast messageToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                messageToast.show();
            }
        }

    }

    /**
     * Maps the ringtone types 1, 2 and 4 to their labels and throws for any other value. Callers
     * translate menu group 3 to type 4 before calling.
     */
    private String soundTypeName(int ringtoneType) {
        int messageId;
        switch (ringtoneType) {
            case 1:
                messageId = R.string.ringtone;
                break;
            case 2:
                messageId = R.string.notification_sound;
                break;
            case 4:
                messageId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return this.getString(messageId);
    }

    /**
     * Pause shows only when playing is true and the service is playing this screen's list; play
     * shows otherwise. In every case exactly one of the two buttons is visible, each looked up
     * lazily if not yet known.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean play = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (play) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (play) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null url is never new. Any other url is new unless it equals lastBadHtml.
     */
    private boolean isNewUrl(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Requires the cache service and a non-empty name, then checks the resolved path on disk.
     * CacheSyncTask calls it from its background thread.
     */
    private boolean isCachedFilePresent(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Lower-cases "Radio" and appends "_event", always giving "radio_event".
     */
    private static String logRadioEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE service starts, because the
     * intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205902_30acf976bf_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205902_30acf976bf_playlist.json");
        Shoutcastradio_1615205902_30acf976bf_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205902_30acf976bf_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so any other storage state counts as
     * unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * statusText is updated even when the view cannot be found, so the title still survives in the
     * bundle.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Despite the parameter name, this receives time text such as "1:05" or "0:00".
     */
    private void setCurrentTime(String title) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(title);
        }

    }

    /**
     * This is the gate most playback handlers use. It is false while unbound, without a playlist,
     * or when the service is playing a list with different content.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) the write-settings permission is not checked at runtime, so it counts as
     * granted.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Counts as cellular unless the telephony manager exists and reports PHONE_TYPE_NONE, so a
     * device without that service is treated as having a radio.
     */
    private boolean hasCellularRadio() {
        boolean hasCellular = true;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasCellular = false;
        }

        return hasCellular;
    }

    /**
     * Expands the refresh action view when the item exists. Otherwise it sets progressActive so
     * onCreateOptionsMenu can start progress once the item is created.
     */
    private void startRefreshProgress() {
        boolean needRetry = false;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
        } else {
            needRetry = true;
        }

        this.progressActive = needRetry;
    }

    /**
     * Collapses the refresh view if it exists and always clears the deferred flag, so a later menu
     * creation does not restart progress.
     */
    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressActive = false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentResolver.isParentReachable(this, "material");
    }

    /**
     * Creates the adapter on first use, passing this activity as all three listeners, and on later
     * calls only swaps its playlist. After restoring the saved scroll position it runs the same
     * auto-play choice as the service connection, when both a playlist and a service are known.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615205902_30acf976bf));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            this.restoreScrollPosition();
            if (this.playlist != null && this.audioService != null) {
                boolean isPlayingCurrent;
                // Example: autoPlayTrack 2 with the service stopped plays track 2. If the service
                // is paused on this same list, nothing plays. In both cases the index is reset to
                // -1.
                if (this.autoPlayTrack >= 0) {
                    isPlayingCurrent = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !isPlayingCurrent) {
                        this.playTrackAt(this.autoPlayTrack);
                    }

                    this.autoPlayTrack = -1;
                } else if (this.autoPlayPending) {
                    isPlayingCurrent = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || this.audioService.isPaused() && !isPlayingCurrent) {
                        this.playTrackAt(0);
                    }
                } else {
                    return;
                }

                this.autoPlayPending = false;
            }
        }

    }

    /**
     * Private preferences holding the PLAYLIST_MODE and REPEAT_MODE choices written by
     * setShuffleMode and setRepeatMode.
     */
    private SharedPreferences playbackPreferences() {
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        String savedMode = this.playbackPreferences().getString("PLAYLIST_MODE", null);
        // An unknown stored name makes valueOf throw IllegalArgumentException, so only names
        // written by setShuffleMode should ever be stored here.
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Reads listIndex from this activity's own preferences, defaulting to 0, and scrolls the list
     * there.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }

    }

    /**
     * Saves the first fully visible row, with -1 (no row fully visible) stored as 0. It also saves
     * the playlist's player state and current track. commit writes synchronously, so the values
     * are on disk before onPause returns.
     */
    private void saveScrollPosition() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is re-read from preferences on each start, so changes made elsewhere
        // take effect when returning to the screen.
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        IntentFilter filter;
        // Binds only when neither bound nor already requested. The START intent with player type 3
        // is both the bind intent and the one playTrackAt uses when it binds.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every onStart without a guard; onStop unbinds it only when
        // cacheBound was set by a connection.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // them and nulls the fields so the next onStart registers them again.
        if (this.audioReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Shoutcastradio_1615205902_30acf976bf.AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Shoutcastradio_1615205902_30acf976bf.SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Shoutcastradio_1615205902_30acf976bf.PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Uses whatever service reference is already known, so a returning screen redraws before
        // the new connection arrives.
        this.refreshPlaybackUi();
    }

    /**
     * Does nothing unless the service is playing this screen's list. An inactive service only
     * resets the time to 0:00. An active one fills the title when it has not been looked up yet,
     * sets the time, restarts the ticker while playing, and finally sets the play and pause
     * buttons.
     */
    private void refreshPlaybackUi() {
        if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
            if (!this.audioService.isActive()) {
                this.setCurrentTime("0:00");
            } else {
                // trackTitleView is nulled by onStop and playTrackAt, so in those cases the title
                // is reloaded from the service's now-playing text.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int elapsedMillis = 1000;
                int currentPosition = this.audioService.getPosition();
                if (currentPosition != -1) {
                    this.setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    this.setCurrentTime("0:00");
                }

                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Removing before posting keeps at most one pending ticker on the view.
                    // Repeated refreshes therefore do not speed up the one-second updates.
                    this.currentTimeView.removeCallbacks(this.progressTicker);
                    this.currentTimeView.postDelayed(this.progressTicker, elapsedMillis);
                }
            }

            boolean playing = false;
            if (this.audioService.isPlaying()) {
                playing = true;
            }

            this.updatePlayPauseButtons(playing);
        }

    }

    /**
     * Writes the mode to the screen's playlist, to the service's playlist when bound, and to
     * PLAYLIST_MODE in the preferences, which currentShuffleMode reads first. A non-empty message
     * is shown as a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences preferences = this.playbackPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * The service receives the mode through setRepeatMode, the screen's playlist gets it as a
     * field, and the name is stored under REPEAT_MODE. Menu items pass no message; the repeat
     * indicator passes one.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = this.playbackPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Hands the service this activity's playlist, keeping the current track position when the
     * service was already playing from the same playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Matching content in a different instance needs the current track carried across.
                // The same instance as this.playlist skips this step, and a list with other
                // content returns early, leaving the service unchanged.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only if its item matches the service's
                    // current item. Otherwise the item is searched in the new list by identity and
                    // then by uri. Example: index 4 mismatching, indexOf gives -1, indexOfUri
                    // finds 3, so the new list's current index becomes 3.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's state is copied so the adapter can mark the playing or paused row
                // on the new list.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position on every pause, which refreshPlaylistView later restores.
        this.saveScrollPosition();
        this.configRetained = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding, so a save is not
        // started on top of that work.
        if (this.playlistExpandable && !Shoutcastradio_1615205902_30acf976bf_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Clearing both flags lets the next onStart bind again. audioService itself is kept until
        // onDestroy.
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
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

        // The cached views are dropped so the next lookups find them again after the screen
        // returns.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Moves the playlist cursor, then fetches the item through the adapter; without an adapter or
     * an item nothing plays. The service receives the list with auto-play off and a PLAY command
     * for the index, sent with startService so playback continues after unbinding.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            this.startService(playIntent);
            // Clearing the title view makes refreshPlaybackUi reload the title from the service
            // for the new track.
            this.trackTitleView = null;
            // When unbound, the PLAY intent is also used to bind; the connection callback then
            // redraws. When bound, the redraw happens here.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(playIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }

    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the radio menu and then adjusts it. Share is pinned to the action bar with its icon
     * or removed. Refresh is kept and its deferred progress replayed, or removed and forgotten.
     * The result comes from the base class's three-argument overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem shareItem;
        if (this.shareInActionBar) {
            shareItem = menu.findItem(R.id.share);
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

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.startRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Returns true for handled items. Any branch that leaves enable false also passes the item to
     * the superclass. Refresh saves the scroll position before expanding, so the reloaded list can
     * return to the same row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean enable = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast messageToast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                messageToast.show();
                break;
            case R.id.refresh:
                this.saveScrollPosition();
                this.expandPlaylist();
                logRadioEvent();
                this.getActivityTitleForAnalytics();
                break;
            // The repeat items need a playlist. Without one the item is passed on to the
            // superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }

                enable = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }

                enable = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }

                enable = false;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                enable = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                enable = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                break;
            case R.id.share:
                // Share text comes from the service when it is active and has a real title, plus
                // the uri for a remote item. Otherwise it comes from the playlist's current item
                // through listeningToString. As a last resort it names the station.
                String listeningToText = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    String itemTitle = this.audioService.getNowPlayingText();
                    if (itemTitle != null && itemTitle.length() > 0 && !itemTitle.equals(this.getString(R.string.no_track))) {
                        listeningToText = this.getString(R.string.listening_to, itemTitle);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (listeningToText.length() > 0) {
                            listeningToText = listeningToText + " ";
                        }

                        listeningToText = listeningToText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    listeningToText = this.listeningToString(this.playlist.getCurrentItem());
                }

                if (listeningToText.length() == 0) {
                    listeningToText = this.getString(R.string.listening_to, AppNames.getStationName(this, this.accentColorIndex));
                }

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", listeningToText);
                this.startActivity(shareIntent);
                break;
            default:
                enable = false;
        }

        return enable || super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the mark.
        this.configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Runs each time a managed dialog is about to show. For 2 it fills the info view from the
     * trackInfo fields. For 3 it starts the lookup that will later replace the progress dialog
     * with the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each of the five sections below (artist, album, year, stream statistics,
                // description) shows its heading, divider line and text together, or hides all
                // three together.
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                    }

                    View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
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

                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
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

                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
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

                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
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

                    View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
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
                            // The scroll is posted so it runs after the new text is laid out;
                            // scrolling before that could be clamped to the old content height.
                            final ScrollView trackInfoScrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (trackInfoScrollView != null) {
                                trackInfoScrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        trackInfoScrollView.scrollTo(0, Shoutcastradio_1615205902_30acf976bf.this.trackInfoScrollY);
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
                break;
            case 3:
                final AudioItem item = this.pendingItem;
                // A stream with a new url fetches statistics through ShoutcastInfoTask. A stream
                // whose url matches lastBadHtml shows empty info right away. Any other track reads
                // its tags through the TextInfoListener below.
                if (item != null) {
                    if (item.trackType.isStream()) {
                        if (isNewUrl(item.uri)) {
                            this.pendingItem = item;
                            StreamInfoListener listener = new StreamInfoListener() {
                                @Override
                                public final void onStreamInfo(StreamInfo streamInfo) {
                                    Shoutcastradio_1615205902_30acf976bf.this.showTrackInfo(item, streamInfo);
                                }
                            };
                            ShoutcastInfoTask streamInfoTask = new ShoutcastInfoTask(listener);
                            this.infoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            this.showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        this.pendingItem = item;
                        TextInfoListener info = new TextInfoListener() {
                            @Override
                            public final void onTrackInfo(AudioItem audioTrackInfo) {
                                Shoutcastradio_1615205902_30acf976bf.this.infoTask = null;
                                Shoutcastradio_1615205902_30acf976bf.this.pendingItem = null;
                                Shoutcastradio_1615205902_30acf976bf.this.removeDialog(3);
                                // When the task returns null, the tags come from the list item.
                                // The description always comes from the list item.
                                AudioItem source = audioTrackInfo != null ? audioTrackInfo : item;
                                trackInfoTitle = source.title;
                                trackInfoArtist = source.artist;
                                trackInfoAlbum = source.album;
                                trackInfoYear = source.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                Shoutcastradio_1615205902_30acf976bf.this.showDialog(2);
                            }
                        };
                        // Assets are opened from the app's assets through a file descriptor, and
                        // other tracks are read from their uri by StreamInfoTask.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(info);
                            this.infoTask = task;

                            try {
                                String uri = item.uri;
                                String folder = this.playlist.folder;
                                // Example: folder "radio" and uri "a.mp3" give "radio/a.mp3". A
                                // null or empty folder gives just "a.mp3".
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                            } catch (IOException openError) {
                                openError.printStackTrace();
                                this.infoTask = null;
                                this.pendingItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Shoutcastradio_1615205902_30acf976bf.this.showTrackInfo(item, StreamInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(info);
                            this.infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Shoutcastradio_1615205902_30acf976bf.this.removeDialog(3);
                        }
                    });
                }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // The inflated view is kept in a field because onPrepareDialog and
                // onSaveInstanceState both reach into it later.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so a closed dialog is not
                                // counted as showing when state is saved.
                                Shoutcastradio_1615205902_30acf976bf.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Shoutcastradio_1615205902_30acf976bf.this.showingTrackInfo = false;
                            }
                        })
                        .create();
            case 3:
                // An indeterminate progress dialog. Cancelling it stops the running lookup and
                // removes the dialog, so the next showDialog(3) builds a fresh one.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1615205902_30acf976bf.this.infoTask != null) {
                            Shoutcastradio_1615205902_30acf976bf.this.infoTask.cancel(true);
                            Shoutcastradio_1615205902_30acf976bf.this.infoTask = null;
                            Shoutcastradio_1615205902_30acf976bf.this.pendingItem = null;
                            Shoutcastradio_1615205902_30acf976bf.this.removeDialog(3);
                        }
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Play hands over the playlist and plays its current index, or 0 without a playlist. Prev and
     * next go to the service only when it plays this list; otherwise they move the list's own
     * cursor and redraw the rows. The shuffle indicator toggles between SEQUENTIAL and SHUFFLE
     * with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        this.startService(playIntent);
                        logRadioEvent();
                        this.getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (this.audioService != null) {
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (this.audioService != null) {
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    if (this.isPlayingCurrentPlaylist()) {
                        Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        this.startService(prevIntent);
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        errorToast.show();
                    }
                    break;
                case R.id.next:
                    if (this.isPlayingCurrentPlaylist()) {
                        Intent nextIntent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
                        this.startService(nextIntent);
                    } else if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        errorToast.show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode shuffle = this.currentShuffleMode();
                    if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // The cycle starts from the playlist's current mode, or OFF without one.
                    Playlist.RepeatMode repeat = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                    // Each tap moves one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
                    // ALL_TRACKS back to OFF, with a toast for the new mode.
                    switch (repeat) {
                        case OFF:
                            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts a skeleton playlist (name, automatic source, current shuffle, repeat OFF, owner class)
     * in the manager's static slot. It then sends EXPAND with the ids of the four track arrays and
     * the file name, asking for a save afterwards. The result arrives as PLAYLIST_EXPANDED or an
     * ERROR broadcast, both of which stop the progress shown at the end.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615205902_30acf976bf_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1615205902_30acf976bf/radio_playlist_79";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = this.currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = this.getClass().getName();
        Shoutcastradio_1615205902_30acf976bf_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205902_30acf976bf_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205902_30acf976bf_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205902_30acf976bf_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205902_30acf976bf_track_types);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205902_30acf976bf_playlist.json");
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(expandIntent);
        this.startRefreshProgress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status is expanded again,
        // SAVED is reloaded with a 24-hour limit (86,400,000 ms), and any other status changes
        // nothing.
        if (this.playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Shoutcastradio_1615205902_30acf976bf_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view at save time, so a reopened dialog returns
        // to where the user was.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Empty or null messages are ignored. Otherwise the shared toast is created once and its text
     * replaced on each call.
     */
    private void showToast(String message) {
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

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Records the request, then checks WRITE_EXTERNAL_STORAGE. Without it, either a rationale
     * dialog or a direct request follows, using the group (1 to 3) as the request code, and the
     * answer arrives in onRequestPermissionsResult. With it, the group is mapped to a sound type
     * and applied at once.
     */
    private void setSoundWithPermission(int ringtoneType, int listIndex) {
        this.pendingPermissionType = ringtoneType;
        this.pendingPermissionRequest = listIndex;
        int hasPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType = -1;
                                Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionRequest = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the pending group, which
                                // onRequestPermissionsResult maps back to a sound type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205902_30acf976bf.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType);
                                break;
                            default:
                                Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType = -1;
                                Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionRequest = -1;
                        }

                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType = -1;
                        Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionRequest = -1;
                    }
                };
                this.showConfirmDialog(message, clickListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            }

            return;
        }

        // Groups 1 and 2 keep their numbers as sound types, but group 3 becomes type 4 (alarm).
        // Other values apply nothing.
        switch (ringtoneType) {
            case 1:
                this.applySound(listIndex, 1);
                break;
            case 2:
                this.applySound(listIndex, 2);
                break;
            case 3:
                this.applySound(listIndex, 4);
                break;
            default:
                break;
        }

        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    /**
     * Explains the need for the write-settings permission. OK opens the system screen for this
     * package with request code 50, and onActivityResult then retries the pending sound. Cancel,
     * back or any other button clears the pending request.
     */
    private void requestWriteSettings(final int ringtoneType, final int listIndex) {
        this.pendingPermissionType = ringtoneType;
        this.pendingPermissionRequest = listIndex;
        String message = this.getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType = -1;
                        Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionRequest = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package uri points the system settings screen at this app.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        Shoutcastradio_1615205902_30acf976bf.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType = -1;
                        Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionRequest = -1;
                }

            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionType = -1;
                Shoutcastradio_1615205902_30acf976bf.this.pendingPermissionRequest = -1;
            }
        };
        this.showConfirmDialog(message, clickListener, cancelListener);
    }

    /**
     * The menu item id carries the list position, because menus are built with the position as the
     * item id. The group id selects the action. An id of -1, or an unknown group, goes to the
     * superclass; every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        } else {
            AudioItem audioItem;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneAllowed) {
                        // Without write-settings access the user is first sent to the settings
                        // screen, and the sound is applied later from onActivityResult.
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(1, position);
                        } else {
                            this.requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (this.notificationAllowed) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(2, position);
                        } else {
                            this.requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (this.alarmAllowed) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(3, position);
                        } else {
                            this.requestWriteSettings(3, position);
                        }
                    }
                    break;
                case 4:
                    if (this.shareAllowed) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = this.listeningToString(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, AppNames.getStationName(this, this.accentColorIndex));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast shareToast1 = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                shareToast1.show();
                            }
                        } else {
                            Toast shareToast2 = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            shareToast2.show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.pendingItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        // Only downloadable, non-stream tracks are cached. Two separate request
                        // codes keep the play and playlist-load PendingIntents from matching and
                        // replacing each other.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = this.playlist;
                            String trackTitle = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", (Uri) null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                            }

                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205902_30acf976bf_PlaylistManager.getPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", trackTitle);
                            }

                            // The PLAY intent carries the track index, player type, playlist id,
                            // manager prefix, an optional title, and a PendingIntent that reloads
                            // the saved playlist file. It is then wrapped as the autoplay intent
                            // handed to the cache download.
                            Intent playlistLoadIntent = Shoutcastradio_1615205902_30acf976bf_PlaylistManager.createIntent(this, "Shoutcastradio_1615205902_30acf976bf_playlist.json");
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoplayIntent != null) {
                                // A bound cache service is called directly. Otherwise the same
                                // download request, with autoplay on and the pending intent, is
                                // sent as a DOWNLOAD service intent.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                                } else {
                                    Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    this.startService(serviceIntent);
                                }

                                logRadioEvent();
                                this.getActivityTitleForAnalytics();
                            } else {
                                Toast cacheItemToast = Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG);
                                cacheItemToast.show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadIfMissing(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    this.playTrackAt(position);
                    logRadioEvent();
                    this.getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause and stop act only when the service is playing this list and the
                    // long-pressed row is its current track; for any other row the request is
                    // ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        int changed = 0;
                        // The current track is stopped before its downloaded size is reset. Other
                        // tracks only get the reset, which needs the cache service. The rows are
                        // redrawn only when something changed.
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.audioService.stop();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                            }

                            changed = 1;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                            changed = 1;
                        }

                        if (changed != 0) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteDownload(audioItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    /**
     * With -1 the accent is derived as the contrast color of the toolbar theme's background. If
     * that theme attribute is absent, the accent keeps its previous value. themeAccent blends the
     * background with the accent, and the accent tints the play, pause and stop icons and colors
     * the title and time text.
     */
    private void applyAccentColor(int accentColor) {
        if (accentColor == -1) {
            int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                int light = ThemeUtils.getThemeBackgroundColor(this, resId);
                accentColor = ThemeUtils.getContrastColor(light);
                this.accentColor = accentColor;
            }
        } else {
            this.accentColor = accentColor;
        }

        this.themeAccent = this.accentColor;
        int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (resId != 0) {
            int light = ThemeUtils.getThemeBackgroundColor(this, resId);
            this.themeAccent = ThemeUtils.blendColors(light, this.accentColor);
        }

        ImageView playImage = (ImageView) this.findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImage = (ImageView) this.findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView nameText = (TextView) this.findViewById(R.id.track_title);
        if (nameText != null) {
            nameText.setTextColor(this.accentColor);
        }

        TextView timeText = (TextView) this.findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(this.accentColor);
        }

        ImageView stopImage = (ImageView) this.findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * A title color of -1 leaves the controls' background alone. The spinner text color goes to
     * applyAccentColor, where -1 means derive from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int titleColor, int spinnerTextColor) {
        if (titleColor != -1) {
            this.toolbarColor = titleColor;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyAccentColor(spinnerTextColor);
    }

    @Override
    public void onDestroy() {
        // The lookup is cancelled before the activity goes away, so its listener does not try to
        // show dialogs on a destroyed screen.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 comes from requestWriteSettings. If access is now granted and both pending
        // fields are set, the sound request resumes and may still ask for storage permission.
        // Control then continues into the default branch, so the superclass also sees code 50.
        switch (requestCode) {
            case 50:
                if (this.canWriteSettings()) {
                    if (this.pendingPermissionType != -1 && this.pendingPermissionRequest != -1) {
                        this.setSoundWithPermission(this.pendingPermissionType, this.pendingPermissionRequest);
                    }
                } else {
                    this.pendingPermissionType = -1;
                    this.pendingPermissionRequest = -1;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Request codes 1 to 3 are the menu groups, with 3 applied as sound type 4. An empty results
     * array, as when the request is interrupted, applies nothing. The pending fields are cleared
     * whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermissionRequest, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermissionRequest, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applySound(this.pendingPermissionRequest, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    /**
     * Builds the long-press menu only for a valid index, using the position as every item's id.
     * Track info is offered only when the item exists. The ringtone entry also requires a cellular
     * radio, and the other entries follow their allowed flags.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        AudioItem audioItem = null;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneAllowed && this.hasCellularRadio()) {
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
    public void onItemClick(int position) {
        // A negative position, such as -1, is ignored instead of being passed to playTrackAt.
        if (position < 0) {
            return;
        }

        this.playTrackAt(position);
        logRadioEvent();
        this.getActivityTitleForAnalytics();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setTitle(R.string.Shoutcastradio_1615205902_30acf976bf_activity_title);
        // The music_controls stub is filled with the radio controls layout before the buttons are
        // looked up, since play, pause and stop live inside it.
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of NO_ID keeps the stub's own id, so the music_controls lookup
            // finds the inflated layout.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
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

        // setHasFixedSize tells RecyclerView that content changes do not resize the view itself,
        // so adapter updates skip a full relayout.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.accentColorIndex == -1) {
            this.accentColorIndex = AppNames.getTitleResId(this);
        }

        boolean trackInfoRequested = false;
        if (savedInstanceState != null) {
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoRequested;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved pending item means a lookup was interrupted by recreation, so it counts as a
            // request for track info.
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                trackInfoRequested = true;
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

        Intent launchIntent = this.getIntent();
        boolean fromNotification = false;
        if (launchIntent != null) {
            this.autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch from the notification gives false, as does any recreation with a
        // saved bundle. Only a fresh, ordinary launch auto-plays track 0.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        if (!Shoutcastradio_1615205902_30acf976bf_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205902_30acf976bf_track_types, R.array.Shoutcastradio_1615205902_30acf976bf_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The load allows a cached file up to 24 hours old (86,400,000 ms), unless track
                // info is showing or requested, when 0 is passed instead. The list arrives later
                // through PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                this.startPlaylistLoad(!this.showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, without the manager.
                Playlist.PlaylistExpander loader = new Playlist.PlaylistExpander(this);
                loader.name = "Shoutcastradio_1615205902_30acf976bf/radio_playlist_79";
                loader = loader.withResources(this, R.array.Shoutcastradio_1615205902_30acf976bf_track_files, R.array.Shoutcastradio_1615205902_30acf976bf_track_titles, R.array.Shoutcastradio_1615205902_30acf976bf_track_descriptions, R.array.Shoutcastradio_1615205902_30acf976bf_track_types);
                loader.source = Playlist.PlaylistSource.AUTOMATIC;
                loader.shuffleMode = this.currentShuffleMode();
                loader.repeatMode = Playlist.RepeatMode.OFF;
                loader.ownerClass = this.getClass().getName();
                this.playlist = loader.build();
                this.refreshPlaylistView();
            }
        } else {
            // While the manager is busy, only a fresh launch recomputes expandability; a recreated
            // screen keeps the values from its bundle. Progress shows if an expansion is running.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205902_30acf976bf_track_types, R.array.Shoutcastradio_1615205902_30acf976bf_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Shoutcastradio_1615205902_30acf976bf_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 asks applyAccentColor to derive the accent from the toolbar theme until
        // onToolbarSwatchReady supplies a color.
        this.applyAccentColor(-1);
    }

    /**
     * Sends LOAD with the playlist file name and the maximum accepted age in milliseconds. A
     * PLAYLIST_NOT_LOADED answer makes the receiver fall back to expandPlaylist.
     */
    private void startPlaylistLoad(long allowedAgeMilliseconds) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615205902_30acf976bf_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205902_30acf976bf_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", allowedAgeMilliseconds);
        this.startService(loadIntent);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        public AudioServiceReceiver() {
        }

        /**
         * Ignores every broadcast unless the service is playing this screen's list, so another
         * station's playback never changes these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws for a null or unknown state string, so the service must send a
                // PlaybackState name. After any state, the rows are redrawn to show the new
                // playing mark.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused keeps the play button and starts blinking the time; the playing,
                    // stopped and preparing states stop the blink and leave the time visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Stopped resets the seek bar and time and blanks the title, unless the title
                    // already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                int currentPosition;
                // The seek position defaults to 0 when the extra is absent and is formatted as
                // time text.
                if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        currentPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                } else {
                    // An empty now-playing text becomes no_track. Text that arrives while the
                    // service is stopped is blanked unless the title already reads no_track, so a
                    // stopped player does not show a stale track.
                    if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String content = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                        if (content != null && content.length() != 0) {
                            if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                content = "";
                            }
                        } else {
                            content = getString(R.string.no_track);
                        }

                        setTrackTitle(content);
                    } else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                        if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                            String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                            if (message != null) {
                                setTrackTitle(message);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Reconciles cache entries with the playlist on a background thread and returns whether any
     * entry changed. The activity field must be set before execute, because doInBackground reads
     * the activity's playlist, services and settings through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615205902_30acf976bf activity;

        @Override
        protected final Object doInBackground(Object[] unused) {
            boolean changed = false;
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (this.activity.audioService != null) {
                    boolean playingCurrent = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service is playing another list, each item is compared with
                    // AudioItem.empty() instead of a real current item.
                    AudioItem currentItem = playingCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();

                    // The loop checks isCancelled on each item, so cancelling from onStop ends the
                    // scan early.
                    for (int index = 0; index < count && !this.isCancelled(); ++index) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // An entry marked downloaded whose file is absent, or with
                                    // caching off, loses the flag. A DOWNLOADED state without the
                                    // flag either gains it if the file exists or is reset to NONE.
                                    // Both cases count as a change.
                                    if (!(cachingEnabled && this.activity.isCachedFilePresent(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued downloadable non-stream items are
                                // fetched if absent. Otherwise a PLAYING or STREAMING mark left on
                                // an item that is not now current becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.trackType.isStream()) {
                                        this.activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingCurrent || !isCurrent)) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item of this list mirrors the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. This runs even for uris
                            // the cache does not yet contain.
                            if (playingCurrent && isCurrent) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }

                                    changed = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the downloaded flags are reconciled, since there is
                    // no playback state to mirror.
                    int count = this.activity.playlist.size();

                    for (int index = 0; index < count && !this.isCancelled(); ++index) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (this.activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                boolean filePresent;
                                if (cacheItem.downloaded) {
                                    filePresent = cachingEnabled && this.activity.isCachedFilePresent(cacheItem.fileName);
                                    if (!filePresent) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    filePresent = cachingEnabled && this.activity.isCachedFilePresent(cacheItem.fileName);
                                    if (filePresent) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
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

        @Override
        protected final void onPostExecute(Object result) {
            // The rows are redrawn only if the task was not cancelled, something changed, and the
            // list view still exists.
            Boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Handles the manager's answers: a loaded or expanded list replaces the current one, a failed
     * load triggers expansion, and an expansion error stops the progress spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        public PlaylistManagerReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean playNow;
            String statusString;
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the swap, against the old list. It is true when a service exists
                // and has no list or one matching this screen. Example: a service playing another
                // station's list gives false, so the service keeps its own list.
                playNow = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode currentShuffle = currentShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1615205902_30acf976bf_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The loaded list gets repeat OFF and the current shuffle mode. It is synced
                    // with the service, shown, and saved again, and handed to the service when
                    // playNow allows.
                    playlist = newPlaylist;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylist();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused && blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same swap as a load, minus the save, followed by stopping the refresh
                // progress that expandPlaylist started.
                playNow = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode currentShuffle = currentShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1615205902_30acf976bf_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshProgress();
            } else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast.ERROR".equals(action)) {
                statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }

        }
    }

    /** Called by the piece StreamInfoResultListener with a stream's statistics. */
    static void showStreamInfo(Shoutcastradio_1615205902_30acf976bf activity, AudioItem audioItem, StreamInfo streamTrackInfo) {
        activity.showTrackInfo(audioItem, streamTrackInfo);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615205902_30acf976bf page) {
        page.infoTask = null;
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615205902_30acf976bf page) {
        page.trackInfoScrollY = 0;
    }

    static void clearPendingItem(Shoutcastradio_1615205902_30acf976bf page) {
        page.pendingItem = null;
    }
}
