/*
 * Runs a radio playlist screen: a RecyclerView of tracks with play, pause and stop controls that
 * drive a bound AudioService through start-service intents. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers, and onStop undoes all of it, so
 * the bound flags and receivers are only live between those two calls. The playlist is either
 * built at once from resource arrays or, when it is expandable, loaded or expanded by the playlist
 * manager service, whose broadcasts replace the list, hand it to the audio service and refresh the
 * adapter. A one-shot auto-play request is consumed by whichever of onServiceConnected and
 * refreshList first finds both the service and the playlist present. The row context menu leads to
 * a track info dialog filled by a background task, to ringtone setting through a two-step
 * permission flow, to sharing and to cache downloads.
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
 * Playback commands go to AudioService as start-service intents, while the bound reference is used
 * to read state and to hand over the playlist before each command. Row clicks and row context
 * menus arrive through the two PlaylistAdapter listener interfaces, and the control buttons
 * through View.OnClickListener.
 */
public class Shoutcastradio_1615202464_a7265af719
extends MivorioActivity
implements View.OnClickListener,
PlaylistAdapter.ItemClickListener,
PlaylistAdapter.ContextMenuListener {
    /**
     * Stays -1 until onCreate fills it from StationNames.getTitleResId; the share actions pass it
     * to StationNames.getStationName to build the fallback "listening to" text.
     */
    int stationId = -1;
    /**
     * This field and pendingTrackIndex park one ringtone request while the write-settings screen
     * or the storage permission prompt is open; -1 in either means nothing is waiting, and every
     * outcome path resets both to -1.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences.getPlayerType on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Initial colors only; applyThemeColor overwrites both in onCreate and again whenever
     * onToolbarSwatchReady delivers a swatch.
     */
    private int accentColor = -536870913;
    private int textColor = -536870913;
    /**
     * serviceBound becomes true in onServiceConnected; serviceBinding is set as soon as a bind is
     * requested, so onStart does not issue a second bind while the first is still connecting.
     * onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; set true whenever
     * the playlist is expandable and carried through saved state as "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * The same flag is checked twice: once when onCreateItemContextMenu adds the entry and again
     * when onContextItemSelected handles it, so an entry added earlier cannot act after its flag
     * turns false.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    private boolean showShareOption = true;
    /**
     * Flipped on every blink tick; it names the visibility the next tick applies rather than the
     * current one.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the main thread; task callbacks use it
     * to swap dialogs there.
     */
    private final Handler handler = new Handler();
    /**
     * Read from the launching intent's "AutoPlayTrack" extra; -1 means no request. Consumed once,
     * whether or not playback actually starts.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * True only for a fresh create that was not opened from a notification; cleared the first time
     * auto-play is evaluated with both a service and a playlist present.
     */
    private boolean autoStartPending;
    /**
     * Records that the refresh animation was asked for before the menu item existed, so
     * onCreateOptionsMenu can start it later; saved as "StartProgressWhenActionReady".
     */
    private boolean progressWhenReady;
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, and restored
     * through saved state so the title survives recreation.
     */
    private String statusText;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    private static boolean firstLaunch = true;
    /**
     * Inflated once when dialog 2 is created; onPrepareDialog fills its fields and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    private CacheSession cacheSession;
    /**
     * The track info dialog's content lives in these fields rather than only in views, so
     * onSaveInstanceState can store it and onCreate restore it after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Non-null while the progress dialog (id 3) is waiting for info on this item; it is parceled
     * into saved state so a fetch interrupted by recreation is treated as pending in onCreate.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch; cancelled by the progress dialog's cancel listener and by onDestroy,
     * and cleared by showTrackInfo when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewBadHtml compares a uri with this value; a stream whose uri equals it skips the network
     * fetch and shows empty stream info. Volatile because it is read and written across threads.
     */
    volatile String lastBadHtml;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * The list this screen shows; onServiceConnected may swap in the service's own instance when
     * the two are isSameAs, so indexes and state then match what is actually playing.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioService audioService;
    /**
     * Runs after bindService in onStart or playTrack; it reconciles this screen's playlist with
     * the service's and then consumes any pending auto-play request.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service instance is read from the binder's service field, which is why the
            // binder is cast to ServiceBinder.
            Shoutcastradio_1615202464_a7265af719.this.audioService = (AudioService)((ServiceBinder)iBinder).service.get();
            Shoutcastradio_1615202464_a7265af719.this.serviceBound = true;
            // updateNowPlaying only acts when the service holds this screen's list, so a service
            // busy with another list leaves the controls as they are.
            Shoutcastradio_1615202464_a7265af719.this.updateNowPlaying();
            // A paused track on this list makes the time text blink again after reconnecting,
            // since the Paused broadcast was not received while unbound.
            if (Shoutcastradio_1615202464_a7265af719.this.audioService != null && Shoutcastradio_1615202464_a7265af719.this.isPlayingThisPlaylist() && Shoutcastradio_1615202464_a7265af719.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1615202464_a7265af719.this.startBlinking();
            }
            // Reconciliation needs both sides; with no playlist yet, the same work happens later
            // in PlaylistManagerReceiver and refreshList.
            if (Shoutcastradio_1615202464_a7265af719.this.playlist != null && Shoutcastradio_1615202464_a7265af719.this.audioService != null) {
                Playlist playlist = Shoutcastradio_1615202464_a7265af719.this.audioService.getPlaylist();
                // An empty or missing service playlist is replaced by this screen's list; a
                // non-empty one that is a different list is left alone.
                if (playlist != null && playlist.size() != 0) {
                    if (Shoutcastradio_1615202464_a7265af719.this.playlist.isSameAs(playlist)) {
                        Shoutcastradio_1615202464_a7265af719.this.playlist = playlist;
                        // The player-type value 3 is written on every path in this class that
                        // hands the service a playlist, together with setAutoPlay(false).
                        Shoutcastradio_1615202464_a7265af719.this.audioService.playerType = 3;
                        Shoutcastradio_1615202464_a7265af719.this.audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter)Shoutcastradio_1615202464_a7265af719.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    Shoutcastradio_1615202464_a7265af719.this.audioService.setPlaylist(Shoutcastradio_1615202464_a7265af719.this.playlist);
                    Shoutcastradio_1615202464_a7265af719.this.audioService.playerType = 3;
                    Shoutcastradio_1615202464_a7265af719.this.audioService.setAutoPlay(false);
                }
                // An explicit autoplay track wins over the generic auto-start; returning here
                // keeps track 0 from starting after it.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = Shoutcastradio_1615202464_a7265af719.this.audioService.isStopped()
                        || (Shoutcastradio_1615202464_a7265af719.this.audioService.isPaused() && !Shoutcastradio_1615202464_a7265af719.this.playlist.isSameAs(Shoutcastradio_1615202464_a7265af719.this.audioService.getPlaylist()));
                if (Shoutcastradio_1615202464_a7265af719.this.autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615202464_a7265af719.this.playTrack(Shoutcastradio_1615202464_a7265af719.this.autoPlayTrackIndex);
                    }
                    // Cleared even when playback did not start, so a later reconnect (for example
                    // after onStop and onStart) does not start the track again.
                    Shoutcastradio_1615202464_a7265af719.this.autoPlayTrackIndex = -1;
                    Shoutcastradio_1615202464_a7265af719.this.autoStartPending = false;
                    return;
                }
                if (Shoutcastradio_1615202464_a7265af719.this.autoStartPending) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615202464_a7265af719.this.playTrack(0);
                    }
                    Shoutcastradio_1615202464_a7265af719.this.autoStartPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is cleared here; serviceBinding and the audioService reference
            // stay as they are until onStop or onDestroy.
            Shoutcastradio_1615202464_a7265af719.this.serviceBound = false;
        }
    };
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // selectCache runs with the shared cache file name before mergeCache runs with this
            // screen's own cache file name; the calls are made in that order on every connect.
            Shoutcastradio_1615202464_a7265af719.this.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).service.get();
            Shoutcastradio_1615202464_a7265af719.this.cacheBound = true;
            Shoutcastradio_1615202464_a7265af719.this.audioCacheService.selectCache("audio_cache.dat");
            Shoutcastradio_1615202464_a7265af719.this.audioCacheService.mergeCache("Shoutcastradio_1615202464_a7265af719_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // cacheSession is dropped together with the bound flag.
            Shoutcastradio_1615202464_a7265af719.this.cacheBound = false;
            Shoutcastradio_1615202464_a7265af719.this.cacheSession = null;
        }
    };
    private boolean cacheBound;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiverInstance;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * One shared instance for all screens of this class; isParentReachable asks it with the
     * "material" key.
     */
    private static ParentChecker parentResolver = new ParentChecker();
    /**
     * Last non-(-1) swatch color from onToolbarSwatchReady, applied as the music controls'
     * background.
     */
    private int toolbarColor;
    /**
     * Each tick flips the time text between VISIBLE and INVISIBLE; stopBlinking forces it
     * back to VISIBLE.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable(){

        @Override
        public final void run() {
            if (Shoutcastradio_1615202464_a7265af719.this.currentTimeView != null) {
                TextView textView;
                int visibility;
                // With blinkVisible true the text is made visible and the flag flips to false, so
                // the next tick hides it: VISIBLE, INVISIBLE, VISIBLE, and so on.
                if (Shoutcastradio_1615202464_a7265af719.this.blinkVisible) {
                    textView = Shoutcastradio_1615202464_a7265af719.this.currentTimeView;
                    visibility = View.VISIBLE;
                } else {
                    textView = Shoutcastradio_1615202464_a7265af719.this.currentTimeView;
                    visibility = View.INVISIBLE;
                }
                textView.setVisibility(visibility);
                Shoutcastradio_1615202464_a7265af719.this.blinkVisible = !Shoutcastradio_1615202464_a7265af719.this.blinkVisible;
            }
        }
    });
    /**
     * Cancelled and dropped in onStop so a background pass never outlives the bound cache service.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Ticks once a second while the service reports playing: it writes the position to the seek
     * bar and time text, then posts itself again; the first tick after playback stops writes once
     * and ends the loop. It posts on the seek bar when that is found, otherwise on the time view.
     */
    private Runnable progressUpdater = new Runnable(){

        @Override
        public final void run() {
            if (Shoutcastradio_1615202464_a7265af719.this.audioService != null) {
                int position;
                if (Shoutcastradio_1615202464_a7265af719.this.seekBar != null) {
                    position = Shoutcastradio_1615202464_a7265af719.this.audioService.getPosition();
                    // A position of -1 means the service has none yet, so "0:00" is shown instead
                    // of a formatted time.
                    if (position != -1) {
                        Shoutcastradio_1615202464_a7265af719.this.seekBar.setProgress(position);
                        Shoutcastradio_1615202464_a7265af719.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1615202464_a7265af719.this.seekBar.setProgress(position);
                        Shoutcastradio_1615202464_a7265af719.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1615202464_a7265af719.this.audioService.isPlaying()) {
                        Shoutcastradio_1615202464_a7265af719.this.seekBar.postDelayed(Shoutcastradio_1615202464_a7265af719.this.progressUpdater, 1000L);
                    }
                    return;
                }
                position = Shoutcastradio_1615202464_a7265af719.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1615202464_a7265af719.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1615202464_a7265af719.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1615202464_a7265af719.this.audioService.isPlaying()) {
                    Shoutcastradio_1615202464_a7265af719.this.currentTimeView.postDelayed(Shoutcastradio_1615202464_a7265af719.this.progressUpdater, 1000L);
                }
            }
        }

    };

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        Shoutcastradio_1615202464_a7265af719.analyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        // Each entry's group id is the action and its item id the row position;
        // onContextItemSelected decodes both. Invalid positions get no entries, so nothing can act
        // on a missing row.
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                // The track info entry (group 6) is only offered when the row has an item;
                // otherwise a generic header is used.
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone also requires isPhone, since setRingtone refuses ringtones on devices
            // without a telephony radio.
            if (this.canSetRingtone && this.isPhone()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.canSetNotificationSound) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.canSetAlarmSound) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.canShare) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The requestType maps to a ringtone type (1 -> 1, 2 -> 2, 3 -> 4, the RingtoneManager
     * ringtone, notification and alarm values). If storage write permission is missing, the
     * request is parked in the pending fields and resumed from onRequestPermissionsResult, with
     * requestType as the request code.
     */
    private void saveWithPermission(int requestType, int trackIndex) {
        // The request is stored before the permission check so that both the rationale dialog's
        // callback and onRequestPermissionsResult can read it back.
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // When the system says a rationale is due, this screen's own message is shown
                // first, and only the positive button triggers the system prompt.
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Any answer other than positive drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is pendingRequestType (1, 2 or 3), which
                                // onRequestPermissionsResult switches on to pick the ringtone
                                // type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202464_a7265af719.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1615202464_a7265af719.this.pendingRequestType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Shoutcastradio_1615202464_a7265af719.this.pendingRequestType = -1;
                                Shoutcastradio_1615202464_a7265af719.this.pendingTrackIndex = -1;
                                break;
                            }
                            default: {
                                Shoutcastradio_1615202464_a7265af719.this.pendingRequestType = -1;
                                Shoutcastradio_1615202464_a7265af719.this.pendingTrackIndex = -1;
                            }
                        }
                    }

                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1615202464_a7265af719.this.pendingRequestType = -1;
                        Shoutcastradio_1615202464_a7265af719.this.pendingTrackIndex = -1;
                    }

                });
            } else {
                // Without a rationale the system prompt is shown directly, with the same request
                // code scheme.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            }
            return;
        }
        // Permission already granted: the matching ringtone type is set at once. A requestType
        // outside 1 to 3 sets nothing but still clears the pending fields.
        switch (requestType) {
            case 1: {
                this.setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            }
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks to grant the system write-settings right before a ringtone can be set. The positive
     * button opens the system screen for this package with request code 50, and onActivityResult
     * picks the parked request back up from there.
     */
    private void requestWriteSettings(int requestType, int trackIndex) {
        this.pendingRequestType = requestType;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The data URI names this app's package so the settings screen opens on
                        // this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        Shoutcastradio_1615202464_a7265af719.this.startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Shoutcastradio_1615202464_a7265af719.this.pendingRequestType = -1;
                        Shoutcastradio_1615202464_a7265af719.this.pendingTrackIndex = -1;
                        break;
                    }
                    default: {
                        Shoutcastradio_1615202464_a7265af719.this.pendingRequestType = -1;
                        Shoutcastradio_1615202464_a7265af719.this.pendingTrackIndex = -1;
                    }
                }
            }

        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1615202464_a7265af719.this.pendingRequestType = -1;
                Shoutcastradio_1615202464_a7265af719.this.pendingTrackIndex = -1;
            }

        });
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; a back
     * press or outside tap goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state, such as
        // read-only or removed, counts as unavailable.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 matches the request code used by requestWriteSettings. The result code is not read;
        // canWriteSettings is queried again to see what the user chose.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                // The parked request resumes with the storage permission step; if it had been
                // cleared, for example by cancelling the dialog, nothing happens.
                if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                    this.saveWithPermission(this.pendingRequestType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // With no playlist the play intent asks for track 0.
                int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                this.startService(intent);
                Shoutcastradio_1615202464_a7265af719.analyticsEventName();
                this.getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When the service is playing this list, previous and next are routed to it; otherwise
            // only the local cursor moves and the adapter redraws so the highlighted row changes
            // without starting playback.
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, reading the current
            // mode through getShuffleMode, which prefers the saved preference.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a
            // missing playlist or repeat mode counts as OFF, so the first tap then gives
            // ONE_TRACK.
            Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    // return and break end the same way here, since nothing follows the switch.
                    return;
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

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 6: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        // The item must be stored before showDialog(3), because onPrepareDialog
                        // for the progress dialog reads it to start the fetch.
                        this.pendingTrackInfoItem = audioItem;
                        this.showDialog(3);
                    }
                }
                break;
            }
            case 1: {
                if (!this.canSetRingtone) break;
                // Two rights are needed in order: write-settings first, then storage through
                // saveWithPermission. If write-settings is missing, requestWriteSettings parks the
                // request and onActivityResult resumes it.
                if (this.canWriteSettings()) {
                    this.saveWithPermission(1, position);
                    break;
                }
                this.requestWriteSettings(1, position);
                break;
            }
            case 2: {
                if (!this.canSetNotificationSound) break;
                if (this.canWriteSettings()) {
                    this.saveWithPermission(2, position);
                    break;
                }
                this.requestWriteSettings(2, position);
                break;
            }
            case 3: {
                if (!this.canSetAlarmSound) break;
                if (this.canWriteSettings()) {
                    this.saveWithPermission(3, position);
                    break;
                }
                this.requestWriteSettings(3, position);
                break;
            }
            case 4: {
                if (!this.canShare) break;
                Intent intent = null;
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        String description = this.describeItem(audioItem);
                        // The share text is the item's description, or "listening to" the station
                        // name when the description is empty.
                        String shareText = description.length() == 0 ? this.getString(R.string.listening_to, StationNames.getStationName(this, this.stationId)) : description;
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    this.startActivity(intent);
                }
                break;
            }
            // Download then play: the audio service play intent for this row is wrapped in a
            // PendingIntent and handed to the cache service, which can fire it when the download
            // is done. It carries the playlist id, the manager prefix, the title when non-empty,
            // and a second PendingIntent that reloads the saved playlist JSON.
            case 11: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(position);
                // Streams and items that are not downloadable are skipped; only stored files can
                // be cached.
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isStream()) break;
                // Each PendingIntent gets its own RequestCodes.next() value; PendingIntents with
                // equal intents and request codes would otherwise be matched to one existing
                // entry.
                int requestCode = RequestCodes.next();
                Playlist playlist = this.playlist;
                String title = audioItem.title;
                Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                if (playlist != null) {
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                }
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202464_a7265af719_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                }
                Intent loadIntent = Shoutcastradio_1615202464_a7265af719_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615202464_a7265af719_playlist.json");
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                if (pendingIntent != null) {
                    // A bound cache service is called directly; otherwise the same request goes as
                    // a DOWNLOAD intent with the uri, autoplay set and the play PendingIntent.
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                    } else {
                        Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                        this.startService(downloadIntent);
                    }
                    Shoutcastradio_1615202464_a7265af719.analyticsEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                }
                // Reached only when no PendingIntent was obtained for the play intent.
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                break;
            }
            // Download only: same checks as group 11, but without autoplay, using
            // downloadIfMissing when bound.
            case 12: {
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(position);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isStream()) break;
                if (this.audioCacheService != null) {
                    this.audioCacheService.downloadIfMissing(audioItem.uri);
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                this.startService(intent);
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if (this.playlist == null || this.audioCacheService == null) break;
                AudioItem audioItem = this.playlist.getItem(position);
                if (audioItem == null) break;
                this.audioCacheService.cancelDownload(audioItem.uri);
                break;
            }
            case 14: 
            // Both groups start the row's track, the same as tapping the row.
            case 15: {
                this.playTrack(position);
                Shoutcastradio_1615202464_a7265af719.analyticsEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause (16) and stop (17) only act when this row is the current track of the list
                // the service is playing; for any other row they do nothing.
                if (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(position)) break;
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                break;
            }
            case 17: {
                if (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(position)) break;
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                break;
            }
            case 18: {
                // Resets the row's downloaded size to 0. If the row is the track now playing from
                // this list, playback is stopped first; the list redraws only when a reset
                // actually happened.
                boolean cacheReset = false;
                if (this.audioService != null && this.playlist != null) {
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stop();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                        }
                        cacheReset = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                        cacheReset = true;
                    }
                    if (cacheReset) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Deletes the row's cached file, directly when the cache service is bound,
                // otherwise through a DELETE intent.
                if (this.playlist == null) break;
                AudioItem audioItem = this.playlist.getItem(position);
                if (audioItem == null) break;
                if (this.audioCacheService != null) {
                    this.audioCacheService.deleteDownload(audioItem.uri);
                    break;
                }
                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                this.startService(intent);
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        // Every handled group reports true, even when its guard made it do nothing, so the
        // superclass never sees those entries.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setTitle(R.string.Shoutcastradio_1615202464_a7265af719_activity_title);
        // The stub is swapped for the radio controls layout; if inflating gives no view, the stub
        // is hidden so no empty area remains.
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of View.NO_ID keeps the stub's own id off the inflated controls, so
            // their ids stay as the layout defines them.
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // The buttons are looked up only after the stub is inflated, since they live in the
        // inflated layout.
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
        // Fixed size lets RecyclerView skip re-measuring itself when only row contents change.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.stationId == -1) {
            this.stationId = StationNames.getTitleResId(this);
        }
        // true while track info is shown or still being fetched
        boolean trackInfoPending;
        // A non-null bundle means recreation, for example after rotation: dialog content, title,
        // refresh flags and the bad-uri marker come back from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            // The key "LastBad7Html" must match the one used in onSaveInstanceState exactly.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A parceled item means a fetch was interrupted; it counts as pending track info for
            // the load below.
            this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                trackInfoPending = true;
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
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = this.getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Only a fresh launch that did not come from a notification starts track 0 by itself;
        // recreation never auto-starts.
        this.autoStartPending = savedInstanceState == null && !fromNotification;
        // When the manager is idle, an expandable list is loaded through it and arrives later by
        // broadcast, while a fixed list is built at once from the resource arrays. When the
        // manager is busy, only the flags are set and a running expansion shows the spinner.
        if (!Shoutcastradio_1615202464_a7265af719_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202464_a7265af719_track_types, R.array.Shoutcastradio_1615202464_a7265af719_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // With no track info shown or pending, a saved playlist file up to 86,400,000 ms
                // old (24 hours) is accepted; otherwise the maximum age passed is 0.
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // The builder uses the same name, source, modes and owner as expandPlaylist, so
                // both paths describe the same list.
                playlistBuilder.name = "Shoutcastradio_1615202464_a7265af719/radio_playlist_35";
                Playlist.PlaylistBuilder playlistBuilder2 = playlistBuilder.withResources(this, R.array.Shoutcastradio_1615202464_a7265af719_track_files, R.array.Shoutcastradio_1615202464_a7265af719_track_titles, R.array.Shoutcastradio_1615202464_a7265af719_track_descriptions, R.array.Shoutcastradio_1615202464_a7265af719_track_types);
                playlistBuilder2.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder2.shuffleMode = this.getShuffleMode();
                playlistBuilder2.repeatMode = Playlist.RepeatMode.OFF;
                playlistBuilder2.ownerClass = this.getClass().getName();
                this.playlist = playlistBuilder2.build();
                this.refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202464_a7265af719_track_types, R.array.Shoutcastradio_1615202464_a7265af719_track_files);
            }
            if (Shoutcastradio_1615202464_a7265af719_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The hardware volume keys control playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ContentAdLoader.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // The window service is looked up by its string name, which is the value of
        // Context.WINDOW_SERVICE.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 tells applyThemeColor to take the color from the toolbar theme attribute.
        this.applyThemeColor(-1);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1615202464_a7265af719_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // The inflated view is kept so onPrepareDialog can refill it and
                // onSaveInstanceState can read its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // OK and cancel both clear showingTrackInfo, so saved state no longer
                        // records the dialog as open.
                        Shoutcastradio_1615202464_a7265af719.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1615202464_a7265af719.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the fetch and removes dialog 3, so
                        // the next showDialog(3) builds and prepares it afresh. Nothing happens
                        // when no fetch task exists.
                        if (Shoutcastradio_1615202464_a7265af719.this.trackInfoTask != null) {
                            Shoutcastradio_1615202464_a7265af719.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1615202464_a7265af719.this.trackInfoTask = null;
                            Shoutcastradio_1615202464_a7265af719.this.pendingTrackInfoItem = null;
                            Shoutcastradio_1615202464_a7265af719.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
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
                        // The scroll is posted so it runs after the dialog is laid out; an earlier
                        // scrollTo would have no content height to scroll within.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1615202464_a7265af719.this.trackInfoScrollY);
                                }
                            });
                        }
                        // Returning here skips nothing: the description section is the last one,
                        // and the scroll restore only applies when it is shown.
                        return;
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
                return;
            }
        } else if (id == 3) {
            // For the progress dialog the fetch is chosen by item type: a stream uses
            // ShoutcastInfoTask unless its uri is the last bad one, an asset is read through an
            // asset file descriptor, and any other item goes to StreamInfoTask by uri. Each path
            // ends in showTrackInfo through the callback.
            final AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isStream()) {
                    if (this.isNewBadHtml(audioItem.uri)) {
                        this.pendingTrackInfoItem = audioItem;
                        TrackInfoTask.Callback callback = new TrackInfoTask.Callback(){

                            @Override
                            public void onTrackInfo(StreamInfo streamInfo) {
                                Shoutcastradio_1615202464_a7265af719.this.showTrackInfo(audioItem, streamInfo);
                            }
                        };
                        ShoutcastInfoTask shoutcastInfoTask = new ShoutcastInfoTask(callback);
                        this.trackInfoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    // A stream whose uri matches lastBadHtml gets empty stream info at once,
                    // without a network fetch.
                    this.showTrackInfo(audioItem, StreamInfo.empty());
                    return;
                }
                this.pendingTrackInfoItem = audioItem;
                TrackInfoTask.Callback callback = new TrackInfoTask.Callback(){

                    @Override
                    public void onTrackInfo(StreamInfo streamInfo) {
                        Shoutcastradio_1615202464_a7265af719.this.showTrackInfo(audioItem, streamInfo);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist.folder;
                        // The asset path is the playlist folder plus the uri, for example folder
                        // "music" and uri "a.mp3" give "music/a.mp3"; a null or empty folder
                        // leaves the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable(){

                                @Override
                                public final void run() {
                                    Shoutcastradio_1615202464_a7265af719.this.removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                this.trackInfoTask = streamInfoTask;
                streamInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // No pending item, as after a restore that followed a cancelled fetch, so the progress
            // dialog is removed again at once.
            if (this.handler != null) {
                this.handler.post(new Runnable(){

                    @Override
                    public final void run() {
                        Shoutcastradio_1615202464_a7265af719.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Called from the fetch callback, possibly off the main thread. The fetch state is cleared at
     * once; the dialog swap runs on the main thread, replacing the progress dialog with the info
     * dialog scrolled to the top.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){

                @Override
                public final void run() {
                    Shoutcastradio_1615202464_a7265af719.this.removeDialog(3);
                    Shoutcastradio_1615202464_a7265af719.this.fillTrackInfo(audioItem, streamInfo);
                    Shoutcastradio_1615202464_a7265af719.this.trackInfoScrollY = 0;
                    Shoutcastradio_1615202464_a7265af719.this.showingTrackInfo = true;
                    Shoutcastradio_1615202464_a7265af719.this.showDialog(2);
                    Shoutcastradio_1615202464_a7265af719.this.isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Real stream info makes the title the item title, a blank line and the song title, and builds
     * five lines: online or offline (status non-zero means online), current and unique listeners,
     * peak, max and bitrate. Otherwise only the item title is kept and the stream section ends up
     * hidden. Artist, album and year are always cleared here.
     */
    private void fillTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
        String shoutcastText;
        // Empty info is detected by reference comparison with StreamInfo.empty(), not by its
        // contents.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            this.trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() : audioItem.title;
            shoutcastText = new StringBuilder()
                    .append(this.getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitrate))).toString();
        } else {
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareOption) {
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
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        ContentAdLoader.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, since the expanded list replaces
                // the adapter's data and refreshList restores the saved position.
                this.saveScrollPosition();
                this.expandPlaylist();
                Shoutcastradio_1615202464_a7265af719.analyticsEventName();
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
            case R.id.share: {
                // The share text is built in order of preference: the service's now-playing text
                // plus a remote item's uri, then the current playlist item, then "listening to"
                // the station name.
                String description = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    // A now-playing text equal to the "no track" string counts as nothing playing.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        description = this.getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (description.length() > 0) {
                            description = description + " ";
                        }
                        // For example a now-playing text "Song A" and a remote current item give
                        // the "listening to Song A" text, a space, then the item's uri.
                        description = description + audioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    description = this.describeItem(this.playlist.getCurrentItem());
                }
                String shareText = description.length() == 0 ? this.getString(R.string.listening_to, StationNames.getStationName(this, this.stationId)) : description;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.saveScrollPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ContentAdLoader.reset();
            PlaylistStatus playlistStatus = Shoutcastradio_1615202464_a7265af719_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            // Binding creates the service if needed. The START action and player type go with the
            // bind intent.
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same guarded block, so it is rebound only when the
            // audio service binding is redone.
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiverInstance == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            // The DEFAULT category is added to each filter, so only broadcasts carrying it match.
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiverInstance = new AudioServiceReceiver();
            if (this.audioServiceReceiverInstance != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiverInstance, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        this.updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615202464_a7265af719_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiverInstance != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiverInstance);
            this.audioServiceReceiverInstance = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Dropping trackTitleView makes the next updateNowPlaying write the title again, since it
        // only sets the title while this reference is null.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor) {
        if (swatchColor != -1) {
            this.toolbarColor = swatchColor;
            LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColor(swatchTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * With -1, the accent comes from the toolbar theme's text color; if the theme attribute does
     * not resolve, the previous accent stays. textColor is then derived from the accent, while the
     * control icons, title and time text are tinted with the accent itself.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
                this.accentColor = color;
            }
        } else {
            this.accentColor = color;
        }
        this.textColor = this.accentColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.textColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), this.accentColor);
        }
        ImageView playIcon = (ImageView)this.findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView)this.findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView)this.findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.accentColor);
        }
        TextView timeText = (TextView)this.findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(this.accentColor);
        }
        ImageView stopIcon = (ImageView)this.findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks run in order and each failure shows a toast and stops: storage mounted, playlist
     * present, valid index, not a live stream, and a phone radio when the type is a ringtone. The
     * work itself is done by SetRingtoneService, which reports back by broadcast.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (!Shoutcastradio_1615202464_a7265af719.isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem.type.isStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!this.isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        this.startService(intent);
    }

    private boolean isPhone() {
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int nameResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                nameResId = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                nameResId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                nameResId = R.string.ringtone;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        }
        return this.getString(nameResId);
    }

    private boolean canWriteSettings() {
        // Below API 23 (Marshmallow) there is no separate write-settings right, so it counts as
        // granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentResolver.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen rather than
     * queueing behind it. Null or empty messages are ignored.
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

    private boolean isNewBadHtml(String uri) {
        // A null uri is never "new"; any other uri is new unless it equals lastBadHtml.
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    private boolean isCachedFilePresent(String filePath) {
        // A file counts as present only when the cache service is bound and resolves a non-empty
        // name to an existing path.
        return this.audioCacheService != null && filePath != null && filePath.length() > 0 && new File(this.audioCacheService.getCacheFilePath(filePath)).exists();
    }

    /**
     * With a title, artist, album and year are added in brackets, for example title "Song", artist
     * "A", no album and year "1999" give "Song (A, 1999)". A remote item gets a space and its uri
     * appended; an item without a title falls back to its uri. The result is always wrapped in the
     * "listening to" string.
     */
    private String describeItem(AudioItem audioItem) {
        String description = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String label = title + " (";
                    if (hasArtist) {
                        label = label + artist;
                        if (hasAlbum) {
                            label = label + ", " + album;
                        }
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    } else if (hasAlbum) {
                        label = label + album;
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    } else if (hasYear) {
                        label = label + year;
                    }
                    title = label + ")";
                }
                description = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, description);
    }

    private static String analyticsEventName() {
        // Always returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The manager is given a fresh template playlist (same name, source, modes and owner as
     * onCreate) and an EXPAND request with the resource array ids and the file name to save to.
     * The spinner starts now and stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615202464_a7265af719_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.name = "Shoutcastradio_1615202464_a7265af719/radio_playlist_35";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = this.getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClass = this.getClass().getName();
        Shoutcastradio_1615202464_a7265af719_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202464_a7265af719_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202464_a7265af719_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202464_a7265af719_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202464_a7265af719_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202464_a7265af719_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    private void savePlaylist() {
        // The current playlist is set on the manager before the SAVE intent is sent, so the
        // service saves this screen's list.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202464_a7265af719_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202464_a7265af719_playlist.json");
        Shoutcastradio_1615202464_a7265af719_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the
     * service's current track selected when it is still in the list.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds this screen's own instance, the index is left alone;
        // otherwise the new list must be isSameAs the service's one or nothing is handed over. The
        // index is kept only if it still points at the service's current item, and otherwise found
        // by item and then by uri; for example a playing item at index 4 that sits at index 2 of
        // the new list makes 2 current.
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // Playlist.ensureInitialized() is called on this path before the comparison.
                Playlist.ensureInitialized();
                if (!current.isSameInstance((Object)this.playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new list so it does not start
                // from a default state.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Only acts while the service plays this list. The time is refreshed and the one-second ticker
     * restarted; removeCallbacks first keeps two ticker loops from running at once.
     */
    void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                this.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.removeCallbacks(this.progressUpdater);
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The time view is looked up lazily and cached; if the layout lacks it, the text is dropped.
     */
    private void setTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view check so saved state keeps the title even without a
     * view.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Puts the seek bar at 0 and the time at "0:00", looking the seek bar up if it was dropped.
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

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * The timer is only stopped once the time view is known, and the view is then forced visible
     * so it cannot stay hidden mid-blink.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPlayingThisPlaylist() {
        // False whenever the service or the playlist is missing, which keeps service broadcasts
        // and controls from touching another list's playback.
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Exactly one of play and pause is visible: pause only while playing this list, play in every
     * other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created on first use and afterwards only given the new list, then the saved
     * scroll position is restored. Auto-play follows the same rule as onServiceConnected: it
     * starts only when the service is stopped, or paused on another list.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615202464_a7265af719));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreScrollPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrackIndex >= 0) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrackIndex);
                }
                // The explicit auto-play request is consumed here whether or not it started, and
                // autoStartPending is cleared below, so track 0 does not follow it.
                this.autoPlayTrackIndex = -1;
            } else {
                if (!this.autoStartPending) {
                    return;
                }
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }
            this.autoStartPending = false;
        }
    }

    /**
     * The chosen index becomes current first. Playback starts only when the adapter has an item at
     * that index and the service is bound: the list is handed over, then the play intent carries
     * the index.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if ((playlistAdapter != null ? playlistAdapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the title view makes updateNowPlaying rewrite the title for the new track.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // If the connection was lost, the same play intent is used to bind again, and
                // onServiceConnected then refreshes the display.
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.updateNowPlaying();
        }
    }

    private SharedPreferences getPrefs() {
        // A private preferences file shared by name, holding the shuffle and repeat modes.
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The mode goes to both this list and the service's list, which may be different instances,
     * and is saved under "PLAYLIST_MODE" by enum name so getShuffleMode can parse it back.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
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
     * A saved preference wins; without one the mode comes from this playlist, then from the
     * service, and finally defaults to SEQUENTIAL. The saved name is parsed with valueOf, so it
     * must be a current enum constant name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences sharedPreferences = this.getPrefs();
        String modeName = sharedPreferences != null ? sharedPreferences.getString("PLAYLIST_MODE", null) : null;
        if (modeName != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }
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
     * The mode is pushed to the service, applied to this list and saved under "REPEAT_MODE";
     * playlists built or loaded in this class still start with RepeatMode.OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = this.getPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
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
     * Reads "listIndex" from this activity's own preferences, defaulting to 0 when nothing was
     * saved.
     */
    void restoreScrollPosition() {
        SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int position = sharedPreferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (none fully visible) saved as 0, plus the list's
     * player state and current track.
     */
    void saveScrollPosition() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * With the menu item present, its action view is expanded now; otherwise progressWhenReady is
     * set and onCreateOptionsMenu starts the animation once the item exists.
     */
    private void startRefreshAnimation() {
        boolean startWhenReady;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        this.progressWhenReady = startWhenReady;
    }

    /**
     * Collapses the action view if there is one and always clears the deferred request.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressWhenReady = false;
    }

    /**
     * maxAgeMillis is the maximum accepted age in milliseconds of the saved playlist file.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, to which the
        // receiver responds by expanding the list.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202464_a7265af719_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202464_a7265af719_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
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
     * Handles the manager's replies. LOADED and EXPANDED both adopt the manager's current list
     * with repeat OFF and the saved shuffle mode, sync it into the service and refresh the rows.
     * LOADED also saves the list and refreshes now-playing, EXPANDED stops the spinner, and
     * NOT_LOADED starts an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Shoutcastradio_1615202464_a7265af719 activity = Shoutcastradio_1615202464_a7265af719.this;
            boolean updateService = true;
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service's list with
                // the old one: the service is updated only when it exists and holds no list or one
                // isSameAs the old list. That also means audioService is non-null whenever
                // updateService stays true.
                if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist playlist = Shoutcastradio_1615202464_a7265af719_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.repeatMode = repeatMode;
                    activity.playlist.shuffleMode = shuffleMode;
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList();
                    activity.savePlaylist();
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.playerType = 3;
                    }
                    activity.updateNowPlaying();
                    // A paused track on the new list makes the time blink again, as after
                    // reconnecting.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == AudioService.PlaybackState.Paused) {
                        activity.startBlinking();
                    }
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = activity.getShuffleMode();
                Playlist playlist = Shoutcastradio_1615202464_a7265af719_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.repeatMode = repeatMode;
                    activity.playlist.shuffleMode = shuffleMode;
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList();
                    if (updateService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.playerType = 3;
                    }
                }
                activity.stopRefreshAnimation();
                return;
            }
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf requires the status extra to be an exact PlaylistStatus constant
                    // name; only ERROR_EXPANDING changes anything, by stopping the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            activity.stopRefreshAnimation();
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
     * Every broadcast is ignored unless the service is playing this screen's list. State changes
     * set the buttons, blinking and title, then redraw the rows; position and now-playing
     * broadcasts update the time and title; an error message replaces the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Shoutcastradio_1615202464_a7265af719 activity = Shoutcastradio_1615202464_a7265af719.this;
            if (!activity.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must be an exact PlaybackState constant name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // On stop the title is cleared unless it already shows the "no track"
                        // string.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the "no track" string; a non-empty text
                // arriving while the service is stopped is blanked unless the title already shows
                // "no track".
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == AudioService.PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
                return;
            }
            if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // The error text is shown in the title line; a broadcast without a message leaves
                // the title as it is.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Brings the cache state of each playlist item in line with the files on
     * disk and with what the audio service is currently playing.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute; the background pass reads the activity's playlist and bound
         * services directly, and the result flag decides in onPostExecute whether the rows redraw.
         */
        Shoutcastradio_1615202464_a7265af719 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                // With the audio service bound, each cached item's downloaded flag is matched
                // against the file on disk, queued items are downloaded when auto-download is on,
                // stale PLAYING or STREAMING marks become STOPPED, and the current item gets
                // STREAMING, PLAYING or PAUSED. Without the service only the downloaded flags are
                // checked.
                boolean storageAvailable = CachePolicy.isCacheEnabled();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is used as the item
                    // to compare against.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // A downloaded flag stands only if caching is enabled and the
                                    // file still exists; otherwise it is cleared.
                                    if (!(storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                if (autoDownload && state == CacheItem.State.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.State newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.State.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.State.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        // Neither playing nor paused: the current item's cache
                                        // state is left as it is.
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.State.PAUSED;
                                }
                                service.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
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

        @Override
        protected final void onPostExecute(Object o) {
            Boolean result = (Boolean)o;
            // The rows redraw only when the pass changed something and was not cancelled.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
