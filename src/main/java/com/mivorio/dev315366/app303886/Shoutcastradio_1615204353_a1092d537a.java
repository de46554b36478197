/*
 * Runs the radio list screen. It gets a playlist, shows it in a RecyclerView and drives a bound
 * AudioService by sending it play, pause, stop, skip and previous intents. The playlist is either
 * built straight from resource arrays or loaded and expanded by the PlaylistManager service.
 * PlaylistManagerReceiver turns that service's broadcasts into a new list, a sync with the audio
 * service and a redraw. AudioServiceReceiver keeps the title, time text, seek bar and play/pause
 * buttons in step, but only while the service holds this screen's list. The row context menu leads
 * to track info dialogs, a permission chain for setting sounds, and cache actions.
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

public class Shoutcastradio_1615204353_a1092d537a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstStart = true;
    /**
     * Static, so one checker is shared by every instance of this activity. isParentReachable
     * passes it this activity and the fixed key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Set by onToolbarSwatchReady only when it receives a colour other than -1. It is then used as
     * the background of the music controls container.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle. It is saved as "StatusText" and re-applied in onCreate.
     * The Stopped and now-playing handlers compare it with the no_track string to decide whether
     * to blank the title.
     */
    private String statusText;
    /**
     * Null until onServiceConnected takes the service from the binder, and set back to null in
     * onDestroy. Nearly every use below checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheServiceBound;
    /**
     * Set on connection to the cache service. When it is null, the context menu actions fall back
     * to sending intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * If set, onStop cancels it with interruption and clears the reference.
     */
    private Shoutcastradio_1615204353_a1092d537a.CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog, inflated once in onCreateDialog(2). onPrepareDialog
     * fills it, and onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's ScrollView. It is reset to 0 whenever new info
     * is shown, captured in onSaveInstanceState and reapplied by a posted scrollTo in
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the text sections of the track info dialog. They are written either by
     * fillStreamInfo (streams) or by the tag callback in onPrepareDialog, and they survive
     * recreation through the saved state bundle. A null or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while progress dialog 3 is up. onPrepareDialog(3) reads
     * it to pick a lookup, and it is saved as "GettingTrackInfo". The completion and cancel paths
     * set it back to null.
     */
    AudioItem pendingItem;
    /**
     * Running lookup started by onPrepareDialog(3). The progress dialog's cancel listener and
     * onDestroy cancel it with interruption.
     */
    InfoTask infoTask;
    /**
     * Compared with a stream URI by hasNewBadHtml and kept across recreation under the key
     * "LastBad7Html". Because it is volatile, a value written on one thread is visible to reads on
     * any other.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist comes through the PlaylistManager service (Playlist.isExpandable)
     * rather than straight from resources. It controls loading in onCreate, reloading in onRestart
     * and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once the service and playlist are both available. It is set only on
     * a fresh launch that did not come from a notification. It is cleared by whichever of
     * onServiceConnected or refreshPlaylistView first runs with both present.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item, present only when refreshNeeded is set and null otherwise.
     * startRefreshProgress checks it before expanding the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh progress request made before the options menu existed.
     * onCreateOptionsMenu starts the progress when it finds this set.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and saved across recreation as "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * True while the track info dialog is meant to be visible; its OK button or a cancel clears
     * it. onPrepareDialog(2) fills the view only when it is set. When it is restored as true,
     * onCreate passes a zero max age to loadPlaylist.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheConnection cacheConnection;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved; onCreate replaces it with StationNames.getTitleResId. The share
     * paths pass it to StationNames.getStationName to build their fallback text.
     */
    int themeColor = -1;
    /**
     * This pair holds a sound-setting request across permission prompts. The first is the type (1
     * ringtone, 2 notification, 3 alarm), which is also used as the permission request code; the
     * second is the playlist index. -1 in either means nothing is pending, and each prompt outcome
     * resets both.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType listenMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * Tint for the control icons and text. This initial value stays until applyColorTheme gets a
     * colour other than -1 or resolves the toolbar theme attribute.
     */
    private int foregroundColor = -536870913;
    /**
     * applyColorTheme first sets it equal to foregroundColor, then replaces it with the theme's
     * accent colour when the toolbar theme attribute resolves.
     */
    private int accentColor = -536870913;
    /**
     * serviceBound becomes true in onServiceConnected, and bindRequested is set whenever a bind is
     * issued. onStart binds only when both are false, so a pending bind is not issued twice.
     * onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries and the matching onContextItemSelected
     * groups: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Phase of the blink. The next blinker tick shows the time view when this is true and hides it
     * when false, then flips the flag.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it is tied to
     * the main thread's Looper. Runnables posted to it therefore run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It takes
     * priority over autoPlayPending and is cleared once acted on.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Once bound, makes the screen and the service agree on one playlist, then runs any
        // pending auto-play. If the service holds a non-empty list equal to this screen's, the
        // screen adopts the service's instance. If the service has no list or an empty one, it is
        // given the screen's list. A non-empty list that differs is left alone.
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service is fetched from the binder's reference; the null checks that follow
            // allow for get() returning null.
            Shoutcastradio_1615204353_a1092d537a.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            Shoutcastradio_1615204353_a1092d537a.this.serviceBound = true;
            Shoutcastradio_1615204353_a1092d537a.this.updatePlaybackUi();
            // Resumes the paused-time blink when the service was already paused on this list at
            // the moment the screen bound to it.
            if (Shoutcastradio_1615204353_a1092d537a.this.audioService != null && Shoutcastradio_1615204353_a1092d537a.this.isPlaylistPlaying() && Shoutcastradio_1615204353_a1092d537a.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1615204353_a1092d537a.this.startBlinking();
            }
            if (Shoutcastradio_1615204353_a1092d537a.this.playlist != null && Shoutcastradio_1615204353_a1092d537a.this.audioService != null) {
                Playlist boundPlaylist = Shoutcastradio_1615204353_a1092d537a.this.audioService.getPlaylist();
                if (boundPlaylist != null && boundPlaylist.size() != 0) {
                    if (Shoutcastradio_1615204353_a1092d537a.this.playlist.isSameAs(boundPlaylist)) {
                        // Sharing the service's instance means index and state changes made on
                        // that object are seen by this screen and its adapter.
                        Shoutcastradio_1615204353_a1092d537a.this.playlist = boundPlaylist;
                        Shoutcastradio_1615204353_a1092d537a.this.audioService.playerType = 3;
                        Shoutcastradio_1615204353_a1092d537a.this.audioService.setAutoPlay(false);
                        PlaylistAdapter audioAdapter = (PlaylistAdapter) Shoutcastradio_1615204353_a1092d537a.this.recyclerView.getAdapter();
                        if (audioAdapter != null) {
                            audioAdapter.setPlaylist(boundPlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1615204353_a1092d537a.this.audioService.setPlaylist(Shoutcastradio_1615204353_a1092d537a.this.playlist);
                    Shoutcastradio_1615204353_a1092d537a.this.audioService.playerType = 3;
                    Shoutcastradio_1615204353_a1092d537a.this.audioService.setAutoPlay(false);
                }
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = Shoutcastradio_1615204353_a1092d537a.this.audioService.isStopped()
                        || (Shoutcastradio_1615204353_a1092d537a.this.audioService.isPaused() && !Shoutcastradio_1615204353_a1092d537a.this.playlist.isSameAs(Shoutcastradio_1615204353_a1092d537a.this.audioService.getPlaylist()));
                // An explicit track from the intent wins over the plain start-at-zero request.
                // Both flags are cleared whether or not playback started, so neither request is
                // retried on a later connection.
                if (Shoutcastradio_1615204353_a1092d537a.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615204353_a1092d537a.this.playTrack(Shoutcastradio_1615204353_a1092d537a.this.autoPlayTrack);
                    }
                    Shoutcastradio_1615204353_a1092d537a.this.autoPlayTrack = -1;
                    Shoutcastradio_1615204353_a1092d537a.this.autoPlayPending = false;
                    return;
                }
                if (Shoutcastradio_1615204353_a1092d537a.this.autoPlayPending) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615204353_a1092d537a.this.playTrack(0);
                    }
                    Shoutcastradio_1615204353_a1092d537a.this.autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Shoutcastradio_1615204353_a1092d537a.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnectionListener = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Runs on every connection, which follows each onStart bind. The shared cache file
            // name is set first, then the cache file named after this screen is merged.
            Shoutcastradio_1615204353_a1092d537a.this.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            Shoutcastradio_1615204353_a1092d537a.this.cacheServiceBound = true;
            Shoutcastradio_1615204353_a1092d537a.this.cacheService.setCacheFile("audio_cache.dat");
            Shoutcastradio_1615204353_a1092d537a.this.cacheService.mergeCache("Shoutcastradio_1615204353_a1092d537a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Shoutcastradio_1615204353_a1092d537a.this.cacheServiceBound = false;
            Shoutcastradio_1615204353_a1092d537a.this.cacheConnection = null;
        }
    };
    // Toggles the elapsed time view on and off while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable() {
        // Example: blinkVisible starts false, so the first tick hides the view and sets the flag
        // to true, and the second tick shows the view again.
        @Override
        public final void run() {
            if (Shoutcastradio_1615204353_a1092d537a.this.currentTimeView != null) {
                TextView textView = Shoutcastradio_1615204353_a1092d537a.this.currentTimeView;
                if (Shoutcastradio_1615204353_a1092d537a.this.blinkVisible) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
                Shoutcastradio_1615204353_a1092d537a.this.blinkVisible = !Shoutcastradio_1615204353_a1092d537a.this.blinkVisible;
            }
        }
    });
    private Runnable progressUpdater = new Runnable() {
        // Each run shows the service position, then schedules itself 1000 ms later only while the
        // service reports playing. The loop therefore ends by itself after a pause or stop. A
        // position of -1 is shown as "0:00".
        @Override
        public final void run() {
            if (Shoutcastradio_1615204353_a1092d537a.this.audioService != null) {
                if (Shoutcastradio_1615204353_a1092d537a.this.seekBar != null) {
                    int position = Shoutcastradio_1615204353_a1092d537a.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1615204353_a1092d537a.this.seekBar.setProgress(position);
                        Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        // The position here is -1. ProgressBar.setProgress clamps it to the bar's
                        // minimum, so the bar shows empty.
                        Shoutcastradio_1615204353_a1092d537a.this.seekBar.setProgress(position);
                        Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText("0:00");
                    }
                    if (Shoutcastradio_1615204353_a1092d537a.this.audioService.isPlaying()) {
                        Shoutcastradio_1615204353_a1092d537a.this.seekBar.postDelayed(Shoutcastradio_1615204353_a1092d537a.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text changes. The next tick is then posted
                // through the time view that setCurrentTimeText looked up.
                int position = Shoutcastradio_1615204353_a1092d537a.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText("0:00");
                }
                if (Shoutcastradio_1615204353_a1092d537a.this.audioService.isPlaying()) {
                    Shoutcastradio_1615204353_a1092d537a.this.currentTimeView.postDelayed(Shoutcastradio_1615204353_a1092d537a.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for one item: the title, then any non-empty album, artist and year in
     * brackets separated by commas, then the URI for remote items. With no title it uses the URI
     * alone. Example: title "Night", no album, artist "Ann", year "1990" on a local item gives
     * "Night (Ann, 1990)". The result is always wrapped in the listening_to string, with an empty
     * name when the item is null or has neither title nor URI.
     */
    private String describeTrack(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                if (showAlbum || showArtist || showYear) {
                    name = name + " (";
                    if (showAlbum) {
                        name = name + album;
                        if (showArtist) {
                            name = name + ", " + artist;
                        }
                        if (showYear) {
                            name = name + ", " + year;
                        }
                    } else if (showArtist) {
                        name = name + artist;
                        if (showYear) {
                            name = name + ", " + year;
                        }
                    } else if (showYear) {
                        name = name + year;
                    }
                    name = name + ")";
                }
                if (item.isRemote()) {
                    if (name.length() > 0) {
                        name = name + " ";
                    }
                    name = name + item.uri;
                }
                trackName = name;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackName = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Storage step for setting a track as ringtone, notification or alarm sound, reached once
     * writing system settings is allowed. The type (1, 2 or 3) is stored with the index and also
     * used as the permission request code. This lets onRequestPermissionsResult map the answer
     * back to a sound kind.
     */
    private void requestStoragePermission(int type, int trackIndex) {
        this.permissionRequestCode = type;
        this.pendingTrackIndex = trackIndex;
        // checkSelfPermission returns PERMISSION_GRANTED when access is already held. In that
        // case the code skips the dialog and sets the sound straight away in the switch below.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When Android says a rationale is due, the confirm dialog explains first. OK (-1,
            // BUTTON_POSITIVE) requests the permission with the stored code. Cancel (-2), any
            // other button or dismissing the dialog drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case -2:
                                Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode = -1;
                                Shoutcastradio_1615204353_a1092d537a.this.pendingTrackIndex = -1;
                                return;
                            case -1:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615204353_a1092d537a.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode);
                                return;
                            default:
                                Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode = -1;
                                Shoutcastradio_1615204353_a1092d537a.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode = -1;
                        Shoutcastradio_1615204353_a1092d537a.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the prompt appears directly. The answer arrives in
            // onRequestPermissionsResult, which resets the pending pair.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        switch (type) {
            case 1:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The sound was handled synchronously, so nothing stays pending.
        this.permissionRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing how old the file
     * may be in milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts. The not-loaded branch rebuilds the list with expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSeconds) {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615204353_a1092d537a_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204353_a1092d537a_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
        startService(playlistIntent);
    }

    /**
     * Completion path for a stream lookup. The task and item references are cleared at once. The
     * dialog swap is posted to handler, so it runs on the UI thread whichever thread delivers the
     * callback: the progress dialog is removed, the info fields are filled and the info dialog is
     * shown scrolled to the top.
     */
    void showStreamInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1615204353_a1092d537a.this.removeDialog(3);
                    Shoutcastradio_1615204353_a1092d537a.this.fillStreamInfo(item, info);
                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoScrollY = 0;
                    Shoutcastradio_1615204353_a1092d537a.this.showingTrackInfo = true;
                    Shoutcastradio_1615204353_a1092d537a.this.showDialog(2);
                    Shoutcastradio_1615204353_a1092d537a.this.hasNewBadHtml(item.uri);
                }
            });
        }
    }

    // For the helper files: each does one step of showStreamInfo above, under the name they use.
    void clearInfoTask() {
        infoTask = null;
    }

    void clearPendingItem() {
        pendingItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Writes the shuffle mode to the screen's playlist, to the service's playlist when there is
     * one, and to the "PLAYLIST_MODE" preference. getCurrentPlayOrder reads that preference before
     * anything else. commit() writes synchronously. The menu items pass a null message, so only
     * the on-screen indicator produces a toast.
     */
    private void setPlayOrder(Playlist.ShuffleMode mode, String message) {
        Playlist servicePlaylist;
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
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
     * Same pattern as setPlayOrder, but for repeat mode, stored under "REPEAT_MODE". The service
     * is told through its own setRepeatMode call rather than by editing a playlist field.
     * Playlists built or loaded in this activity still start with RepeatMode.OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode value, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.repeatMode = value;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Fills the info dialog fields for a stream. With real info, the title gets the station
     * description after a blank line. The Shoutcast section lists online status, current and total
     * listeners, peak, maximum and bitrate on five lines. A null info, or the StreamInfo.empty()
     * value (compared by reference), leaves just the title and an empty Shoutcast section. Artist,
     * album and year are always blanked, so those sections stay hidden.
     */
    private void fillStreamInfo(AudioItem item, StreamInfo info) {
        String shoutcast;
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: title "Station A" with description "Live talk" gives "Station A", two line
            // separators, then "Live talk". An empty description leaves the title alone.
            trackInfoTitle = info.getDescription().length() > 0 ? item.title + separator + separator + info.getDescription() : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(info.onlineStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.totalListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. The cancel
     * listener covers the back key and taps outside the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener cl, DialogInterface.OnCancelListener cancel) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, cl).setNegativeButton(android.R.string.cancel, cl).setOnCancelListener(cancel).create().show();
    }

    /**
     * The pause button is shown only when the service reports playing and its playlist matches
     * this screen's playlist. Otherwise the play button is shown.
     */
    private void updatePlayPauseButtons(boolean nowPlaying) {
        boolean playing = nowPlaying && isPlaylistPlaying();
        // The button is looked up here only if onCreate did not already cache it; if the layout
        // has no such view, the button is skipped.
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
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when a cache service is bound, the path is non-empty and the file that
     * getCacheFilePath maps it to exists on disk.
     */
    private boolean isCacheFilePresent(String path) {
        return cacheService != null && path != null && path.length() > 0 && new File(cacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Decides in onPrepareDialog(3) whether a stream lookup runs. It is true for any non-null URI
     * other than lastBadHtml, which includes every non-null URI while lastBadHtml is null.
     */
    private boolean hasNewBadHtml(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * Asks the user first, then opens the system screen for changing this package's system
     * settings with request code 50. onActivityResult continues from there with
     * requestStoragePermission, using the stored type and index. Cancel or dismissal clears them.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        this.permissionRequestCode = type;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode = -1;
                        Shoutcastradio_1615204353_a1092d537a.this.pendingTrackIndex = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        Shoutcastradio_1615204353_a1092d537a.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode = -1;
                        Shoutcastradio_1615204353_a1092d537a.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1615204353_a1092d537a.this.permissionRequestCode = -1;
                Shoutcastradio_1615204353_a1092d537a.this.pendingTrackIndex = -1;
            }
        });
    }

    // Hands the loaded playlist to the service, keeping the current track where the service already plays it
    private void syncServicePlaylist(Playlist target) {
        if (audioService != null && target != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.ensureInitialized() is called before the list comparisons below.
                Playlist.ensureInitialized();
                // If the service holds a different instance with the same content as target, the
                // current track is carried across. The service list's own index is tried first. If
                // that index is -1 or no longer points at the service's current item, the item is
                // searched in target by item and then by URI. Example: a service index of -1 while
                // playing an item whose URI sits at target position 2 gives index 2.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(target)) {
                        // The service is busy with some other list, so it is left untouched.
                        return;
                    }
                    int oldCurrent = servicePlaylist.getCurrentIndex();
                    if (oldCurrent == -1 || !AudioItem.areSame(servicePlaylist.getItem(oldCurrent), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            oldCurrent = target.indexOf(current);
                            if (oldCurrent == -1) {
                                oldCurrent = target.indexOfUri(current.uri);
                            }
                        } else {
                            oldCurrent = -1;
                        }
                    }
                    // An index of -1 or out of range leaves target's own current index as it was.
                    if (target.isValidIndex(oldCurrent)) {
                        target.setCurrentIndex(oldCurrent);
                    }
                }
                // Also runs when the service already holds this screen's instance, so target
                // always mirrors the service's playback state.
                target.playbackState = audioService.getState();
            }
            // Reached when the service had no playlist or a matching one.
            audioService.setPlaylist(target);
            audioService.playerType = 3;
        }
    }

    private void showToast(String text) {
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
     * Applies the control tint. -1 means the foreground is taken from the toolbar theme's text
     * colour, and it is left unchanged if the attribute does not resolve. Any other value is used
     * directly. The accent starts equal to the foreground and is replaced by the theme's accent.
     * onCreate calls this with -1; onToolbarSwatchReady calls it with its contrast colour.
     */
    private void applyColorTheme(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
                this.foregroundColor = color;
            }
        } else {
            this.foregroundColor = color;
        }
        this.accentColor = this.foregroundColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeResId), this.foregroundColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            // SRC_IN keeps each icon's shape and alpha and replaces its colour with the tint.
            playIcon.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.foregroundColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.foregroundColor);
        }
        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index gives an item,
     * the item is not a live stream, and for ringtones the device has a phone radio. Each failure
     * shows its own long toast and stops. On success SetRingtoneService receives the item, the
     * playlist's audio folder and the RingtoneManager type.
     */
    private void setTrackAsSound(int trackIndex, int soundKind) {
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
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundKind)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasCellularRadio() && soundKind == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundKind);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundKind)), Toast.LENGTH_LONG).show();
    }

    private void setCurrentTimeText(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }
    }

    /**
     * Starts the track at index in this screen's playlist. The index is set on the playlist before
     * the service receives it. Nothing is sent unless the adapter has an item at that index and a
     * service is present. trackTitleView is cleared because updatePlaybackUi sets the title only
     * when that cache is empty, so the new now-playing text gets written.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            this.trackTitleView = null;
            // If the service is not bound yet, it is bound with BIND_AUTO_CREATE. The UI
            // update then happens in onServiceConnected instead of here.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * statusText keeps the text even when the view is missing, so it can be saved and restored.
     */
    private void setTrackTitle(String titleText) {
        this.statusText = titleText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(titleText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Only the three types that setTrackAsSound
     * uses are accepted; any other value throws.
     */
    private String getSoundTypeName(int kind) {
        int resId;
        switch (kind) {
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
                throw new IllegalArgumentException("Invalid type: " + kind);
        }
        return getString(resId);
    }

    private static String getPlayerTypeName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from resource arrays in the PlaylistManager service. A header playlist
     * is placed in the manager's current slot first, with the fixed id, automatic source, saved
     * shuffle order and repeat off. The EXPAND intent then names the file, title, description and
     * type arrays and asks for a save afterwards. Refresh progress runs until
     * PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615204353_a1092d537a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Shoutcastradio_1615204353_a1092d537a/radio_playlist_63";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getCurrentPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();
        Shoutcastradio_1615204353_a1092d537a_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615204353_a1092d537a_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615204353_a1092d537a_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615204353_a1092d537a_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615204353_a1092d537a_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204353_a1092d537a_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Shows the current playlist. The adapter is created on first use and afterwards only given
     * the new list; the saved scroll position is then reapplied. With both playlist and service
     * present, a pending auto-play starts only if the service is stopped, or paused on a different
     * list. Example: autoPlayTrack 2 while the service is paused on this same list plays nothing
     * but still clears the request.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615204353_a1092d537a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // No request is pending, so there is nothing to clear.
                if (!autoPlayPending) {
                    return;
                }
                boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Preferences file with a fixed name, holding the shuffle and repeat choices written by
     * setPlayOrder and setRepeatMode.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Picks the shuffle order by precedence: the stored "PLAYLIST_MODE" preference, then this
     * screen's playlist, then the service, and SEQUENTIAL when none of them exists. A stored
     * string that is not a ShuffleMode name makes valueOf throw.
     */
    private Playlist.ShuffleMode getCurrentPlayOrder() {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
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
     * Scrolls to the row saved by saveScrollPosition, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row as "listIndex" in this activity's own preferences; -1 (no
     * row fully visible) is stored as 0. The playlist's playback state name and current index are
     * written alongside it.
     */
    private void saveScrollPosition() {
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
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The view is forced visible after stopping, so it does not stay hidden when the blink stops
     * on an invisible phase.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, this is true whenever the service's playlist is the same list as this
     * screen's, in any playback state. The receivers and UI updates use it to ignore other lists.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23), writing system settings needs no separate user grant, so the
     * check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Looks the seek bar up again if onStop dropped the cached one, then zeroes it and the time
     * text.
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

    private boolean hasCellularRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having a radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares with the MEDIA_MOUNTED state string, so read-only storage counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Shows refresh progress by expanding the refresh item's action view. If the options menu is
     * not built yet, progressWhenReady remembers the request and onCreateOptionsMenu starts it
     * later.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Collapses the progress view and also drops any deferred request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Refreshes the title, time and buttons from the service, but only when it holds this screen's
     * list. The title is set only when trackTitleView has been cleared, which playTrack and onStop
     * do. While playing, a queued progressUpdater is removed before a new one is posted, so
     * repeated calls do not stack up loops on the time view.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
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
     * Places this screen's playlist in the manager's current slot and asks the manager to write
     * the JSON file. A PLAYLIST_SAVED broadcast triggers nothing in PlaylistManagerReceiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615204353_a1092d537a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204353_a1092d537a_playlist.json");
        Shoutcastradio_1615204353_a1092d537a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Row tap from PlaylistAdapter. Negative positions, such as -1, are ignored; any other
     * position plays through playTrack.
     */
    @Override
    public final void onAudioItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getPlayerTypeName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one row. The group id carries the action and the item id
     * carries the row position, which onContextItemSelected reads back through getItemId. The
     * track info entry (group 6) is offered only for a non-null item, and the ringtone entry also
     * needs a phone radio.
     */
    @Override
    public final void onCreateAudioContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasCellularRadio()) {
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
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615204353_a1092d537a_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the write-settings screen opened by
     * requestWriteSettingsPermission. If the permission is now held and a request is still
     * pending, the storage step runs with the stored type and index. Otherwise the pending pair is
     * cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(permissionRequestCode, pendingTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and indicators. Play hands this playlist to the service and asks
     * for its current index, or 0 without a playlist; pause and stop are plain service actions.
     * Previous and next go through the service only when it holds this list. Otherwise they move
     * this playlist's cursor locally and redraw the rows, and a missing playlist shows an error
     * toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                    getPlayerTypeName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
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
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Toggles based on the effective order from getCurrentPlayOrder, so a stored
                // preference decides even when the playlist field differs.
                if (getCurrentPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlayOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or
                // mode counts as OFF, so the first tap then gives ONE_TRACK.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
    }

    /**
     * Dispatches context menu choices: the group id picks the action and the item id is the row
     * index. An id of -1 is not one of this screen's rows and goes to the superclass, as does any
     * unknown group.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info remembers the item and shows the progress dialog; onPrepareDialog(3) then
        // starts the matching lookup.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(index);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        Intent intent = null;
        switch (groupId) {
            case 1:
                if (this.ringtoneAllowed) {
                    // Sound settings need two grants in order: writing system settings first, then
                    // storage. Without the first, the write-settings screen opens and
                    // onActivityResult continues the chain.
                    if (canWriteSettings()) {
                        requestStoragePermission(1, index);
                        break;
                    }
                    requestWriteSettingsPermission(1, index);
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, index);
                        break;
                    }
                    requestWriteSettingsPermission(2, index);
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, index);
                        break;
                    }
                    requestWriteSettingsPermission(3, index);
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // Share sends a plain text SEND intent built from describeTrack. If
                            // that text comes back empty, the station name text is used instead.
                            String trackInfo = describeTrack(audioItem);
                            if (trackInfo.length() == 0) {
                                trackInfo = getString(R.string.listening_to, StationNames.getStationName(this, this.themeColor));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", trackInfo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Download, then play. A PendingIntent is built for the service's PLAY action,
            // carrying this index, the playlist id and a nested PendingIntent made from the
            // manager's createLoadIntent for the JSON file. It is handed to the bound cache
            // service, or sent inside a DOWNLOAD intent when none is bound. Live streams and items
            // that are not downloadable are skipped.
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next().
                        // With flag 0, getService returns an existing PendingIntent whenever the
                        // request code and the intent (ignoring extras) match.
                        int intentId = RequestCodes.next();
                        Playlist playlistCopy = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (playlistCopy != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlistCopy.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615204353_a1092d537a_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadPlaylist = Shoutcastradio_1615204353_a1092d537a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615204353_a1092d537a_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadPlaylist, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, intentId, playIntent, 0);
                        if (pendingIntent != null) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getPlayerTypeName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, without autoplay. The bound service's downloadIfMissing is used when
            // available.
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                        if (this.cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            this.cacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling a download needs the bound cache service; without one this choice does
            // nothing.
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        this.cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getPlayerTypeName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop (groups 16 and 17) act only when the row is the current track of the
            // list the service holds.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Reset: if the row is the service's current track, playback is stopped first. The
            // cached download size is set to 0 when a cache service is bound, and the rows are
            // redrawn if anything changed.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stop();
                        if (this.cacheService != null) {
                            this.cacheService.setDownloadedSize(this.playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setDownloadedSize(this.playlist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the downloaded copy, through the bound service or a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        if (this.cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            this.cacheService.deleteDownload(audioItem.uri);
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
     * Sets up the screen. It inflates the radio controls into the stub, wires the buttons,
     * prepares the list, restores saved state and reads the auto-play extras, then chooses the
     * playlist source. If the PlaylistManager is already loading or expanding, nothing new starts
     * and the result arrives by broadcast. Otherwise an expandable list is loaded from its file,
     * and any other list is built from resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615204353_a1092d537a_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id it declares instead of being
            // given a new one.
            musicControls.setInflatedId(-1);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter content changes do not change its own size, so it need
        // not re-measure itself on each change.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = StationNames.getTitleResId(this);
        }
        boolean showingInfo;
        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                // An unfinished lookup counts as showing info, so the playlist below is loaded
                // with a zero max age.
                showingInfo = true;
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
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Auto-play is requested only on a fresh launch, not after recreation and not when opened
        // from a notification. Example: a first launch from the launcher gives true; a rotation
        // gives false because savedInstanceState is non-null.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        if (!Shoutcastradio_1615204353_a1092d537a_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615204353_a1092d537a_track_types, R.array.Shoutcastradio_1615204353_a1092d537a_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // 86400000 ms is 24 hours. A max age of 0 is passed instead when a track info
                // dialog was showing or still being fetched.
                loadPlaylist(!this.showingTrackInfo && !showingInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Shoutcastradio_1615204353_a1092d537a/radio_playlist_63";
                Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Shoutcastradio_1615204353_a1092d537a_track_files, R.array.Shoutcastradio_1615204353_a1092d537a_track_titles, R.array.Shoutcastradio_1615204353_a1092d537a_track_descriptions, R.array.Shoutcastradio_1615204353_a1092d537a_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getCurrentPlayOrder();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClass = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start there is no saved state to restore these flags from, so both
                // are worked out from the resource arrays.
                this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615204353_a1092d537a_track_types, R.array.Shoutcastradio_1615204353_a1092d537a_track_files);
            }
            if (Shoutcastradio_1615204353_a1092d537a_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // With STREAM_MUSIC the hardware volume keys control playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        applyColorTheme(-1);
    }

    /**
     * Managed dialogs: 2 is the track info dialog and 3 the indeterminate progress shown while
     * info is fetched. The info dialog's content view is kept in trackInfoView for
     * onPrepareDialog, and OK or cancel marks it as no longer shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Shoutcastradio_1615204353_a1092d537a.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615204353_a1092d537a.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the lookup, and removeDialog makes the activity discard
                        // the managed dialog, so the next showDialog(3) builds a new one through
                        // onCreateDialog.
                        if (Shoutcastradio_1615204353_a1092d537a.this.infoTask != null) {
                            Shoutcastradio_1615204353_a1092d537a.this.infoTask.cancel(true);
                            Shoutcastradio_1615204353_a1092d537a.this.infoTask = null;
                            Shoutcastradio_1615204353_a1092d537a.this.pendingItem = null;
                            Shoutcastradio_1615204353_a1092d537a.this.removeDialog(3);
                        }
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Builds the options menu. The refresh item is kept only when refreshNeeded is set, and its
     * reference is stored so progress can be shown. Any deferred progress request starts now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar rather than in the overflow menu.
        if (shareMenuVisible) {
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
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running info lookup and drops references before the base teardown; the blinker
     * is stopped last.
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
        if (blinker != null) blinker.stop();
    }

    /**
     * Options menu actions. goto_current_track only shows the no_current_track toast, and refresh
     * saves the scroll position and rebuilds the list. The repeat items need a playlist. The
     * shuffle items leave handled false, so the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getPlayerTypeName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                // Share text comes from the first source that gives something. With an active
                // service, it is the now-playing text (unless that is the no_track string) plus
                // the URI for a remote item. Otherwise it is the description of this playlist's
                // current item. If both give nothing, the station name text is used.
                String trackInfo = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        trackInfo = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (trackInfo.length() > 0) {
                            trackInfo = trackInfo + " ";
                        }
                        trackInfo = trackInfo + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    trackInfo = describeTrack(this.playlist.getCurrentItem());
                }
                String shareText = trackInfo.length() == 0 ? getString(R.string.listening_to, StationNames.getStationName(this, this.themeColor)) : trackInfo;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the screen leaves the foreground, so restoreScrollPosition
     * can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Runs before every display of a managed dialog. For dialog 2 it copies the stored info
     * strings into the view, hiding each section whose text is null or empty. For dialog 3 it
     * starts the lookup that fits pendingItem, or removes the dialog when no item is waiting.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView label = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (label != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        label.setText(R.string.track_has_no_title);
                    } else {
                        label.setText(this.trackInfoTitle);
                    }
                }
                // Each section has a heading, a divider line and a text view, all shown or hidden
                // together.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                    // With no description the method returns here, before the scroll position is
                    // reapplied.
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the dialog has laid out its
                        // content; the saved offset is applied then.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Shoutcastradio_1615204353_a1092d537a.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // For streams, a lookup runs through StreamInfoTask when hasNewBadHtml allows it.
                // Otherwise the dialog is filled straight away with empty stream info.
                if (item.trackType.isStream()) {
                    if (hasNewBadHtml(item.uri)) {
                        this.pendingItem = item;
                        StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Callback() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                Shoutcastradio_1615204353_a1092d537a.this.showStreamInfo(item, info);
                            }
                        });
                        this.infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showStreamInfo(item, StreamInfo.empty());
                    return;
                }
                this.pendingItem = item;
                // Shared callback for asset and remote tag reads. It clears the lookup state, then
                // on the UI thread swaps the progress dialog for the info dialog. It uses the
                // item's own title when the tags carry none, and the item's own description.
                TrackTagCallback tagCallback = new TrackTagCallback() {
                    @Override
                    public void onTagsRead(final String title, final String album, final String artist, final String year) {
                        Shoutcastradio_1615204353_a1092d537a.this.infoTask = null;
                        Shoutcastradio_1615204353_a1092d537a.this.pendingItem = null;
                        if (Shoutcastradio_1615204353_a1092d537a.this.handler != null) {
                            Shoutcastradio_1615204353_a1092d537a.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1615204353_a1092d537a.this.removeDialog(3);
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoAlbum = album;
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoArtist = artist;
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoYear = year;
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoShoutcast = "";
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoDescription = item.description;
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1615204353_a1092d537a.this.showingTrackInfo = true;
                                    Shoutcastradio_1615204353_a1092d537a.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Assets are opened through AssetManager under the playlist's audio folder.
                // Example: folder "music" with URI "a.mp3" opens "music/a.mp3"; a null or empty
                // folder opens the URI as it is.
                if (item.isAsset()) {
                    AssetTagTask tagTask = new AssetTagTask(tagCallback);
                    this.infoTask = tagTask;
                    try {
                        String uri = item.uri;
                        String audioFolder = this.playlist.audioFolder;
                        String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + uri : uri;
                        tagTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the info dialog still appears, filled
                        // from the item alone as if a stream had returned no data.
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1615204353_a1092d537a.this.removeDialog(3);
                                    Shoutcastradio_1615204353_a1092d537a.this.fillStreamInfo(item, StreamInfo.empty());
                                    Shoutcastradio_1615204353_a1092d537a.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1615204353_a1092d537a.this.showingTrackInfo = true;
                                    Shoutcastradio_1615204353_a1092d537a.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item has its tags read from its URI by RemoteTagTask.
                RemoteTagTask remoteTask = new RemoteTagTask(tagCallback);
                this.infoTask = remoteTask;
                remoteTask.execute(new String[]{item.uri});
                return;
            }
            // No item is waiting, so the progress dialog is removed through a posted runnable.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1615204353_a1092d537a.this.removeDialog(3);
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
     * Codes 1 to 3 come from requestStoragePermission and map to ringtone, notification and alarm.
     * A grant sets the sound for pendingTrackIndex; a denial or an empty grantResults array does
     * nothing. Other codes go to the superclass. The pending pair is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.permissionRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * On returning to a stopped screen with an expandable list, the manager status decides what
     * happens. EXPANDED rebuilds the list from resources, SAVED reloads the file with a 24 hour
     * max age, and any other status starts nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus listStatus = Shoutcastradio_1615204353_a1092d537a_PlaylistManager.getStatus(this);
            if (listStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (listStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
     * Records that a configuration change is retaining this instance; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog, info and menu state that onCreate restores. The info dialog's scroll
     * offset is read from the live view only while that dialog is showing. Otherwise no offset is
     * stored and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollArea = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollArea != null) {
                this.trackInfoScrollY = scrollArea.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Reconnects each time the screen becomes visible. It reads the player type preference, binds
     * the audio service unless it is already bound or a bind is pending, and binds the cache
     * service. It then registers the three local receivers that onStop unregisters. The final
     * updatePlaybackUi covers a service that is already connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.listenMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The bind intent carries the START action and the same player type 3 that this screen
            // sets on the service elsewhere.
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), this.cacheConnectionListener, Context.BIND_AUTO_CREATE);
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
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
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services and unregisters the receivers. It
     * also drops cached views so they are looked up again after the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615204353_a1092d537a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheServiceBound) {
            unbindService(this.cacheConnectionListener);
            this.cacheServiceBound = false;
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
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshProgress();
    }

    /**
     * Receives the toolbar colours. A real action colour becomes the background of the controls.
     * The contrast colour, which may be -1, goes to applyColorTheme, where -1 falls back to the
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int actionColor, int contrastColor) {
        if (actionColor != -1) {
            this.toolbarColor = actionColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyColorTheme(contrastColor);
    }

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
     * Reacts to PlaylistManager broadcasts. A loaded or expanded list replaces this screen's
     * playlist and is synced with the service. A list that could not be loaded is rebuilt with
     * expandPlaylist, and an ERROR_EXPANDING status stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when a service is present
                // and either has no playlist or holds one equal to this screen's old list.
                // Example: a service with no playlist gives true; a service holding some other
                // list gives false.
                boolean wasPlaylistPlaying = !(Shoutcastradio_1615204353_a1092d537a.this.audioService == null
                        || Shoutcastradio_1615204353_a1092d537a.this.audioService.getPlaylist() != null
                        && !Shoutcastradio_1615204353_a1092d537a.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615204353_a1092d537a.this.playlist));
                // A loaded list always starts with repeat off and takes the effective shuffle
                // order.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615204353_a1092d537a.this.getCurrentPlayOrder();
                Playlist loadedPlaylist = Shoutcastradio_1615204353_a1092d537a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1615204353_a1092d537a.this.playlist = loadedPlaylist;
                    Shoutcastradio_1615204353_a1092d537a.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615204353_a1092d537a.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1615204353_a1092d537a.this.syncServicePlaylist(Shoutcastradio_1615204353_a1092d537a.this.playlist);
                    Shoutcastradio_1615204353_a1092d537a.this.refreshPlaylistView();
                    // The loaded list is written back to file through savePlaylist.
                    Shoutcastradio_1615204353_a1092d537a.this.savePlaylist();
                    // When the service was on this screen's list, it is handed the new instance so
                    // both keep sharing one list.
                    if (wasPlaylistPlaying) {
                        Shoutcastradio_1615204353_a1092d537a.this.audioService.setPlaylist(Shoutcastradio_1615204353_a1092d537a.this.playlist);
                        Shoutcastradio_1615204353_a1092d537a.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1615204353_a1092d537a.this.updatePlaybackUi();
                    if (Shoutcastradio_1615204353_a1092d537a.this.audioService != null && Shoutcastradio_1615204353_a1092d537a.this.isPlaylistPlaying() && Shoutcastradio_1615204353_a1092d537a.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1615204353_a1092d537a.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is rebuilt from resources.
                Shoutcastradio_1615204353_a1092d537a.this.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasPlaylistPlaying = !(Shoutcastradio_1615204353_a1092d537a.this.audioService == null
                        || Shoutcastradio_1615204353_a1092d537a.this.audioService.getPlaylist() != null
                        && !Shoutcastradio_1615204353_a1092d537a.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615204353_a1092d537a.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615204353_a1092d537a.this.getCurrentPlayOrder();
                Playlist expandedPlaylist = Shoutcastradio_1615204353_a1092d537a_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Shoutcastradio_1615204353_a1092d537a.this.playlist = expandedPlaylist;
                    Shoutcastradio_1615204353_a1092d537a.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615204353_a1092d537a.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1615204353_a1092d537a.this.syncServicePlaylist(Shoutcastradio_1615204353_a1092d537a.this.playlist);
                    Shoutcastradio_1615204353_a1092d537a.this.refreshPlaylistView();
                    if (wasPlaylistPlaying) {
                        Shoutcastradio_1615204353_a1092d537a.this.audioService.setPlaylist(Shoutcastradio_1615204353_a1092d537a.this.playlist);
                        Shoutcastradio_1615204353_a1092d537a.this.audioService.playerType = 3;
                    }
                }
                // Stops the spinner whether or not the manager's slot held a playlist.
                Shoutcastradio_1615204353_a1092d537a.this.stopRefreshProgress();
                return;
            }
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615204353_a1092d537a.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must be a PlaylistStatus name; valueOf throws for any other non-null
                // value.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus listStatus = PlaylistStatus.valueOf(status);
                    switch (listStatus) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1615204353_a1092d537a.this.stopRefreshProgress();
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
     * Mirrors AudioService broadcasts in the controls, ignoring them unless the service holds this
     * screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1615204353_a1092d537a.this.isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; a missing or unknown value
                // makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    // Preparing shows the pause button early and resets progress to zero for the
                    // new track.
                    case Preparing:
                        if (Shoutcastradio_1615204353_a1092d537a.this.audioService != null) {
                            Shoutcastradio_1615204353_a1092d537a.this.setTrackTitle(Shoutcastradio_1615204353_a1092d537a.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1615204353_a1092d537a.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1615204353_a1092d537a.this.stopBlinking();
                        if (Shoutcastradio_1615204353_a1092d537a.this.seekBar != null) {
                            Shoutcastradio_1615204353_a1092d537a.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        Shoutcastradio_1615204353_a1092d537a.this.resetProgress();
                        Shoutcastradio_1615204353_a1092d537a.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1615204353_a1092d537a.this.stopBlinking();
                        // On stop, the title is cleared unless it already shows the no_track text.
                        if (Shoutcastradio_1615204353_a1092d537a.this.statusText != null && !Shoutcastradio_1615204353_a1092d537a.this.statusText.equals(Shoutcastradio_1615204353_a1092d537a.this.getString(R.string.no_track))) {
                            Shoutcastradio_1615204353_a1092d537a.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing restarts the once-a-second progress loop through
                        // updatePlaybackUi.
                        Shoutcastradio_1615204353_a1092d537a.this.updatePlaybackUi();
                        Shoutcastradio_1615204353_a1092d537a.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1615204353_a1092d537a.this.stopBlinking();
                        break;
                    case Paused:
                        Shoutcastradio_1615204353_a1092d537a.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1615204353_a1092d537a.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change makes the adapter rebind each row with the new state.
                RecyclerView.Adapter adapter = Shoutcastradio_1615204353_a1092d537a.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1615204353_a1092d537a.this.seekBar != null) {
                    // The position defaults to 0 when the extra is missing. It goes to the seek
                    // bar when one is cached, and to the time text either way.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1615204353_a1092d537a.this.seekBar.setProgress(position);
                    Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                Shoutcastradio_1615204353_a1092d537a.this.setCurrentTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A non-empty text that arrives while the service is
                // stopped blanks the title instead, unless no_track is already shown.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = Shoutcastradio_1615204353_a1092d537a.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1615204353_a1092d537a.this.audioService != null && Shoutcastradio_1615204353_a1092d537a.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1615204353_a1092d537a.this.statusText != null && !Shoutcastradio_1615204353_a1092d537a.this.statusText.equals(Shoutcastradio_1615204353_a1092d537a.this.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                Shoutcastradio_1615204353_a1092d537a.this.setTrackTitle(nowPlaying);
                return;
            }
            if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Error messages from the service replace the title text.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    Shoutcastradio_1615204353_a1092d537a.this.setTrackTitle(message);
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files on disk and the playback state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services the task reads. It must be set before execute,
         * because doInBackground dereferences it without a check.
         */
        Shoutcastradio_1615204353_a1092d537a activity;

        /**
         * Runs off the UI thread and returns whether any cache entry changed. Each playlist item
         * known to the cache is checked. A pinned entry is marked not downloaded when caching is
         * off or its file is gone. An unpinned DOWNLOADED entry is marked downloaded again if its
         * file exists, or reset to NONE otherwise. The loop ends early once the task is cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.cacheService != null) {
                boolean autoCacheEnabled = CachePrefs.isCacheEnabled();
                boolean queueDownloads = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // The service's current item is used only when the service plays this list;
                    // otherwise each item is compared with AudioItem.empty().
                    boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameTrack(currentItem);
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(autoCacheEnabled && activity.isCacheFilePresent(cacheItem.filePath))) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autoCacheEnabled && activity.isCacheFilePresent(cacheItem.filePath)) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto download on, QUEUED entries for downloadable
                                // non-stream items are queued again. A PLAYING or STREAMING entry
                                // that is not the service's current track on this list is set to
                                // STOPPED.
                                if (queueDownloads && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.trackType.isStream()) {
                                        activity.cacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playlistPlaying || !isCurrent)) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's entry follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. Other states leave it unchanged.
                            if (playlistPlaying && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run. continue skips entries
                    // that need no change, so changed is set only when something was written.
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (autoCacheEnabled && activity.isCacheFilePresent(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.cacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autoCacheEnabled && activity.isCacheFilePresent(cacheItem.filePath)) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Back on the UI thread, the rows are redrawn only when something changed and the task was
         * not cancelled.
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
