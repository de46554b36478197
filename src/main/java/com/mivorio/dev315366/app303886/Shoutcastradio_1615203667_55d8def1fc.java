/*
 * Shows a radio station playlist in a list with play, pause and stop controls, and drives playback
 * through a bound AudioService and an AudioCacheService. The playlist is either built straight
 * from resource arrays or loaded and expanded by the playlist manager service, whose results come
 * back as local broadcasts to PlaylistManagerReceiver. Playback state, position and title come
 * back the same way through AudioServiceReceiver. onStart binds the services and registers the
 * receivers, and onStop saves the playlist, unbinds and unregisters them. Track info uses the
 * managed-dialog calls: showDialog starts a background fetch in onPrepareDialog, and
 * fetchTrackInfo later posts the filled-in info dialog to the main thread.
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
 * Acts as the click listener for the control buttons and as the item-click and context-menu
 * listener that the playlist adapter receives, so list taps and row menus come back into
 * onItemClick, onCreateTrackMenu and onContextItemSelected.
 */
public class Shoutcastradio_1615203667_55d8def1fc extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener
    , PlaylistAdapter.ContextMenuListener {
    /**
     * Vertical scroll offset of the track info dialog's scroll view. onSaveInstanceState captures
     * it while the dialog shows, fetchTrackInfo resets it to 0 for a new track, and
     * onPrepareDialog scrolls back to it after layout.
     */
    int trackInfoScrollY;
    /**
     * The track info text fields are written by setTrackInfo, read by onPrepareDialog and carried
     * across recreation through the saved state bundle. setTrackInfo sets artist, album and year
     * to empty strings, so their dialog rows stay hidden unless a restored bundle holds text for
     * them.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before the progress dialog is shown and cleared
     * by fetchTrackInfo or by cancelling. It is saved as a parcelable so that onCreate can tell
     * that a fetch was running when the activity was recreated.
     */
    AudioItem pendingTrackItem;

    /**
     * Ids for the managed dialogs: onCreateDialog builds each one once, and onPrepareDialog runs
     * on every showDialog call with the same id until removeDialog discards it.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
    /**
     * Running info fetch. It is kept so that cancelling the progress dialog or destroying the
     * activity can cancel it, and it is cleared whenever a result or a failure arrives.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * True from the moment fetchTrackInfo shows the info dialog until OK or cancel dismisses it.
     * onPrepareDialog fills the views only while this is set, and the saved flag lets onCreate
     * skip the playlist cache age on recreation.
     */
    boolean showingTrackInfo;
    /**
     * Compared with a stream's uri in hasNewHtml: when they are equal, no status request is made
     * and the dialog opens with empty stream info. The value is kept across recreation under the
     * "LastBad7Html" key.
     */
    volatile String lastBadHtml;

    /**
     * File names handed to the playlist manager and to the cache service, and the id given to
     * every playlist this activity builds so that isSameAs checks can match them.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615203667_55d8def1fc_playlist.json";
    private static final String CACHE_FILENAME = "Shoutcastradio_1615203667_55d8def1fc_cache.dat";
    private static final String PLAYLIST_ID = "Shoutcastradio_1615203667_55d8def1fc/radio_playlist_54";

    /**
     * Index passed to StationNames.getStationName for the fallback share text; -1 until onCreate
     * fills it in once.
     */
    int stationIndex = -1;

    /**
     * Saved state
     */

    private boolean playlistExpandable;
    /**
     * Last text given to setTitleText. It is saved across recreation and compared with the
     * no_track string to decide whether a stopped state should blank the title.
     */
    private String statusText;

    /**
     * Pending permissions
     */

    private int pendingPermissionType = -1;
    /**
     * Together with the type above, records a ringtone request that is waiting on a dialog or a
     * permission answer, because those answers arrive in later callbacks. The type (1, 2 or 3)
     * doubles as the permission request code. Both fields go back to -1 once the request is done
     * or abandoned.
     */
    private int pendingPermissionRequest = -1;


    /**
     * Other
     */
    private boolean initialAutoPlay;
    /**
     * Set true when the framework asks for a non-configuration instance and false again in
     * onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh animation was asked for before the refresh menu item existed, so
     * that onCreateOptionsMenu can start it once the item is found. It is kept across recreation.
     */
    private boolean progressActive;
    /**
     * Decides whether the options menu keeps the refresh item; it is set when the playlist can be
     * expanded from resources.
     */
    private boolean needRefreshAction;
    /**
     * Playlist shown in the list. It is replaced when the manager broadcasts a loaded or expanded
     * playlist, and it may be swapped for the service's own instance on connect so that both share
     * the same current index and state.
     */
    private Playlist playlist;

    /**
     * Audio service
     */
    private AudioService audioService;
    private CacheSession cacheHolder;
    /**
     * Player type read from preferences in each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    private AudioCacheService audioCacheService;

    /**
     * Views in music_controls
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;

    /**
     * One Toast is reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;

    /**
     * Start from a fixed default that applyThemeColors overwrites once the toolbar theme or a
     * swatch color supplies a real color.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    private int toolbarColor;

    /**
     * serviceBound is true between onServiceConnected and unbinding. bindRequested blocks a second
     * bind in onStart while one is still pending. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean cacheBound;

    /**
     * Device features
     */
    private boolean ringtoneAllowed = false;
    /**
     * These flags and ringtoneAllowed above decide which entries onCreateTrackMenu adds and which
     * context selections onContextItemSelected acts on; with the initial values only the share
     * entry appears.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * Menu options
     */
    private boolean shareVisible = true;


    /**
     * One checker shared by all instances, used by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private static boolean enabled = true;

    /**
     * Next visibility the blinker will give the current time view; it flips on every blink.
     */
    private boolean titleVisible = false;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, which is the main thread. Fetch callbacks use it to move dialog work
     * onto that thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Receivers are registered with the local broadcast manager in onStart and unregistered in
     * onStop; a null field means the receiver is not registered.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Cancelled and cleared in onStop if set.
     */
    private CacheSyncTask cacheSyncTask;
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of
     * refreshPlaylistView and onServiceConnected first has both a playlist and a service uses it
     * and resets it to -1.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * Get the "listening to" text for an item. Used for the 'share' options.
     *
     * @param item The item to get the text for
     *
     * @return The item's text, formatted as "listening to" text
     */
    private String buildNowPlayingText(AudioItem item) {
        // Text starts empty so that a null item, or one with neither title nor uri, still reaches
        // the listening_to formatting below with an empty argument.
        String text = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                boolean haveArtist = item.artist != null && item.artist.length() > 0;
                boolean haveAlbum = item.album != null && item.album.length() > 0;
                boolean haveYear = item.year != null && item.year.length() > 0;
                // Details go in parentheses after the title and are joined with ", ". For example,
                // title "Jazz", artist "Ann", no album and year "1999" gives "Jazz (Ann, 1999)".
                // With only a year it gives "Jazz (1999)".
                if (haveArtist || haveAlbum || haveYear) {
                    String details = title + " (";
                    if (haveArtist) {
                        details = details + item.artist;
                        if (haveAlbum) {
                            details = details + ", " + item.album;
                        }
                        if (haveYear) {
                            details = details + ", " + item.year;
                        }
                    } else if (haveAlbum) {
                        details = details + item.album;
                        if (haveYear) {
                            details = details + ", " + item.year;
                        }
                    } else if (haveYear) {
                        details = details + item.year;
                    }
                    title = details + ")";
                }

                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    text = title + item.uri;
                } else {
                    text = title;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }

        // Every path, including a null item, ends up wrapped in the listening_to resource string.
        text = getString(R.string.listening_to, text);

        return text;
    }


    /**
     * Handler for needing to request WRITE_EXTERNAL_STORAGE permission for ringtones.
     * See setRingtoneWithPermission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the ringtone type that setRingtoneWithPermission passed to
        // requestPermissions, so 1, 2 and 3 map back to the ringtone, notification and alarm
        // types. Only the first result is checked because a single permission is asked for each
        // time.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneType(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneType(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneType(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
        // The pending request is cleared on every path, including a denial and codes passed on to
        // the superclass.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 50 comes from requestWriteSettingsPermission. The settings screen's result
        // code is not used; the permission is checked again instead, and if it is now granted the
        // pending request continues through the storage permission step.
        if (requestCode == 50) {
            if (canWriteSystemSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Check if a permission is needed, and ask if necessary. See onRequestPermissionsResult
     * to pick up what happens with each type of request.
     *
     * @param type Request type (1 ringtone, 2 notification sound, 3 alarm sound)
     * @param trackIndex Track index
     */

    private void setRingtoneWithPermission(final int type, final int trackIndex) {
        // The request is recorded first because the rationale dialog and the permission answer
        // both finish in later callbacks that read these fields.
        pendingPermissionType = type;
        pendingPermissionRequest = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When the platform says a rationale should be shown, the user is asked first, and the
            // permission request goes out only after OK, with the stored type as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String text = getString(R.string.file_save_permission_request);
                showConfirmDialog(text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203667_55d8def1fc.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            // Cancel and any other button both drop the pending request, just as
                            // the cancel listener below does.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the permission is requested right away;
            // onRequestPermissionsResult finishes the job.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // Permission is already held, so the sound is set at once. A type outside 1 to 3 does
        // nothing here, and the pending request is still cleared.
        switch (type) {
            case 1:
                setAsRingtoneType(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsRingtoneType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsRingtoneType(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    private void loadPlaylistWithMaxAge(long maxAgeMillis) {
        // Asks the playlist manager service to load the saved playlist file, passing the maximum
        // age along as an extra. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // broadcast handled by PlaylistManagerReceiver.
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.class);

        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        startService(startIntent);
    }


    /**
     * Create and show a track info dialog from a track info task result
     */
    private void fetchTrackInfo(final AudioItem item, final StreamInfo info) {
        // The fetch is over once a result arrives, so the running fetch and the pending item are
        // cleared at once. This keeps a later cancel or saved state from treating the fetch as
        // still active.
        trackInfoTask = null;
        pendingTrackItem = null;
        // Create and show the dialog on the main thread
        if (mainHandler != null) {
            // Dialog calls must run on the main thread, and the result listener may be called from
            // elsewhere, so the dialog work is posted to the main handler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing the progress dialog forces it to be rebuilt on its next use.
                    // setTrackInfo and the showingTrackInfo flag have to be in place before
                    // showDialog, because onPrepareDialog reads both while showing.
                    removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    // For the pieces: fetchTrackInfo, and the steps of it that they take one at a time.
    static void showStreamInfo(final Shoutcastradio_1615203667_55d8def1fc page, final AudioItem item, final StreamInfo info) {
        // Static entry points that take the activity as an argument and act on its track info
        // state; showStreamInfo runs the whole fetchTrackInfo sequence.
        page.fetchTrackInfo(item, info);
    }

    static void clearInfoTask(final Shoutcastradio_1615203667_55d8def1fc page) {
        page.trackInfoTask = null;
    }

    static void clearPendingItem(final Shoutcastradio_1615203667_55d8def1fc page) {
        page.pendingTrackItem = null;
    }

    static void resetTrackInfoScroll(final Shoutcastradio_1615203667_55d8def1fc page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * Fill the track info fields from an item and its stream status.
     */
    private void setTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcastInfo;
        // The info is used only when it is non-null and not the StreamInfo.empty() instance;
        // identity comparison is what tells the empty result apart.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // A song title from the stream goes under the station title after a blank line. For
            // example, station "Jazz FM" and song "Blue" give "Jazz FM", an empty line, then
            // "Blue".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // The stream block has five lines joined by the platform line separator: online or
            // offline (any status other than 0 counts as online), current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
            String onlineOffline = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcastInfo = onlineOffline + separator +
                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator +
                    getString(R.string.metadata_peak_listeners, info.peakListeners) + separator +
                    getString(R.string.metadata_max_listeners, info.maxListeners) + separator +
                    getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            // Without stream info the block is empty, which hides its section in the dialog.
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Set the playlist shuffle mode, which is stored in the playlist preferences and on-screen
     * with a Toast.
     *
     * @param shuffle The shuffle mode
     * @param toastText The text to display in a Toast, or an empty or null string for no toast
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffle, String toastText) {
        // The mode is written to the activity's playlist, to the service's playlist and to
        // preferences, so that the list, the running playback and later launches all agree.
        // getPlaylistShuffleMode reads the stored name back first.
        if (playlist != null) {
            playlist.shuffleMode = shuffle;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffle;
        }
        SharedPreferences prefs;
        prefs = getPlaylistPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored so that Playlist.ShuffleMode.valueOf can rebuild it;
                // commit writes synchronously before the toast appears.
                editor.putString("PLAYLIST_MODE", shuffle.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Set the playlist repeat mode, which is stored in the playlist preferences and on-screen
     * with a Toast.
     *
     * @param repeatMode The repeat mode
     * @param toastText The text to display in a Toast, or an empty or null string for no toast
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        // The service gets the new mode through its own setter, while the activity's playlist
        // field is set directly. The mode is then stored under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs;
        prefs = getPlaylistPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showConfirmDialog(String messageText,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument; the
        // cancel listener covers back and outside taps, which fire neither button.
        new AlertDialog.Builder(Shoutcastradio_1615203667_55d8def1fc.this)
                .setMessage(messageText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Update on-screen play controls based on play state.
     */
    private void updatePlayControls(boolean showPauseControl) {
        // The pause button is shown only when asked for and when the service is playing this
        // activity's playlist. Otherwise play is shown, so exactly one of the two is visible.
        boolean pause = false;
        if (showPauseControl && isPlayingCurrentPlaylist()) {
            pause = true;
        }

        // Button views are looked up lazily and cached in fields, so a missing view only skips its
        // update.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (pause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for a non-null uri that differs from lastBadHtml. The assignment inside the
     * condition first stores the null check. For example, lastBadHtml null and uri "x" give true,
     * while a null uri gives false.
     */
    private boolean hasNewHtml(String html) {
        boolean hinh = false;
        if (hinh = html != null) {
            hinh = !html.equals(lastBadHtml);
        }
        return hinh;
    }

    private void requestWriteSettingsPermission(final int type, final int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionRequest = trackIndex;

        // Records the pending request, then asks whether to open the system screen where the user
        // grants this app permission to modify system settings.
        final String text = getString(R.string.write_settings_permission_request);
        showConfirmDialog(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The settings screen opens for this package with request code 50, and
                        // onActivityResult resumes the pending request when it returns.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    /**
     * Set the activity's toast message.
     * @param toastMessage Text of toast message
     */
    private void showToast(String toastMessage) {
        // Null or empty messages show nothing; otherwise the one shared Toast gets the new text
        // and is shown again.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Apply themed primaryColor and accentColor to the on-screen controls.
     * @param themedColor Color to use, or -1 to take it from the toolbar theme
     */
    private void applyThemeColors(int themedColor) {

        // A themedColor of -1 means the primary color is taken from the text color of the toolbar
        // theme. If the theme attribute is missing, primaryColor keeps its previous value.
        if (themedColor == -1) {
            int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                // Try to get a themed primary color
                themedColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, resId));
                primaryColor = themedColor;
            }
        } else {
            // Use passed-in color for primaryColor
            primaryColor = themedColor;
        }
        // The accent color starts as the primary color and is replaced only when a toolbar theme
        // exists to derive it from.
        accentColor = primaryColor;

        // Derive the accent color from the toolbar theme, if there is one
        {
            int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                accentColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, resId), primaryColor);
            }
        }

        // Apply primaryColor to on-screen icons and text
        ImageView play = (ImageView)findViewById(R.id.play);
        // The primary color tints the play, pause and stop icons with SRC_IN and colors the title
        // and time text. Views missing from the layout are skipped.
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView)findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }
        TextView time = (TextView)findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(primaryColor);
        }
        ImageView stop = (ImageView)findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Set the current audio file as a ringtone, etc.
     *
     * @param trackIndex Index of the current track
     * @param ringtoneType Type: 1 ringtone, 2 notification sound, 4 alarm sound
     */
    private void setAsRingtoneType(int trackIndex, int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, index valid, item not a
        // live stream, and telephony present for the ringtone type. The first failure shows a long
        // toast and stops.
        String warningText = null;
        if (!isExternalStorageMounted()) {
            warningText = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
        }
        if (warningText != null) {
            Toast.makeText(Shoutcastradio_1615203667_55d8def1fc.this, warningText, Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);

            }
            if (item != null) {
                // Live streams cannot be saved as a sound, and a phone ringtone makes no sense on
                // a device without telephony, so both cases only warn.
                if (item.type.isStream()) {
                    warningText = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    warningText = getString(R.string.unable_to_set_ringtone_on_wifi);
                }
                if (warningText != null) {
                    Toast.makeText(Shoutcastradio_1615203667_55d8def1fc.this, warningText, Toast.LENGTH_LONG).show();
                } else {
                    // All checks passed, so SetRingtoneService gets the item, the playlist's audio
                    // folder and the ringtone type; its outcome is broadcast to
                    // SetRingtoneReceiver.
                    Intent intent = new Intent(Shoutcastradio_1615203667_55d8def1fc.this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                warningText = getString(R.string.error_could_not_get_selected_item);
                Toast.makeText(Shoutcastradio_1615203667_55d8def1fc.this, warningText, Toast.LENGTH_LONG).show();
            }
        } else {
            warningText = getString(R.string.error_no_playlist);
            Toast.makeText(Shoutcastradio_1615203667_55d8def1fc.this, warningText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Update the on-screen current time.
     * @param timeString Time to set
     */
    private void setTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Handler for playlist item click and menu item. Play the track at trackIndex.
     * 
     * @param trackIndex Index of track to play
     */
    private void playTrackAt(int trackIndex) {
        // The playlist's current index moves even when no service is available, so the list
        // highlight can change without playback.
        PlaylistAdapter adapter;

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = null;
        // The item is taken from the adapter to confirm that the index names a row; recyclerView
        // must already exist, which onCreate guarantees.
        adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // The service gets this playlist and player type 3 with autoplay off, and is then told
            // to play the given index.
            audioService.playerType = 3;

            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);

            startService(intent);

            // Clearing the cached title view makes the next updateProgressDisplay look it up again
            // and fill in the new track's now-playing text, because that method sets the title
            // only when the view field is null.
            trackTitleView = null;

            // Without a binding the same intent is used to bind, and onServiceConnected refreshes
            // the display; with one, the display refreshes at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgressDisplay();
            }
        }
    }

    /**
     * Update the on-screen title.
     * @param titleString Title to set
     */
    private void setTitleText(String titleString) {
        // The text is also kept in statusText so that it survives recreation and the Stopped
        // handling can compare it with the no_track string.
        statusText = titleString;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleString);
        }
    }

    private String ringtoneTypeName(int type) {
        int id;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                // Only the three RingtoneManager types are accepted; any other value throws
                // IllegalArgumentException.
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(id);
    }

    /**
     * Event name for this activity type.
     *
     * @return "radio_event"
     */
    private static String getRadioEventName() {
        String suffix = "Radio";
        return suffix.toLowerCase() + "_event";
    }

    /**
     * Expand the playlist from the track resources. The playlist is saved after expanding.
     */
    private void expandPlaylistFromResources() {
        // Asks the playlist manager to rebuild the playlist from the track resource arrays and
        // save it afterwards; the result arrives as a PLAYLIST_EXPANDED broadcast or an ERROR
        // broadcast with ERROR_EXPANDING.
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.class);

        // The manager's current playlist is set first to a playlist carrying this activity's id,
        // shuffle mode, repeat OFF and class name, so that the expanded result comes back with
        // those settings.
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.id = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = this.getClass().getName();

        Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.setCurrentPlaylist(builder.build());

        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615203667_55d8def1fc_track_files);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615203667_55d8def1fc_track_titles);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615203667_55d8def1fc_track_descriptions);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615203667_55d8def1fc_track_types);

        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Because saving after expanding is requested here, the PLAYLIST_EXPANDED handler does not
        // save the file itself.
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(startIntent);

        // The spinner runs until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or
        // ERROR_EXPANDING.
        startRefreshAnimation();
    }

    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        // The adapter is created on the first call and only handed the new playlist after that, so
        // the list and scroll state are reused.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615203667_55d8def1fc));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // List position comes back from preferences before any auto-play decision.
        restoreListScroll();

        // Play now?
        if (playlist == null || audioService == null) {
            return;
        }

        // An explicit AutoPlayTrack index wins over the default first-track auto-play. Playing
        // happens only when the service is stopped, or paused on a different playlist, so ongoing
        // playback is never interrupted; the index is consumed either way.
        if (pendingAutoPlayTrack >= 0) {
            boolean serviceMatchesPlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !serviceMatchesPlaylist)) {
                playTrackAt(pendingAutoPlayTrack);
            }
            pendingAutoPlayTrack = -1;
        } else if (initialAutoPlay) {
            boolean serviceMatchesPlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !serviceMatchesPlaylist)) {
                playTrackAt(0);
            }
        } else {
            return;
        }
        // Reached only after one of the auto-play branches, so first-launch auto-play is tried at
        // most once.
        initialAutoPlay = false;
    }

    /**
     * Return playlist preferences, used to store the playlist and repeat modes.
     *
     * @return Shared preferences for playlist preferences
     */
    private SharedPreferences getPlaylistPreferences() {
        // A shared preferences file opened by name, holding PLAYLIST_MODE and REPEAT_MODE.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistShuffleMode() {
        String savedMode = getPlaylistPreferences().getString("PLAYLIST_MODE", null);
        // A stored name must match a ShuffleMode constant, because valueOf throws on an unknown
        // name.
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        // Fallback order: stored preference, then the activity's playlist, then the service, then
        // SEQUENTIAL.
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
     * Restore list position from shared preferences when recreated.
     */
    private void restoreListScroll() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Reads the first fully visible row stored by savePlaybackState, defaulting to row 0.
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void savePlaybackState() {
        if (layoutManager != null) {
            // When no row is fully visible the layout manager returns NO_POSITION, which is stored
            // as 0 so that restoreListScroll gets a valid row.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // Player state name and current index are stored along with the scroll row
                    // when a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns true if the audio service is using the current playlist.
     *
     * @return True if playing current playlist
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSystemSettings() {
        boolean canWrite;

        // Before API level 23 the write-settings permission is granted at install, so no runtime
        // check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Returns true if the device supports telephony
     *
     * @return true if the device supports telephony
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony is assumed present unless the telephony service reports PHONE_TYPE_NONE; a
        // missing service counts as present.
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }

        return hasTelephony;
    }

    /**
     * Returns true if external storage is mounted.
     *
     * @return True if external storage is mounted
     */

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Start refresh action animation, if possible
     */
    private void startRefreshAnimation() {
        // With a menu item the action view expands now. Without one, progressActive is set so that
        // onCreateOptionsMenu starts the animation once the item exists.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Stop refresh action animation, if something was started
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Update on-screen status and time values for current progress.
     */
    private void updateProgressDisplay() {
        // Nothing changes unless the service is playing this activity's playlist, so another
        // playlist's progress never shows here.
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                // The title is filled in only when the title view field is null, which playTrackAt
                // and onStop arrange so that a fresh lookup shows the current text.
                if (trackTitleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int curPosition = audioService.getPosition();
                // A position of -1 means the service has none, shown as "0:00".
                String position = curPosition != -1 ? TimeFormatter.format(curPosition) : "0:00";
                setTimeText(position);

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Any pending tick is removed before a new one is posted 1000 ms later, so
                    // repeated calls never leave two update loops running.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * Save the playlist to disk
     */
    private void savePlaylistFile() {
        // The playlist is handed to the manager's static current-playlist slot before the SAVE
        // request, because the service writes whatever that slot holds.
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.setCurrentPlaylist(playlist);
        startService(startIntent);
    }

    /**
     * Start blinking the current time.
     */
    private void startBlinking() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Stop blinking the current time and leave it visible.
     */
    private void stopBlinking() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            // Stopping can leave the time hidden mid-blink, so it is made visible again.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset the seek bar and current time.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Returns true if the cached file for the given name exists.
     */
    private boolean isCachedFileAvailable(String fileName) {
        // True only when the cache service is bound, the name is non-empty and a file exists at
        // the path the cache service gives for it.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Carry the service's current track and state over to a newly loaded playlist and
     * hand the playlist to the service.
     */
    private void setPlaylistStateFromService(Playlist newPlaylist) {
        // Hands a newly loaded playlist to the service while keeping the service's current track.
        // Callers have already stored the new playlist in the playlist field, so the instance
        // check below compares the service's playlist with the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A different instance with different content means the service is playing
                    // some other playlist; it keeps that playlist and nothing is changed.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if its item still matches the
                    // service's current item. Otherwise the current item is looked up in the new
                    // playlist by item, then by uri. For example, a track playing at index 2 in
                    // the old copy is found at index 2 in the reloaded copy.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found in the new playlist, such as -1, leaves its current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied in both the matched and the same-instance cases, so
                // the list can show the right play marker.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder holds a reference to the service that is read through get(); the result
            // may be null, which every later step checks for.
            audioService = (AudioService) ((ServiceBinder)binder).serviceRef.get();
            serviceBound = true;
            updateProgressDisplay();

            // Playback paused on this playlist resumes the time blinking after reconnecting.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already has a non-empty playlist with the same content, the
                // activity adopts the service's instance so that both share index and state, and
                // the adapter is switched to it. A null or empty service playlist is replaced by
                // the activity's.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // The auto-play rules match refreshPlaylistView: a pending AutoPlayTrack index
                // wins, and playback starts only if the service is stopped or paused on another
                // playlist. Both auto-play triggers are consumed here.
                boolean serviceMatchesPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !serviceMatchesPlaylist);
                if (pendingAutoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(pendingAutoPlayTrack);
                    }
                    pendingAutoPlayTrack = -1;
                    initialAutoPlay = false;
                    return;
                }
                if (initialAutoPlay) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    initialAutoPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; the service reference stays until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;
            // The cache is selected before the cache file is set; both names are fixed values in
            // this activity.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile(CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheHolder = null;
        }
    };

    /**
     * Toggles the visibility of the current time while paused.
     */
    private Blinker titleBlinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            // Each run flips the time view between visible and invisible, giving a blink while
            // paused. The blinker starts on the Paused state and stops on Preparing, Playing and
            // Stopped.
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

    /**
     * Updates the seek bar and current time once a second while playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                // With a seek bar the tick moves both bar and time and reposts through the bar's
                // queue. Otherwise only the time moves, reposting through the time view. Ticking
                // continues every 1000 ms only while the service reports playing.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {

        Intent intent;

        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.play:
                // Play hands the activity's playlist to the service and plays its current index,
                // or 0 without a playlist, with player type 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getRadioEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // When the service is playing this playlist, previous and next go to the service.
            // Otherwise only the local current index moves and the list redraws, so the highlight
            // changes without starting playback.
            case R.id.prev:
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    intent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle:
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode,
                // and confirms with a toast.
                Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist or
                // mode counts as OFF.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager is fetched first because onStart registers receivers with
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203667_55d8def1fc_activity_title);

        // The control bar is inflated from radio_controls into the stub. Since the inflated id is
        // NO_ID, the inflated root keeps the id from its own layout.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Button listeners can be attached only after the stub has been inflated, because the
        // buttons live in the inflated layout.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The layout must contain the recycler view; it is used without a null check here and in
        // many handlers.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (stationIndex == -1) {
            stationIndex = StationNames.getTitleResId(this);
        }

        // A fetch is treated as in progress when the info dialog was showing or an item was still
        // waiting for info; this decides the playlist cache age below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // A saved title is shown again right away, before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTitleText(statusText);
            }

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack names a track to start; a launch from a notification disables
            // first-launch auto-play, as does any recreation with saved state.
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        initialAutoPlay = savedInstanceState == null && !fromNotification;

        // Load saved playlist or expand audio track resources

        if (!Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.isLoadingOrExpanding(this)) {
            // A playlist isn't currently saved
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615203667_55d8def1fc_track_types,
                    R.array.Shoutcastradio_1615203667_55d8def1fc_track_files);
            // When the manager is idle and the resources can be expanded, the saved playlist file
            // is loaded and the refresh action is offered. Otherwise the playlist is built from
            // the resource arrays at once.
            if (playlistExpandable) {
                // Start to expand playlist resources
                needRefreshAction = true;

                // Normally a saved file up to 24 × 60 × 60 × 1000 = 86,400,000 ms old is accepted.
                // A maximum age of 0 is passed when the info dialog was up or being fetched at
                // recreation.
                long maxAgeMillis = (!showingTrackInfo && !gettingTrackInfo) ? 24 * 60 * 60 * 1000L : 0L;
                loadPlaylistWithMaxAge(maxAgeMillis);
            } else {
                // Non-expandable playlists are built synchronously with repeat OFF and the stored
                // shuffle mode, then shown right away.
                Playlist.Builder playlistBuilder = new Playlist.Builder(this);
                playlistBuilder.id = PLAYLIST_ID;
                Playlist.Builder resourceBuilder = playlistBuilder.withResources(this,
                        R.array.Shoutcastradio_1615203667_55d8def1fc_track_files,
                        R.array.Shoutcastradio_1615203667_55d8def1fc_track_titles,
                        R.array.Shoutcastradio_1615203667_55d8def1fc_track_descriptions,
                        R.array.Shoutcastradio_1615203667_55d8def1fc_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // When the manager is already busy, its broadcast will bring the playlist. Only a
            // fresh start recomputes expandability, since recreation restored it, and the spinner
            // runs if an expansion is under way.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615203667_55d8def1fc_track_types,
                        R.array.Shoutcastradio_1615203667_55d8def1fc_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        // The current display rotation is recorded for later comparison.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes the colors come from the toolbar theme until onToolbarSwatchReady supplies a
        // swatch color.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;

        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                LayoutInflater factory = LayoutInflater.from(this);

                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                // OK and cancel both clear showingTrackInfo, so a later recreation does not reopen
                // the dialog.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG_ID:
                // Indeterminate progress shown while the info is fetched. Cancelling it cancels
                // the running fetch and removes the dialog, so the next showDialog rebuilds it and
                // onPrepareDialog starts a fresh fetch.
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // Views are filled only while the dialog is meant to be showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title falls back to the track_has_no_title string, so the title row
                    // is always shown.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section (artist, album, year, stream status, description) shows
                // its heading, divider line and text together when its text is non-empty, and
                // hides all three otherwise.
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                        // Restore the saved scroll position once laid out
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the view has been laid out and its
                            // content height is known; the scroll is restored only when a
                            // description is shown.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
        } else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
            // Picks how to fetch info for the pending item. Every fetcher reports back through a
            // listener that calls fetchTrackInfo, which replaces this progress dialog with the
            // info dialog.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isStream()) {
                    // A stream whose uri differs from lastBadHtml has its status fetched from the
                    // uri; otherwise the info dialog opens at once with empty stream info.
                    if (hasNewHtml(item.uri)) {
                        pendingTrackItem = item;
                        ShoutcastStatusTask shoutcastTask = new ShoutcastStatusTask(new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfo(StreamInfo info) {
                                fetchTrackInfo(item, info);
                            }
                        });
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }
                    fetchTrackInfo(item, StreamInfo.empty());
                    return;
                }
                pendingTrackItem = item;
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(StreamInfo info) {
                        fetchTrackInfo(item, info);
                    }
                };
                // Asset tracks are read from the app's assets through a file descriptor, with the
                // playlist's audio folder prefixed when it is non-empty. For example, folder
                // "audio" and uri "a.mp3" give "audio/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        String folder = playlist != null ? playlist.audioFolder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fetchTrackInfo(item, StreamInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other non-stream item has its info read from its uri.
                StreamInfoTask streamTask = new StreamInfoTask(listener);
                trackInfoTask = streamTask;
                streamTask.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item, for example after a restore that saved none, the progress
            // dialog is removed by a post that runs after the current show call.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // Handle dynamic visibility for action bar options
        if (shareVisible) {
            // When sharing is visible the share item is forced onto the action bar with its icon;
            // otherwise it is removed from the menu.
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when expansion is possible. An animation requested before
        // the menu existed starts now that the item can be found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handledSelection = false;

        switch (menuItem.getItemId()) {
            // Repeat choices need a playlist to count as handled.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handledSelection = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handledSelection = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handledSelection = true;
                }
                break;

            // Shuffle choices leave handledSelection false, so the item is also passed to the
            // superclass.
            case R.id.shuffle_mode_off:
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            // The scroll position and player state are saved before the playlist is rebuilt from
            // resources.
            case R.id.refresh:
                handledSelection = true;
                savePlaybackState();
                expandPlaylistFromResources();
                getRadioEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.stop:
                handledSelection = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // This item only shows the no_current_track message.
            case R.id.goto_current_track:
                handledSelection = true;
                Toast.makeText(this, getString(R.string.no_current_track),
                        Toast.LENGTH_LONG).show();
                break;

            case R.id.share:
                handledSelection = true;
                String sharedText = "";
                // While the service is active, the share text comes from its now-playing text
                // unless that is the no_track placeholder, with the uri appended for remote items.
                // Otherwise it is built from the playlist's last current item.
                if (audioService != null && audioService.isActive()) {
                    String trackLabel = audioService.getNowPlayingText();
                    if (trackLabel != null && trackLabel.length() > 0 &&
                            !trackLabel.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, trackLabel);
                    }

                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (sharedText.length() > 0) {
                            sharedText = sharedText + " ";
                        }
                        sharedText = sharedText + item.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Build text from last-played track data
                    sharedText = buildNowPlayingText(playlist.getCurrentItem());
                }
                // When nothing else produced text, the station name is shared instead.
                if (sharedText.length() == 0) {
                    sharedText = getString(R.string.listening_to, StationNames.getStationName(this,
                            stationIndex));
                }

                // The text is sent as a plain-text ACTION_SEND intent.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

                startActivity(shareIntent);

                break;
        }

        return handledSelection || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Handle playlist item clicks
     */
    @Override
    public final void onItemClick(int trackIndex) {
        // Negative indexes, such as RecyclerView.NO_POSITION, are ignored.
        if (trackIndex < 0) {
            return;
        }

        playTrackAt(trackIndex);
        getRadioEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int trackIndex) {
        AudioItem item;
        // Each entry uses its group id as the action code (6 info, 1 ringtone, 2 notification, 3
        // alarm, 4 share) and its item id as the track index; onContextItemSelected decodes both.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtoneType.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handle context menu selections
     */

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;
        // The item id carries the track index; -1 marks an entry that did not come from a track
        // row and goes to the superclass.
        int trackIndex = menuItem.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // Storing the item, then showing the progress dialog, makes onPrepareDialog start the
            // fetch for it.
            case 6: // track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        pendingTrackItem = item;
                        showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;

            // Each sound type first needs the write-settings permission, then the storage
            // permission inside setRingtoneWithPermission.
            case 1: // ringtone
                if (ringtoneAllowed) {
                    if (canWriteSystemSettings()) {
                        setRingtoneWithPermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;

            case 2: // notification sound
                if (notificationAllowed) {
                    if (canWriteSystemSettings()) {
                        setRingtoneWithPermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;

            case 3: // alarm sound
                if (alarmAllowed) {
                    if (canWriteSystemSettings()) {
                        setRingtoneWithPermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;

            // The share text for the chosen row is built from its own item rather than from the
            // playing track.
            case 4: // share track
                if (shareAllowed) {
                    String sharedText = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            sharedText = buildNowPlayingText(item);
                            if (sharedText.length() == 0) {
                                sharedText = getString(R.string.listening_to, StationNames.getStationName(this,
                                        stationIndex));
                            }

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

                            intent = shareIntent;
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

            case 14:
            // Groups 14 and 15 both play the chosen row.
            case 15: // play
                playTrackAt(trackIndex);
                getRadioEventName();
                getActivityTitleForAnalytics();
                break;

            case 12: // download
                // Downloads skip streams. A bound cache service downloads directly; otherwise the
                // cache service is started with a DOWNLOAD action and autoplay off.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable()) {
                        if (!item.type.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadIfMissing(item.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case 13: // cancel download
                // Cancelling a download needs the bound cache service.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;

            case 19: // delete download
                // Deleting goes through the bound cache service when possible, or by starting it
                // with a DELETE action.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(item.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case 11: // download and play
                // Download-and-play builds an AudioService play intent for this track, player type
                // 3, the playlist id and the manager prefix, then hands it to the cache service as
                // the intent to run once the download finishes.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && !item.type.isStream()) {
                        // Each download gets a fresh request code, so PendingIntents for different
                        // downloads stay distinct and do not overwrite one another.
                        int downloadId = RequestCodes.next();
                        AudioItem queueItem = item;
                        Playlist queuePlaylist = playlist;
                        int queueTrackIndex = trackIndex;

                        // AudioService parameters
                        Intent queueIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        queueIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                                queueTrackIndex);
                        queueIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
                                3);
                        if (queuePlaylist != null) {
                            queueIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                    queuePlaylist.id);
                        }
                        queueIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.getPrefix());

                        String queueTitle = queueItem.title;
                        if (queueTitle != null && !queueTitle.isEmpty()) {
                            queueIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", queueTitle);
                        }

                        // A PendingIntent that reloads the playlist file rides along in the play
                        // intent.
                        Intent loadIntent = Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);

                        PendingIntent pendingLoadIntent = PendingIntent.getService(this,
                                RequestCodes.next(), loadIntent, 0);
                        queueIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                pendingLoadIntent);

                        // The play intent is wrapped as a PendingIntent under the download's
                        // request code; if none can be made, an error toast is shown instead.
                        PendingIntent pendingQueueIntent =
                                PendingIntent.getService(this, downloadId, queueIntent, 0);
                        if (pendingQueueIntent != null) {
                            // A bound cache service takes the request directly. Otherwise the
                            // service is started with autoplay on and the wrapped intent as its
                            // AUTOPLAY_INTENT extra.
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri, false, true, pendingQueueIntent);
                            } else {
                                // AudioCacheService parameters
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                                        item.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                        pendingQueueIntent);
                                startService(intent);
                            }
                            getRadioEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 16: // pause
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing.
                if (audioService != null && playlist != null &&
                        playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 17: // stop
                if (audioService != null && playlist != null &&
                        playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 18: // remove from list
                boolean updated = false;
                if (audioService != null && playlist != null) {
                    // Removing the playing track stops playback first. A removal is done only when
                    // the cache service is bound, because the removed item goes straight to
                    // setDownloadedSize.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();

                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                        }

                        updated = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                        updated = true;
                    }
                    // The list redraws only when a removal happened, so that the row's download
                    // state updates.
                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }
    

    @Override
    public void onPause() {
        // The list position and player state are written each time the activity leaves the
        // foreground.
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate reads back.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last stored value is not written.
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

        // The refresh animation and menu state are saved so that the rebuilt menu can resume them.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning to a stopped activity, an expanded playlist is expanded again and a saved
        // one is reloaded with the same 86,400,000 ms (one day) age limit as onCreate.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus expandingState = Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.getStatus(this);
            if (expandingState == PlaylistStatus.EXPANDED) {
                expandPlaylistFromResources();
            } else if (expandingState == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from preferences every time the activity becomes visible.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is bound only when no binding exists or is pending, starting it with
        // the START action and player type 3. The cache service is bound on every start and
        // unbound in onStop.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only if its field is null, which onStop restores after
        // unregistering, so visibility cycles do not register it twice.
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // The display is refreshed at once in case the service is already bound and playing.
        updateProgressDisplay();

    }

    @Override
    public void onStop() {
        
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is still saving or expanding
        // it.
        if (playlistExpandable) {
            if (!Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding clears both binding flags so that the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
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
        // Cached views are dropped so the next lookups find them fresh, and any refresh animation
        // ends.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int themedColor) {
        // A toolbar color of -1 means no swatch color, so the control bar keeps its background.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout controlsView = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(this.toolbarColor);
            }
        }

        // themedColor may also be -1, in which case applyThemeColors falls back to the toolbar
        // theme.
        applyThemeColors(themedColor);
    }

    /**
     * Turns audio service broadcasts into updates of the controls, title, time and list for this
     * activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service is playing this activity's playlist.
            if (!Shoutcastradio_1615203667_55d8def1fc.this.isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant; valueOf throws on null or an
                // unknown name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        // Preparing shows the pause button, stops blinking and zeroes the bar and
                        // time while the new title appears.
                        updatePlayControls(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Stopped:
                        resetProgress();
                        updatePlayControls(false);
                        stopBlinking();
                        // On stop the title is blanked unless it already shows the no_track
                        // placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;

                    // Playing restarts the once-a-second ticker through updateProgressDisplay.
                    case Playing:
                        updateProgressDisplay();
                        updatePlayControls(true);
                        stopBlinking();
                        break;

                    // Paused shows the play button and blinks the time.
                    case Paused:
                        updatePlayControls(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // The list redraws after every state change so that each row's play marker follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts carry SEEK_POSITION, defaulting to 0; the time text follows
                // it whether or not a seek bar is present.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty now-playing text becomes the no_track placeholder.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    // Prefer no title on stop to old track info
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        // While stopped, a new title would be stale, so an empty title replaces it
                        // unless the placeholder is already shown.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTitleText(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Service error messages replace the title text.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTitleText(message);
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

    /**
     * Turns playlist manager broadcasts into playlist swaps, service handoffs, saves and refresh
     * animation changes.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service should get the new playlist is decided before the playlist
                // field is replaced, comparing against the old playlist; a service with no
                // playlist counts as a match.
                boolean serviceMatchesExpandedPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                           audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Loaded playlists always get repeat OFF and the stored shuffle mode before
                // anything else sees them.
                Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing with the service must come before refreshing the view, so that the
                    // current index and player state are in place when auto-play decisions run.
                    setPlaylistStateFromService(playlist);
                    refreshPlaylistView();
                    // The loaded playlist is written straight back to the file.
                    savePlaylistFile();

                    // After the handoff, the display updates and blinking resumes if the service
                    // was paused on this playlist.
                    if (serviceMatchesExpandedPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateProgressDisplay();

                    // In case pause was tapped during startup
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand and save the resource tracks
                expandPlaylistFromResources();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handle newly expanded resource tracks
                boolean serviceMatchesExpandedPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
                // An expanded playlist gets the same treatment as a loaded one, except for the
                // save, which the manager was asked to do itself. The spinner stops whether or not
                // a playlist came back.
                Playlist expandedPlaylist = Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistStateFromService(playlist);
                    refreshPlaylistView();

                    if (serviceMatchesExpandedPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do, the playlist is already set
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant; only a failed expansion
                // changes anything here, by stopping the spinner.
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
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
     * The activity title from resources doubles as the analytics title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203667_55d8def1fc_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * The content ad is loaded again into the same layout once the delayed load fires.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * Delegates to the shared checker with the "material" argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The info fetch is cancelled and references are dropped before the superclass tears down; the
     * blinker is stopped afterwards.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
        if (titleBlinker != null) titleBlinker.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * audio_main must supply the recycler, the music_controls stub and the ad layout that onCreate
     * looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    
    /**
     * Brings the cache states of the playlist items in line with the cached files and the
     * audio service's current track.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity must be assigned before execute, because doInBackground and onPostExecute
         * use it without checking.
         */
        Shoutcastradio_1615203667_55d8def1fc activity;
        @Override
        protected Object doInBackground(Object[] objects) {
            boolean hasChanges = false;
            // Nothing is checked without both a playlist and a bound cache service; the result is
            // then false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean offlineEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playlistMatches = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands as the
                    // current item, so the playing-state branch below is skipped.
                    AudioItem currentTrackItem = playlistMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                        // Cancellation is checked once per item, so stopping takes effect at the
                        // next row.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(trackIndex);
                        if (item == null) {
                            continue;
                        }
                        String fromUri = item.uri;
                        boolean isCurrent = item.isSameAs(currentTrackItem);
                        if (activity.audioCacheService.contains(fromUri)) {
                            CacheItem cachedItem = activity.audioCacheService.getItem(fromUri);
                            // Preloaded entries are marked not downloaded when offline caching is
                            // off or their file is gone. Regular DOWNLOADED entries drop to NONE
                            // in that case and are otherwise re-marked as downloaded.
                            if (cachedItem.preload) {
                                if (!offlineEnabled || !activity.isCachedFileAvailable(cachedItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(fromUri, false);
                                    hasChanges = true;
                                }
                            } else {
                                if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (!offlineEnabled || !activity.isCachedFileAvailable(cachedItem.fileName)) {
                                        activity.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setDownloaded(fromUri, true);
                                    }
                                    hasChanges = true;
                                }
                            }

                            CacheItem.CacheState state = cachedItem.state;
                            // With auto-download on, queued entries that are downloadable files,
                            // not streams, are fetched if missing.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark left on a row that is not the
                                // service's current track is reset to STOPPED.
                                if (!playlistMatches || !isCurrent) {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                    hasChanges = true;
                                }
                            }
                        }
                        // The current track gets STREAMING or PLAYING while playing and PAUSED
                        // while paused; any other service state leaves its entry alone.
                        if (playlistMatches && isCurrent) {
                            CacheItem.CacheState state;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    state = CacheItem.CacheState.STREAMING;
                                } else {
                                    state = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                state = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setState(fromUri, state);
                            hasChanges = true;
                        }
                    }
                } else {
                    // Without a service only the file checks run, so no playing states are
                    // touched.
                    int trackCount = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(trackIndex);
                        if (item == null) {
                            continue;
                        }
                        String fromUri = item.uri;
                        if (activity.audioCacheService.contains(fromUri)) {
                            CacheItem cachedItem = activity.audioCacheService.getItem(fromUri);
                            if (cachedItem.preload) {
                                // A preloaded entry is left as it is only when offline caching is
                                // on and its file exists.
                                if (offlineEnabled && activity.isCachedFileAvailable(cachedItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(fromUri, false);

                                hasChanges = true;
                            } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (!offlineEnabled || !activity.isCachedFileAvailable(cachedItem.fileName)) {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                } else {
                                    activity.audioCacheService.setDownloaded(fromUri, true);
                                }
                                hasChanges = true;
                            }
                        }
                    }
                }
            }
            return hasChanges;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The list redraws only for an uncancelled run that changed something and while the
            // recycler view exists.
            Boolean hasChanges = (Boolean)result;
            if (!isCancelled() && hasChanges && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
