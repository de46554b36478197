/*
 * Runs a radio playlist screen that binds to an audio playback service and an audio cache service,
 * and turns list taps, control buttons and menu choices into intents or direct calls on them. The
 * playlist is built from resource arrays or, when Playlist.isExpandable allows, loaded, expanded
 * and saved by the companion PlaylistManager service, which hands it back through a static shared
 * slot and a local broadcast. Receivers registered in onStart and removed in onStop update the
 * control row only while the service plays this playlist. Track details load asynchronously behind
 * a progress dialog, and ringtone assignment passes write-settings and storage permission prompts
 * first.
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
import android.content.res.AssetManager;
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
 * The activity is its own click and context-menu listener, so refreshPlaylistAdapter passes this
 * for the Context and for both adapter callbacks.
 */
public class Shoutcastradio_1615202117_a1eff97d3f extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Ids for the two managed dialogs. 3 is the indeterminate progress dialog shown while details
     * are fetched, and 2 is the filled-in info dialog. onPrepareDialog for 3 starts the fetch, and
     * the fetch's result removes 3 and shows 2.
     */
    private static final int DIALOG_DISPLAY_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a pending ringtone assignment.
     */
    private static final int REQUEST_SETTINGS = 50;

    /**
     * -1 marks it unset; onCreate then takes it from AppInfo.getTitleResId, and the share
     * fallbacks pass it to AppInfo.getStationName.
     */
    int themeColor = -1;

    /**
     * Ringtone type (1 ringtone, 2 notification, 3 alarm) and track position waiting on a
     * permission prompt. -1 in either means nothing is pending, and every way out of the prompt
     * flow resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy. Most callers
     * null-check it, except where isPlayingCurrentPlaylist has already shown it to be non-null.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * Keeps onStart from binding twice while a bind is in flight. It is set before bindService and
     * cleared in onStop once the connection has been unbound.
     */
    private boolean bindPending = false;
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service instance comes from the binder's reference holder; the checks below
            // allow for it being null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            //Update our state
            updateNowPlayingUi();

            //See if the service is already playing our playlist
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // A service that is paused on this playlist gets the blinking time display back,
                // matching what AudioServiceReceiver does on a Paused broadcast.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null)
                        titleBlinker.start();
                }
            }

            // Use our cached playlist if the service has none
            if (playlist != null && audioService != null) {
                // There are three cases. If the service has no tracks, it takes ours without
                // autoplay. If it holds an equal playlist, we adopt its instance so the index and
                // state stay shared with playback. If it holds another playlist, that playlist is
                // left alone until the user starts a track.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // Switch to the service's copy of the same playlist
                    if (playlist.isSameAs(servicePlaylist)) {
                        // After this swap the activity and the adapter both point at the service's
                        // object, so index changes made by the service show up in the list.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Do we have a pending start track?
                if (pendingStartTrack >= 0) {
                    // The requested track starts only if that won't cut into other playback: the
                    // service must be stopped, or paused on a different playlist. In any other
                    // state the request is dropped, but it is still cleared.
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist()))
                        playTrackAt(pendingStartTrack);
                    // Cleared unconditionally so the same request is not replayed on the next
                    // reconnect or by refreshPlaylistAdapter.
                    pendingStartTrack = -1;
                    autoPlayOnLoad = false;
                } else if (autoPlayOnLoad) {
                    //Play the first track
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist()))
                        playTrackAt(0);
                    // Autoplay is one-shot. It is consumed here whether or not playback started,
                    // so a later bind in the same instance does not restart the first track.
                    autoPlayOnLoad = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy or the
        // next connection.
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Set on connection; cacheServiceBound tracks the binding so that onStop unbinds only when a
     * connection exists.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private CacheSession pendingAdapterSource;

    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheServiceBound = true;

            // Each connection sets the shared cache file name first and then passes this
            // activity's own cache file name to mergeCache.
            audioCacheService.setCacheFile("audio_cache.dat");

            audioCacheService.mergeCache("Shoutcastradio_1615202117_a1eff97d3f_cache.dat");
        }

        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            pendingAdapterSource = null;
        }
    };
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
     * and onStop unregisters and nulls it.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Obtained in onCreate so that onStart and onStop can register and unregister the three
     * receivers against it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * These flags decide which entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on groups 1 to 4. The three sound flags start false, so those
     * entries are not offered unless something sets them.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the toolbar.
     */
    private boolean showShareAction = true;
    /**
     * The activity's playlist. It can be replaced by the service's equal instance on bind, or by
     * the PlaylistManager's shared playlist on load or expand, so don't keep an old reference to
     * it.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Null until the options menu is built, and kept only when needRefreshAction is true. The
     * refresh animation helpers check for null before using it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Flipped on every blink tick; each tick applies the previous value to the time view's
     * visibility.
     */
    private boolean titleVisible = false;
    /**
     * Main-thread handler; the async lookup callbacks post their dialog work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Track index from the launching intent's AutoPlayTrack extra, with -1 meaning none. It is
     * consumed by whichever of onServiceConnected and refreshPlaylistAdapter first sees both a
     * playlist and a bound service.
     */
    private int pendingStartTrack = -1;
    private Shoutcastradio_1615202117_a1eff97d3f.CacheSyncTask cacheSyncTask;
    /**
     * Rotation read from the default display in onCreate; it stays -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Default player type, re-read from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * A single reusable toast, so rapid mode toggles replace the visible message instead of
     * queueing several.
     */
    private Toast toast = null;

    private int toolbarColor;
    /**
     * Colors for the control row. They keep these starting values if the toolbar theme attribute
     * cannot be resolved.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    private static boolean firstRun = true;

    /**
     * Shared by all instances; isParentReachable delegates to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Binds to the audio and cache services and registers the three local receivers. onStop undoes
     * each of these steps, so starts and stops must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();

        //Get default player type
        streamMode = PodcastPreferences.getPlayerType(this);

        // Both binds sit behind the same guard. The audio bind carries the START action and player
        // type 3, the type this activity puts on every request it sends.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null, so a repeated onStart without an
        // onStop does not register it twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        //Update our state
        updateNowPlayingUi();
    }

    /**
     * Releases what onStart acquired and saves a playlist that came from the PlaylistManager.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Only a managed (expandable) playlist is saved, and not while a save is already running,
        // so overlapping SAVE requests are not queued.
        if (playlistExpandable) {
            if (!Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.isSaving(this))
                savePlaylist(); // Save here to pick up any change in shuffle/repeat mode
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again. The audioService reference
        // itself stays until a reconnect or onDestroy.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Drop view references
        trackTitleView = null;

        // Nulling the cached views makes setTrackTitle and updateNowPlayingUi look them up again.
        // updateNowPlayingUi also treats a null trackTitleView as its cue to reset the title.
        seekBar = null;

        //Stop the refresh indicator
        stopRefreshAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the list scroll position and playback state on every pause, ahead of any stop or
     * destroy.
     */
    @Override
    public void onPause() {
        super.onPause();

        //Save list state
        saveListState();

        //Clear the retained state flag
        stateRetained = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Runs when the system write-settings screen returns. If access is now granted and a ringtone
     * request is pending, the storage-permission step runs next; otherwise the pending request is
     * dropped. canWrite is checked again instead of relying on resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionTrack);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Write-settings access is a runtime grant only from API 23 (M); older versions always allow
     * it.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * First step of the ringtone flow when settings cannot be written. It remembers the request
     * and explains why access is needed. OK opens the system screen for this package, while
     * Cancel, Back or a touch outside the dialog clears the request.
     */
    private void requestWriteSettingsPermission(final int type, final int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // showPermissionDialog wires this one listener to both buttons, so the which
                    // value is the only thing that tells OK from Cancel.
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, REQUEST_SETTINGS);
                        break;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        });
    }

    /**
     * Second step: the storage permission. If it is already granted, the sound is set at once.
     * Otherwise the request is made with the type (1, 2 or 3) as its request code, which
     * onRequestPermissionsResult maps back to a RingtoneManager type. A rationale dialog comes
     * first when the platform says one should be shown.
     */
    private void setRingtoneWithPermission(int type, int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionType equals type here, because it was stored at
                                // the top of the method.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202117_a1eff97d3f.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Types 1, 2 and 3 map to ringtone, notification and alarm. Any other value sets
            // nothing but still clears the pending request.
            switch (type) {
                case 1:
                    setRingtone(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(track, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Request codes 1 to 3 are the ringtone types used by setRingtoneWithPermission. The track
     * comes from pendingPermissionTrack, so that field must survive until this callback. Other
     * codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Runs after every result, including codes handed to the superclass, so any pending
        // ringtone request ends here whether or not it was granted.
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * The same click listener receives both buttons and must branch on which. The cancel listener
     * covers Back and outside touches, which fire no button click.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this);
        Dialog permissionDialog = alertDialogBuilder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        permissionDialog.show();
    }

    /**
     * Final step once permissions are settled. It checks storage, the playlist and the index, then
     * hands the item, its folder and the RingtoneManager type to SetRingtoneService. Streams are
     * always refused, and the ringtone type needs a device with telephony, while notification and
     * alarm sounds work on any device. Every failure shows a long toast instead.
     */
    private void setRingtone(int track, int type) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(track)) {
                    audioItem = playlist.getItem(track);
                }

                if (audioItem != null) {
                    if (audioItem.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (isPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers must pass only the three types.
     */
    private String getRingtoneTypeName(int type) {
        int nameResId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(nameResId);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Works out the foreground color for the control row and tints its buttons and text. A color
     * of -1 means use the text color of the toolbar theme; if that theme attribute is missing,
     * primaryColor keeps its previous value. The secondary color starts as the primary and is
     * replaced by the theme's accent when the theme resolves.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
                primaryColor = color;
            }
        } else
            primaryColor = color;

        // By default the secondary color is the primary color
        secondaryColor = primaryColor;

        // Calculate secondary color from the toolbar theme
        int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        // The theme is resolved again here because an explicit color skips the branch above, yet
        // still needs the theme's accent for secondaryColor.
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), primaryColor);
        }

        // Apply primary color to the controls
        ImageView imageView = (ImageView) findViewById(R.id.play);
        // Every view is null-checked because the controls come from the ViewStub inflated in
        // onCreate and may not exist.
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A color of -1 means no swatch and leaves the control row background unchanged. The title
     * color is applied in either case, and -1 there makes applyThemeColor fall back to the toolbar
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int titleColor) {
        if (color != -1) {
            toolbarColor = color;

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);

            // Update control row colors
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(titleColor);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615202117_a1eff97d3f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Lower-cases the activity type and appends a suffix, which gives radio_event.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Returns true only when the item was consumed here; otherwise the superclass sees it too. The
     * shuffle entries leave handled false, so they are applied here and then also passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // For this entry the screen never reports a current track; it only shows the
            // no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat entries are consumed only when a playlist exists; without one they
                // pass to the superclass untouched.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            // Stop is sent as a start command that carries the service's own stop action. The item
            // counts as handled even when no service is bound.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            // Refresh saves the scroll position first, then asks the PlaylistManager to rebuild
            // from resources. The new playlist arrives later with the PLAYLIST_EXPANDED broadcast.
            case R.id.refresh:
                saveListState();
                loadPlaylistFromResources();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // Shared text prefers what the service reports while it is active, with the address
            // added for remote items. Otherwise the playlist's current item is formatted by
            // buildNowPlayingText, and if both give nothing, the station name is shared.
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.isActive()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is excluded so it never appears in shared text.
                    // Example: a remote item with now-playing text Foo gives the listening_to text
                    // for Foo, then a space, then the item's uri.
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (audioItem.isRemote()) {
                            if (nowPlayingText.length() > 0)
                                nowPlayingText += " ";
                            nowPlayingText += audioItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        nowPlayingText = buildNowPlayingText(audioItem);
                    }
                }

                String shareText = nowPlayingText;
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getStationName(this, themeColor));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);

                handled = true;
            }
            break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the menu, then trims it. Share is either pinned to the toolbar or removed, and
     * refresh is kept only when needRefreshAction is set. If a refresh began before the menu
     * existed, its animation starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // startRefreshAnimation sets startProgressWhenReady when refreshMenuItem was still
            // null, and this is where that deferred start takes effect.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the two managed dialogs with their layout and listeners only. Their content is
     * filled in onPrepareDialog, which runs before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //Cancel the in-progress AsyncTask if the user presses Back
                        if (trackInfoTask != null) {
                            // Cancelling also clears trackInfoItem, so onSaveInstanceState will
                            // not store it and a recreated activity will not restart the lookup.
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO); //Remove progress dialog
                        }
                    }
                });

                break;

            case DIALOG_DISPLAY_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                final View layout = factory.inflate(R.layout.audio_track_info, null);
                // Kept so that onPrepareDialog and onSaveInstanceState can reach the dialog's
                // views after it is created.
                trackInfoView = layout;

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // showingTrackInfo controls whether onPrepareDialog fills
                                        // the dialog and is saved across recreation, so both ways
                                        // of closing must clear it.
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the info dialog this fills the views from the trackInfo fields. For the progress dialog
     * it starts the lookup that will set those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_DISPLAY_TRACK_INFO:
                // Each section (artist, album, year, the trackInfoShoutcast text and the
                // description) has a heading, a divider line and a text view. All three are shown
                // when the value is non-empty and set to GONE otherwise, so no blank gap is left.
                // The title always shows, falling back to track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textTextView != null) {
                        textTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView infoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoArtist);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoAlbum);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoYear);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoShoutcast);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoDescription);
                            infoTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the newly visible text is
                                // laid out; scrolling right away could clamp to the old, shorter
                                // content height.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_TRACK_INFO:
                // Copied to a final local because the callbacks and cancellation null
                // trackInfoItem while the lookup is running.
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    // Streams fetch server metadata unless the uri is null or equals lastBadHtml;
                    // in those cases empty info is shown at once.
                    if (item.type.isStream()) {
                        // For radio streams we get the stream metadata
                        if (isNewBadHtml(item.uri)) {
                            trackInfoItem = item;

                            StreamInfoTask2.StreamInfoCallback streamInfoCallback = new StreamInfoTask2.StreamInfoCallback() {
                                @Override
                                public void onStreamInfoLoaded(StreamInfo info) {
                                    Shoutcastradio_1615202117_a1eff97d3f.this.onStreamInfoLoaded(item, info);
                                }
                            };

                            StreamInfoTask2 streamInfoTask2 = new StreamInfoTask2(streamInfoCallback);
                            // Stored so the progress dialog's cancel listener and onDestroy can
                            // cancel it.
                            trackInfoTask = streamInfoTask2;
                            streamInfoTask2.execute(new String[]{item.uri});
                        } else {
                            // Shows the dialog with only the item's title and description.
                            onStreamInfoLoaded(item, StreamInfo.empty());
                        }
                    } else {
                        trackInfoItem = item;

                        TrackInfoTask.TrackInfoCallback trackInfoCallback = new TrackInfoTask.TrackInfoCallback() {
                            @Override
                            public void onTrackInfoLoaded(final TrackInfo info) {
                                // Task and item are cleared first to mark the lookup finished, so
                                // a cancel or save that arrives in the meantime finds nothing
                                // pending.
                                trackInfoTask = null;
                                trackInfoItem = null;

                                if (handler != null) {
                                    // The result is posted to the main handler so that dialog and
                                    // field updates run on the UI thread. The progress dialog is
                                    // removed before the info dialog is shown, and a null info
                                    // leaves album, artist and year empty.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(DIALOG_TRACK_INFO); //Remove progress dialog
                                            trackInfoTitle = item.title;
                                            trackInfoAlbum = info != null ? info.getAlbum() : "";
                                            trackInfoArtist = info != null ? info.getArtist() : "";
                                            trackInfoYear = info != null ? info.getYear() : "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_DISPLAY_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };

                        // Tracks bundled as assets are read through an asset file descriptor
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);

                            trackInfoTask = assetInfoTask;

                            try {
                                AssetManager assetManager = getAssets();
                                String trackPath = playlist != null ? playlist.audioFolder : null;
                                String fromUri = item.uri;

                                String trackFile;
                                // Asset path example: audioFolder music with uri a.mp3 opens
                                // music/a.mp3; a null or empty folder opens just a.mp3.
                                if (trackPath == null || "".equals(trackPath))
                                    trackFile = fromUri;
                                else
                                    trackFile = trackPath + "/" + fromUri;

                                // If openFd throws, the catch below still opens the info dialog,
                                // showing only the title and description.
                                assetInfoTask.execute(new AssetFileDescriptor[]{
                                        assetManager.openFd(trackFile)});
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            String infoTitle = item.title;
                                            String infoText = "";
                                            removeDialog(DIALOG_TRACK_INFO); //Remove progress dialog
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoTitle = infoTitle;
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoAlbum = "";
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoArtist = infoText;
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoYear = "";
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoShoutcast = "";
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoDescription = item.description;
                                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoScrollY = 0;
                                            Shoutcastradio_1615202117_a1eff97d3f.this.showingTrackInfo = true;
                                            showDialog(DIALOG_DISPLAY_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Non-asset tracks are looked up by uri with StreamInfoTask, which
                            // reports through the same track-info callback.
                            StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoCallback);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else
                if (handler != null) {
                    // With no item the info dialog still opens, with the no_track title and empty
                    // sections, so the progress dialog never stays on screen.
                    handler.post(new Runnable() {
                        public void run() {
                            String infoTitle = getString(R.string.no_track);
                            String artistText = "";
                            removeDialog(DIALOG_TRACK_INFO); //Remove progress dialog
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoTitle = infoTitle;
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoAlbum = artistText;
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoArtist = artistText;
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoYear = artistText;
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoShoutcast = artistText;
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoDescription = artistText;
                            Shoutcastradio_1615202117_a1eff97d3f.this.trackInfoScrollY = 0;
                            Shoutcastradio_1615202117_a1eff97d3f.this.showingTrackInfo = true;
                            showDialog(DIALOG_DISPLAY_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Cancels any running lookup before the superclass tears down, and stops the blinker so it no
     * longer touches the time view.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
        if (titleBlinker != null) titleBlinker.stop();
    }

    /**
     * The menu item's id is the track position and its group id selects the action, matching how
     * onCreateItemContextMenu adds entries. An id of -1 goes to the superclass. Every group
     * handled here returns true, even when its permission flag blocks the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int which = item.getItemId();

        if (which == -1) {
            return super.onContextItemSelected(item);
        }

        String textToSend;
        Intent sendIntent;

        switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 start the ringtone flow: write-settings first if it is needed,
                // otherwise straight to the storage check. The first argument is the type code
                // that later becomes the permission request code.
                if (ringtoneAllowed) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(1, which);
                    } else {
                        setRingtoneWithPermission(1, which);
                    }
                }
                break;

            case 2:
                if (notificationSoundAllowed) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(2, which);
                    } else {
                        setRingtoneWithPermission(2, which);
                    }
                }
                break;

            case 3:
                if (alarmSoundAllowed) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(3, which);
                    } else {
                        setRingtoneWithPermission(3, which);
                    }
                }
                break;

            case 4:
                if (shareAllowed) {
                    textToSend = "";
                    sendIntent = null;
                    // Shares the tapped item's formatted text, or the station name if that text is
                    // empty. A missing playlist or item shows a toast and sends nothing.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(which);
                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);

                            textToSend = nowPlayingText;
                            if (textToSend.length() == 0) {
                                textToSend = getString(R.string.listening_to, AppInfo.getStationName(this, themeColor));
                            }

                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(which);
                    if (audioItem != null) {
                        // Set before showDialog so that onPrepareDialog for the progress dialog
                        // knows which item to look up.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                }
                break;

            case 11:
                //Download selected item and play it when the download completes
                if (playlist != null) {
                    // Downloads the item and plays it when the download completes. The play intent
                    // carries the index, player type, playlist id and manager prefix. A nested
                    // load intent is added so the saved playlist can be reloaded if the app has
                    // restarted.
                    AudioItem audioItem = playlist.getItem(which);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        // Each pending intent gets a fresh request code from RequestCodes.next.
                        // Otherwise it could match an earlier pending intent that differs only in
                        // extras, and with flags 0 that one would be reused with its old extras.
                        int requestCode = RequestCodes.next();

                        String title = audioItem.title;

                        Intent startPlayIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        startPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", which);
                        startPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            startPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                        }
                        startPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty())
                            startPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);

                        //If the app closes and restarts we need to reload the playlist
                        Intent loadIntent = Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615202117_a1eff97d3f_playlist.json");
                        PendingIntent playlistLoadIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);

                        startPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, startPlayIntent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service is called directly. Otherwise the same request
                            // goes out as a DOWNLOAD intent carrying autoplay and the play intent
                            // as extras.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                //Download selected item from context menu
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(which);
                    // Only downloadable, non-stream items qualify; a stream has no file to fetch.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;

            case 13:
                //Stop current download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(which);

                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;

            case 14:
            // Groups 14 and 15 both play the tapped track directly.
            case 15:
                //Play selected item from context menu
                playTrackAt(which);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                //Pause selected item
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the service is playing this playlist and the
                    // tapped row is its current track; taps on other rows do nothing.
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(which)) {

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                //Stop selected item from context menu
                if (audioService != null && playlist != null) {
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(which)) {

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18:
                //Stop selected item from context menu, then delete the cached item, if any
                if (audioService != null && playlist != null) {
                    // Stops the track if it is the current one, then resets its downloaded size to
                    // zero in the cache. The list is redrawn only if something changed, so with no
                    // bound cache service a non-current row changes nothing.
                    boolean needUpdate = false;

                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(which)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();

                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(which), 0);
                        }
                        needUpdate = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(which), 0);
                        needUpdate = true;
                    }

                    if (needUpdate) {
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                //Delete cached item, if any
                if (playlist != null) {
                    // Deletes the cached copy through the bound service if there is one, otherwise
                    // by sending a DELETE intent.
                    AudioItem audioItem = playlist.getItem(which);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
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
     * Builds the views, restores dialog and title state, decides on autoplay, and starts loading
     * or builds the playlist. The services are bound in onStart, not here. The playlist is either
     * ready at once from resources or arrives later through PlaylistManagerReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615202117_a1eff97d3f_activity_title);

        // The stub is replaced by the radio_controls layout, and passing NO_ID as the inflated id
        // keeps the layout root's own id. A null inflation result hides the stub.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) viewStub.setVisibility(View.GONE);
        }

        // The buttons are looked up after the stub is inflated because they live in the inflated
        // layout.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        //Get the recycler
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // We are a single-column list, so use LayoutManager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppInfo.getTitleResId(this);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            // Read state from Bundle
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restored so a uri recorded as bad before recreation still skips the metadata fetch.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means a lookup was in progress. It counts as track-info
            // activity when the playlist's maximum age is chosen below.
            gettingTrackInfo = trackInfoItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            boolean isDynamicPlaylist = savedInstanceState.getBoolean("PlaylistIsExpandable");
            playlistExpandable = isDynamicPlaylist;

            // Puts back the title text that was saved as StatusText.
            if (statusText != null) setTrackTitle(statusText);
        }

        Intent intent = getIntent();
        boolean returningFromNotification = false;
        if (intent != null) {
            // AutoPlayTrack asks for a given track to start once the playlist and service are
            // ready. fromNotification marks a return from the playback notification and suppresses
            // autoplay.
            pendingStartTrack = intent.getIntExtra("AutoPlayTrack", -1);
            returningFromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Autoplay happens only on a fresh launch; a recreated activity, or one reopened from the
        // notification, leaves playback as it is.
        autoPlayOnLoad = (savedInstanceState == null && !returningFromNotification);

        // Check to see if we need to load the playlist
        if (!Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.isLoading(this)) {
            // When the manager is not already loading, the track-type and file arrays choose the
            // path. An expandable playlist is loaded from the saved JSON file by the manager; any
            // other playlist is built right here.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615202117_a1eff97d3f_track_types, R.array.Shoutcastradio_1615202117_a1eff97d3f_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Accept a saved playlist up to 24 hours old unless track info is being shown
                long maxAgeMillis = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;

                // A maximum age of 0 is passed while track info is shown or pending. The result
                // arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                schedulePlaylistLoad(maxAgeMillis);
            } else {
                //Build the playlist from resources
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // This playlist takes its tracks straight from the four resource arrays, with
                // shuffle from preferences, repeat off, and the class name as its id.
                playlistBuilder.name = "Shoutcastradio_1615202117_a1eff97d3f/radio_playlist_22";
                Playlist.PlaylistBuilder tracksBuilder = playlistBuilder.withResources(this, R.array.Shoutcastradio_1615202117_a1eff97d3f_track_files, R.array.Shoutcastradio_1615202117_a1eff97d3f_track_titles, R.array.Shoutcastradio_1615202117_a1eff97d3f_track_descriptions, R.array.Shoutcastradio_1615202117_a1eff97d3f_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getPlaylistMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.id = getClass().getName();
                playlist = tracksBuilder.build();
                // Creating the adapter also runs the pending-track and autoplay checks, but they
                // fire only if the service is already bound; otherwise onServiceConnected handles
                // them.
                refreshPlaylistAdapter();
            }

        } else if (savedInstanceState == null) {
            // The manager is mid-load and this instance is new, so only the flags are set, and the
            // refresh animation starts if an expansion is running. The playlist arrives by
            // broadcast.
            playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615202117_a1eff97d3f_track_types, R.array.Shoutcastradio_1615202117_a1eff97d3f_track_files);
            if (Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            // Show the refresh animation if the playlist is still being refreshed
            if (Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        //Switch device to music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout bannerAdView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, bannerAdView);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Passing -1 takes the colors from the toolbar theme; onToolbarSwatchReady may apply them
        // again later.
        applyThemeColor(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout bannerAdView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, bannerAdView);
    }

    /**
     * Saves the dialog and title state that onCreate reads back. The keys must match the ones
     * onCreate uses, including LastBad7Html.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Save instance state to bundle
        if (trackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save scrollview position of the track info dialog
        if (showingTrackInfo) {
            // The scroll offset is read from the dialog's view only while the dialog is showing.
            // Otherwise no offset is written, and onCreate falls back to 0.
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Marks that state is being retained across a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        stateRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On return from the stopped state, a managed playlist is refreshed based on the manager's
     * last recorded status. EXPANDED rebuilds from resources, SAVED reloads the saved file if it
     * is under a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();

            // Check for saved or expanded playlist
            PlaylistStatus lastLoadStatus = Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.readStatus(this);
            if (lastLoadStatus == PlaylistStatus.EXPANDED) {
                // Load expanded playlist from local resources
                loadPlaylistFromResources();
            } else if (lastLoadStatus == PlaylistStatus.SAVED) {
                schedulePlaylistLoad(86400000L); // 24 hours
            }
        }
    }

    /**
     * Asks the manager to rebuild the playlist with its EXPAND action. The shared playlist set
     * first carries only the name, source, modes and id. The intent passes the four resource array
     * ids, the JSON file name and a save-after flag, and the reply is PLAYLIST_EXPANDED or ERROR.
     */
    private void loadPlaylistFromResources() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.class);

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.name = "Shoutcastradio_1615202117_a1eff97d3f/radio_playlist_22";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getPlaylistMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.id = getClass().getName();
        Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.setSharedPlaylist(playlistBuilder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202117_a1eff97d3f_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202117_a1eff97d3f_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202117_a1eff97d3f_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202117_a1eff97d3f_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202117_a1eff97d3f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        //Start animating the refresh button
        startRefreshAnimation();
    }

    /**
     * offsetTimeMillis is sent as the maximum age of saved file the manager may accept; this file
     * passes 0 or 86400000.
     */
    private void schedulePlaylistLoad(long offsetTimeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.action.LOAD",
                null, this,
                Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202117_a1eff97d3f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", offsetTimeMillis);
        startService(intent);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
        if (position < 0)
            return;

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the long-press menu. Every item's id is the position, and its group is the action
        // code that onContextItemSelected switches on: 6 info, 1 ringtone, 2 notification, 3
        // alarm, 4 share. An invalid position gets no entries.
        if (playlist != null) {
            // Get the item at this position
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);

                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Only enable ringtone on phones
                if (ringtoneAllowed && isPhoneDevice())
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);

                if (notificationSoundAllowed)
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);

                if (alarmSoundAllowed)
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);

                if (shareAllowed) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the control-row buttons. Play, pause and stop always go to the service. Previous
        // and next go to the service only while it plays this playlist; otherwise they just move
        // the local cursor and redraw the list.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays from the playlist's current index, or from 0 when there is no
                    // playlist.
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                // Pause
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                // Stop
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    // audioService needs no null check here, because isPlayingCurrentPlaylist
                    // returns true only when the service is non-null.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle indicator
                Playlist.ShuffleMode mode = getPlaylistMode();

                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat indicator
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Each tap moves the mode from OFF to ONE_TRACK, then to ALL_TRACKS, then back to
                // OFF.
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    /**
     * A saved preference wins. Without one, the mode comes from the playlist, then the service,
     * then SEQUENTIAL. setShuffleMode stores the value with name(), and valueOf reverses that.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getPlayerPreferences().getString(PREFERENCE_PLAYLIST_MODE, null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Ignores null or empty messages. The single Toast is created on first use and its text is
     * replaced on each call.
     */
    private void showToast(String message) {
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

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be separate
     * objects, then saves it so getPlaylistMode returns it on the next load. commit() writes
     * synchronously.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String optionalMessage) {
        //Set current playlist, if any
        if (playlist != null)
            playlist.shuffleMode = mode;

        //Also set the service's playlist mode
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;

        //Save new shuffle mode
        SharedPreferences sharedPreferences = getPlayerPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (optionalMessage != null && optionalMessage.length() > 0)
            showToast(optionalMessage);
    }

    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Sets repeat on the service and on the local playlist, then saves it under REPEAT_MODE in the
     * shared player preferences.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String optionalMessage) {
        //Set on the service, if any
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        //Save new repeat mode
        SharedPreferences sharedPreferences = getPlayerPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (optionalMessage != null && optionalMessage.length() > 0)
            showToast(optionalMessage);
    }

    /**
     * The time view is looked up once and kept; if the layout has none, the text is dropped.
     */
    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Polls the service position and reschedules itself every 1000 ms while the service plays,
     * using the seek bar as the timer host when present and the time view otherwise. The chain
     * ends at the first run that finds playback stopped. A position of -1 means none and shows
     * 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    //Update position from position reported by service
                    int trackPosition = audioService.getPosition();
                    if (trackPosition != -1) {
                        seekBar.setProgress(trackPosition);
                        setCurrentTimeText(TimeFormatter.format(trackPosition));
                    } else {
                        seekBar.setProgress(trackPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    //Update position from position reported by service
                    int trackPosition = audioService.getPosition();
                    if (trackPosition != -1) {
                        setCurrentTimeText(TimeFormatter.format(trackPosition));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Each blink tick switches the time view between visible and invisible. Pause states start it;
     * Preparing, Playing and Stopped stop it and force the view visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                if (titleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleVisible = !titleVisible;
            }
        }
    });

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the manager's results. LOADED and EXPANDED both install the shared playlist with
     * repeat off and shuffle from preferences. LOADED also saves it and refreshes the now-playing
     * UI, while EXPANDED stops the refresh animation. NOT_LOADED falls back to expanding from
     * resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sourceAction = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(sourceAction)) {
                // If we own the service's playlist update it to our new playlist as soon as the load is complete
                boolean ourPlaylistAssigned = false;
                // Ownership is decided before playlist is replaced: the service either has no
                // playlist or holds one equal to our old one. Checking after the swap would
                // compare against the new playlist.
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    ourPlaylistAssigned =
                            servicePlaylist == null || servicePlaylist.isSameAs(playlist);
                }

                // Read the new playlist from the cache
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // When the service holds an equal playlist, this carries its current index and
                    // playback state onto the new instance before the adapter draws it.
                    syncPlaylistToService(playlist);
                    refreshPlaylistAdapter();
                    savePlaylist();

                    if (ourPlaylistAssigned) {
                        // audioService is non-null here, since ourPlaylistAssigned can only become
                        // true inside the null check above.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlayingUi();

                    //See if the service is already playing our playlist
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null)
                                titleBlinker.start();
                        }
                    }
                }

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(sourceAction)) {
                // No saved playlist met the age limit, so a fresh one is expanded from resources.
                loadPlaylistFromResources();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(sourceAction)) {
                // If we own the service's playlist update it to our new playlist as soon as the load is complete
                boolean ourPlaylistAssigned = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    ourPlaylistAssigned =
                            servicePlaylist == null || servicePlaylist.isSameAs(playlist);
                }

                // Read the new playlist from the cache
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.getSharedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistToService(playlist);
                    refreshPlaylistAdapter();

                    if (ourPlaylistAssigned) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Turn off progress indicator on refresh action button
                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(sourceAction)) {
                // Nothing to do once the playlist is saved
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.broadcast.ERROR".equals(sourceAction)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status is parsed with valueOf, so it must be an exact PlaylistStatus
                    // name. Only ERROR_EXPANDING has an effect: it stops the refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            // Turn off progress indicator on refresh action button
                            stopRefreshAnimation();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sourceAction = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(sourceAction)) {
                // Nothing to do on success
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(sourceAction)) {
                // Errors are not reported
            }
        }
    }

    /**
     * Copies service broadcasts into the control row and the list. Every action is ignored unless
     * the service is playing this activity's playlist, so another screen's playback leaves these
     * views alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String sourceAction = intent.getAction();

            if (!isPlayingCurrentPlaylist())
                return; // Only act on our own playlist

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(sourceAction)) {
                // valueOf requires the STATE extra to be an exact PlaybackState name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE"));

                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                switch (playbackState) {
                    // Preparing resets the position to zero and shows pause. Playing refreshes the
                    // title and time. Paused shows play and blinks the time. Stopped zeroes the
                    // position, shows play and clears the title.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if (titleBlinker != null && currentTimeView != null) {
                            titleBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        updateNowPlayingUi();
                        updatePlayButtons(true);
                        if (titleBlinker != null && currentTimeView != null) {
                            titleBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;

                    case Stopped:
                        // The seek bar may have been dropped in onStop, so the Stopped case looks
                        // it up again.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayButtons(false);
                        if (titleBlinker != null && currentTimeView != null) {
                            titleBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }

                // The list is redrawn after every state change so the row indicators follow
                // playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(sourceAction)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(sourceAction)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes no_track. Non-empty text that arrives after
                // playback has stopped becomes an empty title, unless the title already reads
                // no_track.
                if (statusString == null || statusString.length() == 0) {
                    statusString = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    // Clear the title once playback has stopped
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        statusString = "";
                    }
                }
                setTrackTitle(statusString);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(sourceAction)) {
                // Nothing to do on track change
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(sourceAction)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Pulls the current state from the service; it is called on bind, on start, on load and when
     * playback begins. It does nothing unless the service's playlist is this one, and it restarts
     * the progress chain.
     */
    private void updateNowPlayingUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                // Don't re-set title if it is already set
                if (trackTitleView == null) {
                    // onStop and playTrackAt null trackTitleView, so the next call here sets the
                    // title for the current track.
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int trackPosition = audioService.getPosition();
                if (trackPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(trackPosition));
                } else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removes any pending run of the updater before posting a new one, so repeated
                    // calls don't stack chains.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00"); // Reset track time text to zero
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * True only when both objects exist and the service's playlist isSameAs ours. Callers such as
     * the previous and next buttons rely on it to imply a non-null audioService.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A device counts as a phone unless a TelephonyManager exists and reports PHONE_TYPE_NONE, so
     * a missing manager is treated as a phone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * needRefreshAction keeps the refresh menu item and is set for managed playlists. Both flags
     * are saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    /**
     * Storage mounted read-only reports MEDIA_MOUNTED_READ_ONLY, so it fails this check.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view if the menu exists. Otherwise it records the request
     * in startProgressWhenReady for onCreateOptionsMenu to act on.
     */
    private void startRefreshAnimation() {
        boolean needRefresh = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            needRefresh = false;
        }
        startProgressWhenReady = needRefresh;
    }

    /**
     * Collapses the action view if there is one and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Gives the service a new playlist instance while keeping the playback position. If the
     * service holds another instance of the same playlist, its current index is reused. If that
     * index no longer points at the playing item, the item is found in the new list by identity
     * and then by uri. A different playlist in the service ends the sync with nothing changed.
     */
    private void syncPlaylistToService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist))
                        return;

                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service's index is 4 but it is playing item X. If the new list
                    // has X at 6, the new current index becomes 6; if X is not found, the index
                    // stays as it was, because -1 fails isValidIndex.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        // Set currentIndex to currently playing item, if any
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            currentIndex = playlist.indexOf(playingItem);
                            if (currentIndex == -1)
                                currentIndex = playlist.indexOfUri(playingItem.uri); // Fall back to the uri
                        } else
                            currentIndex = -1;
                    }

                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }

                // Always sync the playback state
                playlist.state = audioService.getState();
            }

            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Records the text in statusText, which onSaveInstanceState keeps and the Stopped and
     * now-playing handlers compare against no_track, then shows it if the view exists.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void updatePlayButtons(boolean isActive) {
        // ANDing with isPlayingCurrentPlaylist means only playback of this playlist shows pause;
        // otherwise play is visible. One of the two buttons is always shown and the other hidden.
        isActive &= isPlayingCurrentPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isActive)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isActive)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    AudioItem trackInfoItem;
    private boolean autoPlayOnLoad;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with each stream uri by isNewBadHtml, and saved and restored with the instance
     * state.
     */
    volatile String lastBadHtml;

    /**
     * Content of the info dialog, set by the lookup callbacks and saved across recreation so that
     * a showing dialog can be filled again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private String statusText;
    private boolean stateRetained;

    private View trackInfoView;

    /**
     * True for a non-null uri that differs from lastBadHtml; null always gives false.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Takes the activity as a parameter because CacheSyncTask calls it with its owner. It returns
     * false without a bound cache service or a file name; otherwise it checks whether the path the
     * cache service gives for that name exists.
     */
    private static boolean isCachedFilePresent(Shoutcastradio_1615202117_a1eff97d3f activity, String fileName) {
        return activity.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(activity.audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Accessors that StreamInfoResultListener, TrackInfoCallback and ShowEmptyTrackInfoRunnable
    // call.
    static void showStreamInfo(Shoutcastradio_1615202117_a1eff97d3f activity, AudioItem item, StreamInfo info) {
        activity.onStreamInfoLoaded(item, info);
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615202117_a1eff97d3f activity) {
        activity.trackInfoScrollY = 0;
    }

    static void clearInfoTask(Shoutcastradio_1615202117_a1eff97d3f activity) {
        activity.trackInfoTask = null;
    }

    static void clearPendingItem(Shoutcastradio_1615202117_a1eff97d3f activity) {
        activity.trackInfoItem = null;
    }

    /**
     * Turns stream metadata into the info dialog. A null or empty result shows only the item
     * title. Otherwise the song title is added after a blank line, and the status, listener
     * counts, peak, maximum and bitrate fill the trackInfoShoutcast section, one per line.
     */
    private void onStreamInfoLoaded(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_TRACK_INFO); //Remove progress dialog

                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String newLineChar = System.getProperty("line.separator");

                        String infoTitle = item.title;
                        // Example: title Morning with song title Tune gives Morning, an empty
                        // line, then Tune, joined with the platform line separator.
                        if (info.getSongTitle().length() > 0)
                            infoTitle += newLineChar + newLineChar + info.getSongTitle();

                        trackInfoTitle = infoTitle;
                        trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLineChar +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLineChar +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + newLineChar +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + newLineChar +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // Reset scroll position before showing the dialog
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_DISPLAY_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Formats an item for sharing: the title, followed by the non-empty ones of album, artist and
     * year in parentheses, in that order. Remote items add the uri after a space, and an item
     * without a title uses the uri alone. The result always goes through the listening_to format
     * string.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String displayText = "";

        String title, artist, album, year;
        title = artist = album = year = "";
        boolean haveArtist = false, haveAlbum = false, haveYear = false;
        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                title = audioItem.title;

                album = audioItem.album;
                artist = audioItem.artist;
                year = audioItem.year;

                haveAlbum = album != null && album.length() > 0;
                haveArtist = artist != null && artist.length() > 0;
                haveYear = year != null && year.length() > 0;

                // Example: album Blue, no artist and year 1999 gives Title (Blue, 1999). Only
                // artist Ann gives Title (Ann). With none of the three, Title is left as it is.
                if (haveAlbum || haveArtist || haveYear) {
                    String trackInfo = " (";
                    if (haveAlbum) {
                        trackInfo += album;
                        if (haveArtist) {
                            trackInfo += ", " + artist;
                        }
                        if (haveYear) {
                            trackInfo += ", " + year;
                        }
                    } else {
                        if (haveArtist) {
                            trackInfo += artist;
                            if (haveYear) {
                                trackInfo += ", " + year;
                            }
                        } else {
                            if (haveYear) {
                                trackInfo += year;
                            }
                        }
                    }
                    trackInfo += ")";
                    title += trackInfo;
                }
                if (audioItem.isRemote()) {
                    displayText = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                } else {
                    displayText = title;
                }
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                displayText = audioItem.uri;
            }
        }

        String nowPlayingText = getString(R.string.listening_to, displayText);
        return nowPlayingText;
    }

    /**
     * Publishes the playlist through the manager's static shared slot before the SAVE request, the
     * same hand-off that loadPlaylistFromResources uses; the reply is PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.action.SAVE",
                null, this,
                Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202117_a1eff97d3f_playlist.json");

        Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.setSharedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Moves the playlist to index and asks the service to play from there. The item is taken from
     * the adapter, so nothing is sent for an invalid index or before the adapter exists. The index
     * is still set on the playlist when playback cannot start.
     */
    private void playTrackAt(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        AudioItem item = adapter != null ? ((PlaylistAdapter) adapter).getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist); // Make our playlist the current playlist
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                startService(intent);

                // Nulling the title view makes updateNowPlayingUi, whether called here or after
                // the bind, reset the title for the new track.
                trackTitleView = null;
                // If the connection is not up yet, binding with the same play intent makes
                // onServiceConnected run and refresh the UI.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use and otherwise points it at the current playlist, then
     * restores the saved scroll position and runs any pending start or autoplay if the service is
     * bound. Without a service, both requests wait for onServiceConnected.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) // Called before onCreate
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615202117_a1eff97d3f); // use custom radio row layout
            recyclerView.setAdapter(playlistAdapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        AudioService as = audioService; // Make local copy

        restoreListPosition();

        if (playlist != null && as != null) {
            if (pendingStartTrack >= 0) { //Asked to start a specific track?
                boolean isCurrentPlaylist = playlist.isSameAs(as.getPlaylist());
                // Same rule as in onServiceConnected: play only if the service is stopped, or
                // paused on another playlist.
                if (as.isStopped() || (as.isPaused() && !isCurrentPlaylist))
                    playTrackAt(pendingStartTrack);
                pendingStartTrack = -1;     // Any queued start has been processed
            } else if (autoPlayOnLoad) {
                //Play the first track
                boolean isCurrentPlaylist = playlist.isSameAs(as.getPlaylist());
                if (as.isStopped() || (as.isPaused() && !isCurrentPlaylist))
                    playTrackAt(0);
            }
            autoPlayOnLoad = false;
        }
    }

    /*** Default scroll position manager ***/

    private static final String SETTINGS_PLAYLIST_POSITION = "listIndex";
    /**
     * listIndex, playerState and currentTrack live in this activity's private getPreferences file.
     * The two mode keys go in the shared player preferences from getPlayerPreferences.
     */
    private static final String PREFERENCE_PLAYER_STATE = "playerState";
    private static final String PREFERENCE_CURRENT_TRACK = "currentTrack";
    private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Scrolls to the first fully visible position saved by saveListState, or to 0 if none was
     * saved.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        if (settings != null) {
            int index = settings.getInt(SETTINGS_PLAYLIST_POSITION, 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Saves the first fully visible row, storing -1 (none) as 0, along with the playlist's state
     * name and current index. Nothing is written before the layout manager exists.
     */
    private void saveListState() {
        int index = 0;

        if (layoutManager != null) {
            index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1)
                index = 0;

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                if (editor != null) {
                    editor.putInt(SETTINGS_PLAYLIST_POSITION, index);

                    // Store playlist state
                    if (playlist != null) {
                        editor.putString(PREFERENCE_PLAYER_STATE, playlist.state.name());
                        editor.putInt(PREFERENCE_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * showingTrackInfo is true from when the info dialog is filled until it closes; it gates
     * onPrepareDialog and forces a maximum age of 0 when loading. playlistExpandable marks a
     * playlist managed by the PlaylistManager.
     */
    boolean showingTrackInfo;
    private boolean playlistExpandable;

    /**
     * A background pass that reconciles the cache service's records with the playlist and the
     * files on disk, then redraws the list if any record changed. It holds the owning activity
     * directly and reads its fields from the worker thread.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        private Shoutcastradio_1615202117_a1eff97d3f owner;

        CacheSyncTask(Shoutcastradio_1615202117_a1eff97d3f owner) {
            this.owner = owner;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean isDirty = false;

            // Needs both a playlist and a bound cache service; the loops stop early once the task
            // is cancelled.
            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean useLimitedCache = CacheSettings.isCacheEnabled();
                boolean downloadAllTracks = CacheSettings.isAutoDownloadEnabled();

                AudioService playerService = owner.audioService;
                if (playerService != null) {
                    // playOnResume is true when the service is playing this playlist. Then the
                    // playing item comes from the service; otherwise an empty item is used, which
                    // matches no row.
                    boolean playOnResume = owner.playlist.isSameAs(playerService.getPlaylist());
                    AudioItem itemPlaying = playOnResume ? playerService.getCurrentItem() : AudioItem.empty();

                    int numItems = owner.playlist.size();
                    for (int index = 0; index < numItems && !isCancelled(); ++index) {
                        AudioItem audioItem = owner.playlist.getItem(index);

                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isPlayingItem = audioItem.isSameItem(itemPlaying);

                            if (owner.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);

                                // A record marked cached is demoted when limited caching is off or
                                // its file is gone. An uncached record in the DOWNLOADED state is
                                // promoted when the file exists under limited caching, and reset
                                // to NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!useLimitedCache || !isCachedFilePresent(owner, cacheItem.fileName)) {
                                        owner.audioCacheService.setDownloaded(uri, false);
                                        isDirty = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (useLimitedCache && isCachedFilePresent(owner, cacheItem.fileName)) {
                                            owner.audioCacheService.setDownloaded(uri, true);
                                        } else {
                                            owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        isDirty = true;
                                    }
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued items that are downloadable and
                                // not streams are requested. Otherwise, rows left in PLAYING or
                                // STREAMING are set to STOPPED unless they are the service's
                                // current item.
                                if (downloadAllTracks && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable()) {
                                        if (!audioItem.type.isStream()) {
                                            owner.audioCacheService.downloadIfMissing(audioItem.uri);
                                        }
                                    }
                                } else {
                                    if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                        if (!playOnResume || !isPlayingItem) {
                                            owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                            isDirty = true;
                                        }
                                    }
                                }
                            }

                            // The current item's record is set to STREAMING, PLAYING or PAUSED to
                            // match the service; a stopped service leaves it unchanged.
                            if (playOnResume && isPlayingItem) {
                                // Sync the playback state to the cache
                                if (playerService.isPlaying()) {
                                    if (playerService.isStreaming()) {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    isDirty = true;
                                } else if (playerService.isPaused()) {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    isDirty = true;
                                }
                            }
                        }
                    }
                } else {
                    // Just sync cache contents
                    int numItems = owner.playlist.size();
                    // With no service, only the cached and downloaded flags are reconciled, using
                    // the same rules as above.
                    for (int i = 0; i < numItems && !isCancelled(); ++i) {
                        AudioItem audioItem = owner.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;

                        if (owner.audioCacheService.contains(uri)) {
                            CacheItem item = owner.audioCacheService.getItem(uri);

                            if (item.cached) {
                                if (useLimitedCache && isCachedFilePresent(owner, item.fileName))
                                    continue;

                                owner.audioCacheService.setDownloaded(uri, false);
                            } else {
                                if (item.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;

                                if (useLimitedCache && isCachedFilePresent(owner, item.fileName))
                                    owner.audioCacheService.setDownloaded(uri, true);
                                else
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }

                            isDirty = true;
                        }
                    }
                }
            } else {
                if (owner.playlist != null) {
                    AudioCacheService cacheService = owner.audioCacheService;
                }
            }

            return isDirty;
        }

        @Override
        protected void onPostExecute(Boolean needRefresh) {
            // Redraws only when the pass changed something and the task was not cancelled.
            if (!isCancelled() && needRefresh) {
                if (owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
