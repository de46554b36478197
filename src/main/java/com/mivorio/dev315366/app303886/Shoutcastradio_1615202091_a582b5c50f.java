/*
 * Shows a radio station list built from string-array resources and drives a bound AudioService,
 * mirroring its state in play, pause and stop controls, a seek bar and an elapsed-time label. The
 * playlist is either built directly from the resource arrays in onCreate or loaded and expanded by
 * the PlaylistManager service, whose broadcasts reach PlaylistManagerReceiver, which swaps the
 * list, syncs it with the service and redraws. Setting a track as a sound chains a write-settings
 * request, then a storage permission request, through pendingRequestCode and pendingRingtoneType.
 * Track info goes through two managed dialogs: preparing the loading dialog starts a background
 * task whose callback fills the trackInfo fields and shows the info dialog. Services and local
 * receivers are attached in onStart and released in onStop.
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
 * SHOUTcast Internet Radio.
 */

public class Shoutcastradio_1615202091_a582b5c50f extends MivorioActivity
        implements View.OnClickListener
        , PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean firstRun = true;
    /**
     * Static and shared by every instance; isParentReachable delegates to it.
     */
    private static ParentChecker parentChecker =
            new ParentChecker();

    /**
     * Managed dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog
     * and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_INFO = 3;

    private int toolbarColor;
    int stationId = -1;
    /**
     * Pending ringtone request; -1 means none. Codes 1, 2 and 3 stand for ringtone, notification
     * and alarm in requestStoragePermissionThenSet and onRequestPermissionsResult, and the same
     * code is used as the permission request code.
     */
    private int pendingRequestCode = -1;
    /**
     * Holds the playlist position the pending request applies to, not a RingtoneManager type; it
     * is passed as the listIndex argument of setAsSound. Both pending fields are reset to -1
     * whenever a request ends, is declined or is cancelled.
     */
    private int pendingRingtoneType = -1;
    /**
     * Item whose info is being fetched; non-null from the context-menu choice until
     * onTrackInfoReady or cancellation clears it, and saved as "GettingTrackInfo" across
     * recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * Compared with a stream item's path in differsFromLastBadHtml: a matching path skips the
     * network fetch and shows empty stream info. Saved and restored under its own bundle key.
     */
    volatile String lastBadHtml;
    /**
     * The trackInfo strings are the text of DIALOG_TRACK_INFO, filled by onTrackInfoReady, read by
     * onPrepareDialog and kept in the instance state so the dialog can be redrawn after
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * View inflated by onCreateDialog for the info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's scroll view; reset to 0 for new info and
     * restored after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Running info task, kept so the loading dialog's cancel listener and onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * True when the resource arrays call for a PlaylistManager-built list; it decides whether
     * onStop saves the list, whether onRestart reloads it and, through needsRefresh, whether the
     * refresh menu item exists.
     */
    private boolean playlistExpandable;
    /**
     * Set only for a fresh launch that did not come from a notification; the first of
     * refreshPlaylistView or onServiceConnected to see it with both a playlist and a service
     * starts track 0 and clears it.
     */
    private boolean autoPlayPending;
    private Toast toast = null;
    private int primaryColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It takes
     * precedence over autoPlayPending and is reset to -1 once it has been considered.
     */
    private int autoPlayTrack = -1;
    /**
     * serviceBound becomes true in onServiceConnected; bindPending is set as soon as a bind is
     * requested, so onStart does not bind a second time while the first connection is still on its
     * way.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean cacheServiceBound;

    /**
     * Set while the activity retains a non-configuration instance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * Last text given to setTrackTitle, saved so the title survives recreation.
     */
    private String statusText;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists.
     */
    private boolean needsRefresh;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was wanted before the menu item existed;
     * onCreateOptionsMenu replays it and the instance state keeps it.
     */
    private boolean refreshSpinning;
    /**
     * Feature switches consulted when the context menu is built and again when an entry is chosen;
     * with their initial values only sharing is offered among the sound and share entries.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * True while the info dialog is on screen; cleared by its OK button or by cancelling it.
     */
    boolean showingTrackInfo;

    /**
     * The activity's list; after onServiceConnected it may be the very instance the service holds,
     * so changes to it then affect playback state.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSession cacheController;
    private CacheSyncTask cacheTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Current phase of the elapsed-time blink; flipped on each blink tick.
     */
    private boolean blinkVisible = false;
    private final Handler handler = new Handler();

    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Checks WRITE_EXTERNAL_STORAGE first: when granted it maps requestCode 1, 2 or 3 to
     * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM and calls setAsSound at once, for example (2,
     * 5) sets item 5 as the notification sound. When missing, it either shows a rationale dialog
     * whose OK button asks for the permission or asks straight away, and the answer lands in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermissionThenSet(int requestCode, int listIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = listIndex;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int ok = ContextCompat.checkSelfPermission(this, permission);
        if (ok != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String message = getString(R.string.file_save_permission_request);
                // The OK button re-reads pendingRequestCode rather than the argument; Cancel and
                // any other button clear the pending request so a later permission result cannot
                // act on it.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202091_a582b5c50f.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // fall through
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                };
                showDialog(message, clickListener, cancelListener);
            } else {
                // The ringtone request code doubles as the permission request code, which is how
                // onRequestPermissionsResult knows which sound type to set.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            // Leaves the pending fields set, because the permission callback needs
            // pendingRingtoneType to know which item to use.
            return;
        }
        // A code outside 1 to 3 sets nothing, but the pending fields are still cleared below.
        switch (requestCode) {
            case 1:
                setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist; maxAge goes through
     * unchanged as the MAX_AGE_MILLISECS extra, for example 86400000 for one day. The result comes
     * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202091_a582b5c50f_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Builds the info dialog's text from the item and optional stream info. infoTask and
     * pendingInfoItem are cleared first, so the loading dialog's cancel listener and
     * onSaveInstanceState no longer see a running fetch. The work is posted to the main-thread
     * handler, where the loading dialog is removed and the info dialog shown. Artist, album and
     * year stay empty here, so onPrepareDialog hides those rows.
     */
    void onTrackInfoReady(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING_INFO);
                    String album = "";
                    String artist = "";
                    String year = "";
                    String title;
                    String shoutcast = "";
                    String description = item.description;
                    // A null info, as from the file-size tasks, or StreamInfo.empty(), as for a
                    // skipped stream, leaves only the item title.
                    if (info != null && info != StreamInfo.empty()) {
                        String cr = System.getProperty("line.separator");
                        // With a non-empty station description the title becomes the item title, a
                        // blank line and the description, for example "Jazz", "", "Smooth jazz all
                        // day" on three lines.
                        if (info.getDescription().length() > 0) {
                            title = item.title +
                                    cr +
                                    cr +
                                    info.getDescription();
                        } else {
                            title = item.title;
                        }
                        // Stream statistics, one per line: the online or offline label, current
                        // listeners against the listener limit, peak listeners, max listeners and
                        // bitrate, each through its formatted string resource.
                        shoutcast = (info.online != 0 ?
                                getString(R.string.metadata_status_online) :
                                getString(R.string.metadata_status_offline)
                        ) +
                                cr +
                                getString(R.string.metadata_current_listeners,
                                        info.currentListeners,
                                        info.listenerLimit) +
                                cr +
                                getString(R.string.metadata_peak_listeners,
                                        info.peakListeners) +
                                cr +
                                getString(R.string.metadata_max_listeners,
                                        info.maxListeners) +
                                cr +
                                getString(R.string.metadata_bitrate,
                                        info.bitrate);
                    } else {
                        title = item.title;
                    }
                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoDescription = description;
                    // New info starts scrolled to the top; only a restored dialog uses a saved
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBadHtml(item.path);
                }
            };
            handler.post(r);
        }
    }

    /**
     * False for a null URL, so a stream item without a path goes straight to empty info instead of
     * a fetch.
     */
    private boolean differsFromLastBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Applies the shuffle mode to the activity's list and to the service's list, which may be the
     * same object, and stores its enum name under PLAYLIST_MODE, which getPlaybackMode reads
     * first. The toast appears only for a non-empty message; the options menu passes null.
     */
    private void setPlaybackMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist audioServicePlaylist = audioService != null ?
                audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Same pattern as setPlaybackMode for repeat: the service is told through setRepeatMode and
     * the name is stored under REPEAT_MODE. Lists arriving from PlaylistManager are reset to
     * RepeatMode.OFF by PlaylistManagerReceiver.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument; back or
     * an outside touch goes to the cancel listener instead.
     */
    private void showDialog(String message,
                            DialogInterface.OnClickListener clickListener,
                            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * The argument means "playing": it is forced to false unless this activity's list is the
     * service's. True shows pause and hides play; false does the reverse. Buttons are looked up
     * lazily because the controls come from a ViewStub.
     */
    private void updatePlayPauseButtons(boolean visible) {
        visible = visible && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)
                    findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)
                    findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opaque white 0xFFFFFFFF is treated as "no swatch colour": the text colour of the themed
     * toolbar context is used instead, and if the theme attribute cannot be resolved primaryColor
     * keeps its previous value. The accent colour is derived from the toolbar theme when
     * available, otherwise it equals primaryColor. The result tints the play, pause and stop icons
     * and colours the title and time labels.
     */
    private void applyThemeColor(int swatchColor) {
        if (swatchColor == 0xFFFFFFFF) {
            int attr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (attr != 0) {
                swatchColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, attr));
                primaryColor = swatchColor;
            }
        } else {
            primaryColor = swatchColor;
        }
        accentColor = primaryColor;
        int attr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (attr != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, attr), primaryColor);
        }
        ImageView imageView = (ImageView)
                findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)
                findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)
                findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView)
                findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView)
                findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * First step of the sound chain when the app cannot yet change system settings. OK opens the
     * system write-settings screen for this package with request code 50; onActivityResult then
     * checks again and goes on to requestStoragePermissionThenSet with the stored code and index.
     */
    private void requestWriteSettingsThenSet(int requestCode, int listIndex) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = listIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // fall through
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };
        showDialog(message, clickListener, cancelListener);
    }

    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState still keeps the
     * title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)
                    findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * One Toast is reused, so quick repeated toggles replace the visible text instead of queueing
     * several toasts; empty or null messages are ignored.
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

    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)
                    findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Marks the position as current in the activity's list, checks through the adapter that an
     * item exists there, hands the list to the service and starts its play action with
     * TRACK_INDEX. Nothing happens while audioService is null. When not yet bound it binds and
     * leaves the UI update to onServiceConnected; otherwise it updates at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes updatePlaybackUi look it up again and set
                // the now-playing text, since it sets the title only when this field is null.
                trackTitleView = null;
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
     * and every call in this class passes one of the three types handled.
     */
    private String getRingtoneTypeLabel(int type) {
        int labelId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(labelId);
    }

    /**
     * Checks in order: external storage mounted, playlist present, index valid, item not a live
     * stream and, for ringtones, a phone radio present. Each failure shows its own long toast;
     * otherwise SetRingtoneService gets the item, the playlist's audio folder and the type. A
     * stale index such as -1 ends in the "could not get selected item" toast.
     */
    private void setAsSound(int listIndex, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(listIndex) ?
                        playlist.getItem(listIndex)
                        : null;
                if (item != null) {
                    if (item.type.isStream()) {
                        String ringtoneString = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType));
                        Toast.makeText(this, ringtoneString, Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasPhoneService()
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            String ringtoneString = getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType));
            Toast.makeText(this, ringtoneString, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Registers a new Playlist built without the resource arrays as PlaylistManager's current
     * list, then asks the manager to expand the list from the four track arrays and save it to the
     * JSON file afterwards. The spinner starts here; the PLAYLIST_EXPANDED broadcast or an
     * ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.key = "Shoutcastradio_1615202091_a582b5c50f/radio_playlist_21";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.playlistId = getClass().getName();
        Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615202091_a582b5c50f_track_files);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615202091_a582b5c50f_track_titles);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615202091_a582b5c50f_track_descriptions);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615202091_a582b5c50f_track_types);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202091_a582b5c50f_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        showRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and swaps its playlist afterwards, then restores the saved
     * scroll position. With both a playlist and a service it runs any pending auto-play:
     * autoPlayTrack wins over autoPlayPending, and playback starts only when the service is
     * stopped or paused on another list, so a station already playing here is not restarted.
     * Without a service the flags stay set for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615202091_a582b5c50f));
        } else {
            PlaylistAdapter populator = (PlaylistAdapter) recyclerView.getAdapter();
            if (populator != null) {
                populator.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist == null || audioService == null) {
            return;
        }
        // Example: launched with AutoPlayTrack 2 while the service is stopped, track 2 plays and
        // autoPlayTrack returns to -1.
        if (autoPlayTrack >= 0) {
            boolean playlistsMatch =
                    playlist.isSameAs(
                            audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playlistsMatch)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else {
            if (!autoPlayPending) {
                // Nothing is pending, so the flags are left as they are.
                return;
            }
            boolean playlistsMatch =
                    playlist.isSameAs(
                            audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playlistsMatch)) {
                playTrack(0);
            }
        }
        autoPlayPending = false;
    }

    /**
     * Connection to AudioService: takes the service from the binder, marks it bound, refreshes the
     * controls and resumes the blink if this list is paused.
     */
    private final ServiceConnection playbackConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    ServiceBinder binder = (ServiceBinder) service;
                    audioService = (AudioService) binder.service.get();
                    serviceBound = true;
                    updatePlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    if (playlist != null && audioService != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        // When the service already holds a list for this station, the activity
                        // adopts the service's instance so both share the current index and
                        // playback state.
                        if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                            if (playlist.isSameAs(audioServicePlaylist)) {
                                playlist = audioServicePlaylist;
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                PlaylistAdapter populator = (PlaylistAdapter) recyclerView.getAdapter();
                                if (populator != null) {
                                    populator.setPlaylist(audioServicePlaylist);
                                }
                            }
                        } else {
                            // The service has no list or an empty one, so it receives the
                            // activity's.
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                        }
                        // Clears the auto-play flags after use, so a later reconnect (for example
                        // after onStart rebinds) does not restart playback.
                        // As in refreshPlaylistView, auto-play starts only when the service is
                        // stopped, or paused on another list.
                        boolean canAutoPlay = audioService.isStopped()
                                || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                        if (autoPlayTrack >= 0) {
                            if (canAutoPlay) {
                                playTrack(autoPlayTrack);
                            }
                            autoPlayTrack = -1;
                            autoPlayPending = false;
                        } else if (autoPlayPending) {
                            if (canAutoPlay) {
                                playTrack(0);
                            }
                            autoPlayPending = false;
                        }
                    }
                }

                // Only the bound flag is cleared here.
                @Override
                public void onServiceDisconnected(ComponentName className) {
                    serviceBound = false;
                }
            };

    /**
     * Connection to AudioCacheService: sets the shared cache file, then merges this activity's own
     * cache file into it, in that order.
     */
    private final ServiceConnection cacheConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    ServiceBinder binder = (ServiceBinder) service;
                    audioCacheService = (AudioCacheService) binder.service.get();
                    cacheServiceBound = true;
                    audioCacheService.setCacheFile("audio_cache.dat");
                    audioCacheService.mergeCache("Shoutcastradio_1615202091_a582b5c50f_cache.dat");
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // cacheController is dropped along with the binding.
                    cacheServiceBound = false;
                    cacheController = null;
                }
            };

    /**
     * Each tick toggles the elapsed-time label between visible and invisible; the tick rate is set
     * inside BlinkTimer.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = View.INVISIBLE;
                if (blinkVisible) {
                    visibility = View.VISIBLE;
                }
                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reads the service position each run; -1 means no position and shows "0:00". While the
     * service is playing it reposts itself after 1000 ms on the seek bar, or on the time label
     * when there is no seek bar, so the loop ends by itself once playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setTimeText(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(time);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(
                                progressUpdater,
                                1000);
                    }
                } else {
                    int time = audioService.getPosition();
                    if (time != -1) {
                        setTimeText(TimeFormatter.format(time));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(
                                progressUpdater,
                                1000);
                    }
                }
            }
        }
    };

    // Makes the elapsed time steady and visible again.
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            // Forced visible because stopping may land in the invisible phase of the blink.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Blinks the elapsed time while playback is paused.
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * The seek bar is looked up again here because onStop clears the reference.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * False while the cache service is unbound or the name is empty; otherwise checks for a file
     * at the path the cache service reports for the name.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Carries the current track over from the service's playlist and hands the playlist to the service.
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // Must run before the comparisons below.
                Playlist.ensureInitialized();
                // When the service's list is the very object the activity held, no index needs
                // carrying. When it is a different list for another station, the method returns
                // without handing anything over, so the service keeps that list.
                if (!audioServicePlaylist.isSameInstance(playlist)) {
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = audioServicePlaylist.getCurrentIndex();
                    // The service's stored index is trusted only if it still points at the item
                    // actually playing; otherwise the item is looked up in the new list, first as
                    // an item and then by its path. Example: the service plays an item at old
                    // index 3 that the new list holds at 5, so index becomes 5.
                    if (index == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.path);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 leaves the new list's own current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the list rows can show it.
                newPlaylist.playbackState = audioService.getState();
            }
            // Reached also when the service held no list at all.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * True whenever both exist and the lists match through isSameAs, whether or not audio is
     * actually playing at that moment.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null)
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Named preferences file for PLAYLIST_MODE and REPEAT_MODE, separate from the activity-private
     * preferences that hold the list position.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * A stored mode name wins, and Enum.valueOf throws IllegalArgumentException if the stored text
     * is not a ShuffleMode name. Without one, the mode comes from the activity's list, then the
     * service, then SEQUENTIAL. setPlaybackMode stores on every change, so after the first toggle
     * the stored value decides.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getAppPreferences();
        String savedMode = preferences != null ?
                preferences.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
        }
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
     * Before API 23 there is no runtime check and the method returns true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * False only when a TelephonyManager reports PHONE_TYPE_NONE; without a TelephonyManager the
     * device is assumed to have phone service. Used both to offer the ringtone entry and to refuse
     * ringtones.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasService = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasService;
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only or absent storage counts as unmounted.
     */
    private static boolean isStorageMounted() {
        String mountStatus = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(mountStatus);
    }

    /**
     * Scrolls to the first fully visible row recorded by saveListState, or to 0 when none is
     * stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex",
                    0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Records the first fully visible row, mapping -1 (no row fully visible) to 0, plus the
     * playlist's state name and current index. Nothing is written without a layout manager.
     */
    private void saveListState() {
        int index = 0;
        if (layoutManager != null) {
            index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex",
                            index);
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playbackState.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

  /**
   * With the refresh item present it expands the item's action view and clears refreshSpinning;
   * before the menu exists it only sets refreshSpinning, which onCreateOptionsMenu and the
   * instance state carry forward.
   */
  private void showRefreshAnimation() {
      boolean restarting = true;
      if (refreshMenuItem != null) {
          MenuItemCompat.expandActionView(
                  refreshMenuItem);
          restarting = false;
      }
      refreshSpinning = restarting;
  }

  /**
   * Clears refreshSpinning even when there is no menu item, so a stale spinner is not replayed.
   */
  private void hideRefreshAnimation() {
      if (refreshMenuItem != null) {
          MenuItemCompat.collapseActionView(
                  refreshMenuItem);
      }
      refreshSpinning = false;
  }

    /**
     * Acts only when this activity's list is the service's. For an active service it shows the
     * now-playing text (when the title view needs a fresh lookup) and the position, then restarts
     * the one-second progress loop; the earlier callbacks are removed first so repeated calls do
     * not stack several loops. Buttons follow isPlaying.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isCurrentPlaylistPlaying()) {
            if (audioService.isActive()) {
                int time;
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                time = audioService.getPosition();
                if (time != -1) {
                    setTimeText(TimeFormatter.format(time));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(
                                progressUpdater,
                                1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager's current playlist is set before the service starts so the save action finds the
     * list; the manager answers with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202091_a582b5c50f_playlist.json");
        Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Negative positions such as -1 are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry uses its group id as the action and its item id as the list position;
     * onContextItemSelected decodes both. Group 6 is track info and appears only for a real item;
     * groups 1 to 4 are gated by the feature fields, ringtone also by hasPhoneService.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6,
                        position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1,
                        position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3,
                        position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4,
                        position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Code 50 is the write-settings screen opened by requestWriteSettingsThenSet. If writing is
     * now allowed and a request is pending, the chain moves to the storage step; otherwise the
     * request is dropped. super still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                        requestStoragePermissionThenSet(pendingRequestCode, pendingRingtoneType);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRingtoneType = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pause and stop just send the service's actions; play hands over the list and plays its
     * current index. Next and previous go to the service when this list is the one playing, and
     * otherwise only move the local current index and redraw the rows. Taps arriving before the
     * service connects are ignored for play, pause and stop.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.pause: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }

            case R.id.play: {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // With no playlist, null was handed to the service just above and index 0 is
                    // requested.
                    int position = playlist != null ?
                            playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            }

            case R.id.next: {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getSkipAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            }

            case R.id.prev: {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }

            // Toggles from the stored mode: SEQUENTIAL becomes SHUFFLE and any other mode becomes
            // SEQUENTIAL.
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode mode = getPlaybackMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaybackMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            }

            case R.id.indicator_repeat: {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist or a
                // repeat mode it starts from OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null ?
                        playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
                break;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // The checker is given the "material" string along with this activity.
        return parentChecker.isParentReachable(this,
                "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes array resource.
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(
                R.string.Shoutcastradio_1615202091_a582b5c50f_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause clears the flag again.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The item id is the list position and the group id the action; an id of -1 goes to super.
     * Groups 1 to 3 pass through the write-settings step when needed and then the storage
     * permission step; 4 shares; 11 to 19 are cache and playback actions on the chosen row; 6
     * stores the item and shows the loading dialog, whose preparation starts the fetch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        int index = aItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(aItem);
        }
        int groupId = aItem.getGroupId();
        if (groupId != 6) {
            switch (groupId) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(1, index);
                        } else {
                            requestWriteSettingsThenSet(1, index);
                        }
                    }
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(2, index);
                        } else {
                            requestWriteSettingsThenSet(2, index);
                        }
                    }
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(3, index);
                        } else {
                            requestWriteSettingsThenSet(3, index);
                        }
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        // The share text comes from the item's own metadata, with the station name
                        // as a fallback when it is empty; with no item or no playlist a toast
                        // appears and nothing is shared.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String listening = buildListeningText(item);
                                if (listening.length() == 0) {
                                    String stationName = com.mivorio.dev315366.app303886.StationNames.getStationName(Shoutcastradio_1615202091_a582b5c50f.this, stationId);
                                    listening = getString(R.string.listening_to, stationName);
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", listening);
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
                // Downloads the item into the cache and plays it afterwards. The cache service is
                // given a PendingIntent that starts AudioService's PLAY action with the index,
                // player type, playlist id, manager key prefix and title, plus a nested
                // PendingIntent that reloads the JSON playlist first. Live streams and items that
                // are not downloadable are skipped.
                case 11: // download into the cache, then play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String toastText = item.title;
                            Intent autoplay = new Intent(
                                    "com.mivorio.dev315366.app303886.audio.action.PLAY", null, this,
                                    AudioService.class);
                            autoplay.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                                    index);
                            autoplay.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
                                    3);
                            if (currentPlaylist != null) {
                                autoplay.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                        currentPlaylist.playlistId);
                            }
                            autoplay.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.getKeyPrefix());
                            if (toastText != null && !toastText.isEmpty()) {
                                autoplay.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.TITLE",
                                        toastText);
                            }
                            Intent loadIntent = Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1615202091_a582b5c50f_playlist.json");
                            // Each PendingIntent gets a fresh RequestCodes value because, with
                            // flags 0, a PendingIntent matching an existing one (same request code
                            // and equal intent apart from extras) keeps the old extras, which
                            // would play the wrong track.
                            autoplay.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent autoplayPendingIntent =
                                    PendingIntent.getService(this, requestCode, autoplay, 0);
                            if (autoplayPendingIntent != null) {
                                // A bound cache service is called directly; otherwise the same
                                // request goes out as a DOWNLOAD intent carrying the autoplay
                                // PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.path,
                                            false,
                                            true,
                                            autoplayPendingIntent);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                            item.path);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY",
                                            true);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                            autoplayPendingIntent);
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
                // Same download without playback: downloadIfMissing on a bound service, or a
                // DOWNLOAD intent with AUTOPLAY false.
                case 12: // download into the cache
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isStream()) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                        item.path);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadIfMissing(item.path);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the choice does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.path);
                        }
                    }
                    break;
                case 14:
                case 15: // play
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop from the menu apply only when the row is the current item of the
                // list the service is playing.
                case 16: // pause
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                // For the row that is playing, playback stops before the downloaded size is reset
                // to 0; for any other row only the size is reset, and only with a bound cache
                // service. The rows are redrawn if either happened.
                case 18: { // stop and remove from the cache
                    boolean somethingHappened = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                            }
                            somethingHappened = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                            somethingHappened = true;
                        }
                        if (somethingHappened) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy directly through a bound cache service, or through a
                // DELETE intent otherwise.
                case 19: // delete the cached file
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                        item.path);
                                startService(intent);
                            } else {
                                audioCacheService.deleteDownload(item.path);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(aItem);
            }
        } else if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                pendingInfoItem = item;
                showDialog(DIALOG_LOADING_INFO);
            }
        }
        return true;
    }

    /**
     * Builds the controls from a ViewStub, wires the buttons and the list, restores dialog and
     * title state from the bundle, reads the auto-play extras and then picks a playlist source. If
     * the manager is already loading or expanding, the activity waits for its broadcast; otherwise
     * an expandable list is loaded from JSON, and a fixed list is built from the resource arrays
     * and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615202091_a582b5c50f_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            // The inflated controls keep their own id because setInflatedId(View.NO_ID) leaves the
            // layout root's id in place.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)
                    findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)
                    findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)
                    findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView)
                findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (stationId == -1) {
            stationId =
                    com.mivorio.dev315366.app303886.StationNames.getTitleResId(this);
        }
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // The saved flag and a restored pendingInfoItem both count as track info pending,
            // which changes the max age of the playlist load below.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                trackInfoPending = true;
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
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Only a fresh start that did not come from a notification auto-plays, so rotation or
        // returning from the notification does not restart audio.
        autoPlayPending = (savedInstanceState == null) && !fromNotification;
        if (Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // On a fresh start during a running load the expandable check still runs, so the
                // refresh menu item and the onStop save apply.
                needsRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615202091_a582b5c50f_track_types,
                        R.array.Shoutcastradio_1615202091_a582b5c50f_track_files);
            }
            if (Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.isExpanding(this)) {
                showRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615202091_a582b5c50f_track_types,
                    R.array.Shoutcastradio_1615202091_a582b5c50f_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // 86400000 ms is one day; while track info is showing or pending the load is asked
                // with a max age of 0.
                startPlaylistLoad(
                        !showingTrackInfo &&
                                !trackInfoPending ?
                                86400000L :
                                0L);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.key = "Shoutcastradio_1615202091_a582b5c50f/radio_playlist_21";
                builder = builder.withResources(this,
                        R.array.Shoutcastradio_1615202091_a582b5c50f_track_files,
                        R.array.Shoutcastradio_1615202091_a582b5c50f_track_titles,
                        R.array.Shoutcastradio_1615202091_a582b5c50f_track_descriptions,
                        R.array.Shoutcastradio_1615202091_a582b5c50f_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaybackMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.playlistId = getClass().getName();
                // A fixed list built here is shown at once; auto-play then waits for the service
                // connection.
                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        if (disp != null) {
            lastRotation = disp.getRotation();
        }
        // White is the no-swatch value, so colours come from the toolbar theme until
        // onToolbarSwatchReady supplies a swatch.
        applyThemeColor(0xFFFFFFFF);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For the info dialog it fills the views from the trackInfo fields: an empty title shows the
     * no-title text, and each optional section hides its heading, line and text when its value is
     * empty. For the loading dialog it starts the fetch suited to the pending item, or closes the
     * dialog when nothing is pending.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = trackInfoTitle;
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    textView.setText(title);
                }
                View viewFound = null;
                TextView textFound = null;
                viewFound = trackInfoView.findViewById(R.id.artist_heading);
                View viewLeader = trackInfoView.findViewById(R.id.artist_line);
                textFound = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.VISIBLE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.VISIBLE);
                    }
                    if (textFound != null) {
                        textFound.setText(trackInfoArtist);
                        textFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.GONE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.GONE);
                    }
                    if (textFound != null) {
                        textFound.setVisibility(View.GONE);
                    }
                }
                viewFound = trackInfoView.findViewById(R.id.album_heading);
                viewLeader = trackInfoView.findViewById(R.id.album_line);
                textFound = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.VISIBLE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.VISIBLE);
                    }
                    if (textFound != null) {
                        textFound.setText(trackInfoAlbum);
                        textFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.GONE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.GONE);
                    }
                    if (textFound != null) {
                        textFound.setVisibility(View.GONE);
                    }
                }
                viewFound = trackInfoView.findViewById(R.id.year_heading);
                viewLeader = trackInfoView.findViewById(R.id.year_line);
                textFound = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.VISIBLE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.VISIBLE);
                    }
                    if (textFound != null) {
                        textFound.setText(trackInfoYear);
                        textFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.GONE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.GONE);
                    }
                    if (textFound != null) {
                        textFound.setVisibility(View.GONE);
                    }
                }
                viewFound = trackInfoView.findViewById(R.id.shoutcast_heading);
                viewLeader = trackInfoView.findViewById(R.id.shoutcast_line);
                textFound = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.VISIBLE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.VISIBLE);
                    }
                    if (textFound != null) {
                        textFound.setText(trackInfoShoutcast);
                        textFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.GONE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.GONE);
                    }
                    if (textFound != null) {
                        textFound.setVisibility(View.GONE);
                    }
                }
                viewFound = trackInfoView.findViewById(R.id.description_heading);
                viewLeader = trackInfoView.findViewById(R.id.description_line);
                textFound = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.VISIBLE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.VISIBLE);
                    }
                    if (textFound != null) {
                        textFound.setText(trackInfoDescription);
                        textFound.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            final ScrollView scrollView2 = scrollView;
                            // Posted so the saved offset is applied after the new text has been
                            // laid out.
                            scrollView2.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView2.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (viewFound != null) {
                        viewFound.setVisibility(View.GONE);
                    }
                    if (viewLeader != null) {
                        viewLeader.setVisibility(View.GONE);
                    }
                    if (textFound != null) {
                        textFound.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_LOADING_INFO) {
            if (pendingInfoItem != null) {
                final AudioItem item = pendingInfoItem;
                // Streams get live statistics from ShoutcastInfoTask unless the path is null or
                // equals lastBadHtml, in which case empty info is reported straight away.
                if (item.type.isStream()) {
                    if (differsFromLastBadHtml(item.path)) {
                        pendingInfoItem = item;
                        infoTask = new ShoutcastInfoTask(
                                new StreamInfoHandler() {
                                    @Override
                                    public void onStreamInfoReady(final StreamInfo info) {
                                        onTrackInfoReady(item, info);
                                    }
                                });
                        infoTask.execute(new String[]{item.path});
                    } else {
                        onTrackInfoReady(item,
                                StreamInfo.empty());
                    }
                } else {
                    pendingInfoItem = item;
                    // For files the reported sizes are not used; the handler only completes the
                    // dialog with null info, which shows the title alone.
                    final UrlTrackInfoTask.StreamSizeHandler sizeHandler =
                            new UrlTrackInfoTask.StreamSizeHandler() {
                                @Override
                                public void onStreamSizeReady(int length,
                                                              int size,
                                                              int duration,
                                                              int offset) {
                                    onTrackInfoReady(item, null);
                                }
                            };
                    TrackInfoTask task = null;
                    if (item.isAsset()) {
                        task = new AssetTrackInfoTask(sizeHandler);
                        infoTask = task;
                        try {
                            String fileName = item.path;
                            String audioFolder = playlist.audioFolder;
                            // The playlist's audio folder prefixes the asset name, for example
                            // "music" and "a.mp3" open "music/a.mp3".
                            if (audioFolder != null &&
                                    !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
                            ((AssetTrackInfoTask) task).execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException ex) {
                            // When the asset cannot be opened, a posted call with -1 values still
                            // runs onTrackInfoReady, so the loading dialog closes and the title is
                            // shown.
                            ex.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        sizeHandler.onStreamSizeReady(
                                                -1,
                                                -1,
                                                -1,
                                                -1);
                                    }
                                };
                                handler.post(r);
                            }
                        }
                    } else {
                        task = new UrlTrackInfoTask(sizeHandler);
                        infoTask = task;
                        ((UrlTrackInfoTask) task).execute(new String[]{item.path});
                    }
                }
            } else if (handler != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_LOADING_INFO);
                    }
                };
                handler.post(r);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The info dialog's view is kept in trackInfoView for onPrepareDialog and
        // onSaveInstanceState; its OK button and cancel both clear showingTrackInfo. Cancelling
        // the progress dialog with a task running cancels the task, clears the pending item and
        // removes the dialog so the next request builds a fresh one.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_LOADING_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_LOADING_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share action is shown always when enabled and removed otherwise. The refresh item is
        // kept only when needsRefresh, and a spinner asked for before the menu existed is started
        // now.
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
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshAnimation();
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
        // The running info task is cancelled and the item and service references are dropped
        // before the base class tears down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean handled = true;
        switch (aItem.getItemId()) {
            case R.id.share: {
                String listening = "";
                if (audioService != null && audioService.isActive()) {
                    String trackTitle =
                            audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0) {
                        if (!trackTitle.equals(getString(R.string.no_track))) {
                            listening =
                                    getString(R.string.listening_to, trackTitle);
                        }
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        if (item.isRemote()) {
                            if (listening.length() > 0) {
                                listening += " ";
                            }
                            listening += item.path;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listening = buildListeningText(playlist.getCurrentItem());
                }
                if (listening.length() == 0) {
                    String stationName = com.mivorio.dev315366.app303886.StationNames.getStationName(this, stationId);
                    listening = getString(R.string.listening_to, stationName);
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", listening);
                startActivity(intent);
                break;
            }

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaybackMode(shuffleMode, null);
                handled = false;
                break;
            }

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaybackMode(shuffleMode, null);
                handled = false;
                break;
            }

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            default:
                handled = false;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public void onPause() {
        // Saving the list position here keeps it even if the process ends while the activity is in
        // the background.
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * Codes 1 to 3 set the pending item as the matching sound only when the first result is
     * granted; a denial or an empty result does nothing. The pending request is cleared for every
     * code, including those passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                // Other request codes may be handled in super class
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    @Override
    protected void onRestart() {
        // For expandable lists the manager's status picks the next step: EXPANDED expands again
        // and SAVED reloads the JSON with a one-day max age; other statuses do nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the reads in onCreate; the info dialog's scroll offset is captured only while
        // it is on screen.
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds the audio and cache services once, guarded by serviceBound and bindPending, and
        // registers the three local receivers only when their fields are null, so repeated starts
        // do not register twice. The player type extra is the same 3 that is written to
        // audioService.playerType elsewhere.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver,
                        intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver,
                        intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter(
                            "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver,
                        intentFilter);
            }
        }
        // Called even before the connection arrives; without a service it changes nothing.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        // Saves an expandable list unless the manager is already saving or expanding, cancels the
        // cache task, unbinds both services, unregisters the receivers and clears their fields so
        // onStart starts afresh. Cached title and seek bar views are cleared so later lookups
        // fetch them again, and the spinner state is reset.
        super.onStop();
        if (playlistExpandable &&
                !Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(
                    audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(
                    ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(
                    playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshAnimation();
    }

    /**
     * Background pass that reconciles cache entries with the playlist and playback: pinned and
     * downloaded entries follow the cleanup setting and the file on disk, queued entries may start
     * downloading, and the playing item's state mirrors the service. It reads through the activity
     * field and returns whether anything changed; onPostExecute redraws the list only then and
     * only if not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615202091_a582b5c50f activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (isCancelled()) {
                return;
            }
            if (changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Playlist list = activity.playlist;
            boolean changed = false;
            if (list != null && activity.audioCacheService != null) {
                boolean cacheCleanupEnabled = com.mivorio.dev315366.app303886.CacheSettings.isCacheEnabled();
                boolean autoDownloadEnabled = com.mivorio.dev315366.app303886.CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean nowPlaying = activity.playlist.isSameAs(
                            activity.audioService.getPlaylist());
                    // When another list is playing, AudioItem.empty() is the item each row is
                    // compared with.
                    AudioItem nowPlayingItem = nowPlaying ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    for (int i = 0;
                         i < count && !isCancelled();
                         i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.path;
                            boolean isNowPlayingItem = item.isSameTrack(nowPlayingItem);
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                // A pinned entry loses its downloaded flag when cleanup is
                                // disabled or its file is gone.
                                if (cacheItem.pinned) {
                                    boolean keepFile = cacheCleanupEnabled
                                            && activity.cacheFileExists(cacheItem.fileName);
                                    if (!keepFile) {
                                        activity.audioCacheService.setDownloaded(key, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    boolean keepFile = cacheCleanupEnabled
                                            && activity.cacheFileExists(cacheItem.fileName);
                                    if (keepFile) {
                                        activity.audioCacheService.setDownloaded(key, true);
                                    } else {
                                        activity.audioCacheService.setState(key, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State cacheState = cacheItem.state;
                                // Queued entries start downloading only with auto-download on, and
                                // never for live streams or items that are not downloadable.
                                if (autoDownloadEnabled && cacheState == CacheItem.State.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.path);
                                    }
                                } else if ((cacheState == CacheItem.State.PLAYING
                                        || cacheState == CacheItem.State.STREAMING)
                                        && (!nowPlaying || !isNowPlayingItem)) {
                                    activity.audioCacheService.setState(key, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The now-playing item takes STREAMING, PLAYING or PAUSED from the
                            // service; when the service is neither playing nor paused the item is
                            // left unchanged.
                            if (nowPlaying && isNowPlayingItem) {
                                CacheItem.State cacheState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheState = CacheItem.State.STREAMING;
                                    } else {
                                        cacheState = CacheItem.State.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheState = CacheItem.State.PAUSED;
                                }
                                activity.audioCacheService.setState(key, cacheState);
                                changed = true;
                            }
                        }
                    }
                } else {  // just apply cache cleanup settings
                    for (int i = 0, count = activity.playlist.size();
                         i < count && !isCancelled();
                         i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.path;
                            if (activity.audioCacheService.contains(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(key);
                                if (cacheItem.pinned) {
                                    boolean keepFile = cacheCleanupEnabled
                                            && activity.cacheFileExists(cacheItem.fileName);
                                    if (keepFile) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(key, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean keepFile = cacheCleanupEnabled
                                            && activity.cacheFileExists(cacheItem.fileName);
                                    if (keepFile) {
                                        activity.audioCacheService.setDownloaded(key, true);
                                    } else {
                                        activity.audioCacheService.setState(key, CacheItem.State.NONE);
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
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context,
                              Intent intent) {
            // Broadcasts are ignored unless this activity's list is the service's.
            String intentAction = intent.getAction();
            boolean nowPlayingPlaylist = isCurrentPlaylistPlaying();
            if (!nowPlayingPlaylist) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(
                    intentAction)) {
                String stateString = intent.getStringExtra(
                        "com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
                        0);
                // valueOf throws if the STATE extra is missing or not an
                // AudioService.PlaybackState name.
                AudioService.PlaybackState state =
                        AudioService.PlaybackState.valueOf(stateString);
                // Preparing and Playing show pause and stop the blink, Stopped resets progress and
                // shows play, and Paused shows play and starts the blink; the rows are redrawn
                // afterwards in every case.
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is cleared unless it already shows the no-track text.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(
                    intentAction)) {
                // The position from SEEK_POSITION goes to the seek bar when there is one and
                // always to the time label.
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.extra.SEEK_POSITION",
                            0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    intentAction)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string; while the service is stopped and a title
                // is still shown, incoming text blanks it.
                if (text == null || text.length() == 0)  {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() ==
                        AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(
                    intentAction)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(
                    intentAction)) {
                // Errors replace the title text; a broadcast without a message changes nothing.
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context,
                              Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context,
                              Intent intent) {
            String intentAction = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(
                    intentAction)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(
                    intentAction)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context,
                              Intent intent) {
            // LOADED adopts the manager's list with repeat OFF and the stored shuffle mode, syncs
            // it with the service, redraws, saves it back and refreshes the controls. NOT_LOADED
            // falls back to expanding from resources. EXPANDED adopts the list the same way
            // without saving and stops the spinner. An ERROR with status ERROR_EXPANDING stops the
            // spinner.
            String intentAction = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(intentAction)) {
                boolean sameAsNowPlaying = true;
                // Computed before the list is replaced, so it compares the old list. && binds
                // tighter than ||: false when there is no service or when the service holds a
                // different list, true when the service holds no list; for example, another
                // station playing gives false and the service keeps its list.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    sameAsNowPlaying = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist newPlaylist = Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    savePlaylist();
                    if (sameAsNowPlaying) {
                        // Safe from null because sameAsNowPlaying is false whenever audioService
                        // is null.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(intentAction)) {
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(intentAction)) {
                boolean sameAsNowPlaying = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    sameAsNowPlaying = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist newPlaylist = Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    if (sameAsNowPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(intentAction)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.ERROR"
                    .equals(intentAction)) {
                String statusName = intent.getStringExtra(
                        "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // Enum.valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAnimation();
                            break;
                    }

                }
            }
        }
    }

    /**
     * Builds the share text: title, then the non-empty parts of album, artist and year in brackets
     * separated by commas, then the path for remote items; without a title the path alone.
     * Example: title "Jazz", artist "Trio", no album or year gives "Jazz (Trio)". The result is
     * passed through the listening_to format, also when it is empty.
     */
    private String buildListeningText(AudioItem item) {
        String listening = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.isRemote()) {
                    if (text.length() > 0)  {
                        text += " ";
                    }
                    text += item.path;
                }
                listening = text;
            } else {
                String path = item.path;
                if (path != null && path.length() > 0) {
                    listening = item.path;
                }
            }
        }
        listening = getString(R.string.listening_to, listening);
        return listening;
    }

    @Override
    protected void setContentView() {
        // Layout hook called by the base class in place of a direct setContentView in onCreate.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchText) {
        // Opaque white means no swatch, so the controls' background is left as it is; the text
        // colour still goes to applyThemeColor, which treats white the same way.
        if (swatchColor != 0xFFFFFFFF) {
            toolbarColor = swatchColor;
            LinearLayout linearLayout = (LinearLayout)
                    findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(swatchText);
    }
}
