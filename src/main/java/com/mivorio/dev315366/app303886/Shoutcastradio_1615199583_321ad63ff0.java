/*
 * Shows a station playlist in a RecyclerView and drives its playback through a bound AudioService,
 * with a bound AudioCacheService that holds per-track download state. At creation the list is
 * either built directly from the track resource arrays or requested from the PlaylistManager
 * service, which later answers with local broadcasts. Those broadcasts, and the playback
 * broadcasts from the audio service, reach receivers that onStart registers and onStop
 * unregisters; they update the play and pause buttons, the elapsed time and the title, helped by a
 * one-second ticker and a blink timer. Row context-menu actions fetch track info into managed
 * dialogs, share text, manage downloads or set a system sound. Setting a sound can be held up by a
 * permission flow that parks the request in pendingPermissionType and pendingPermissionRequest
 * until a result callback resumes it.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate, and as the
 * row item-click and context-menu listener for the PlaylistAdapter; refreshAdapter passes this
 * activity to the adapter constructor three times. Its instance fields hold UI state between
 * callbacks, and most of them are reset or re-read around onStart, onStop and the saved-instance
 * Bundle.
 */
public class Shoutcastradio_1615199583_321ad63ff0 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so every instance shares one checker; isParentReachable asks it with the key
     * "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private static boolean enabled = true;
    /**
     * Set in onCreate, which runs before onStart, so onStart and onStop can register and
     * unregister the three receivers through it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Each receiver field is non-null exactly while that receiver is registered. onStart creates
     * and registers a receiver only when its field is null, and onStop unregisters it and nulls
     * the field, so a second onStart without an onStop between them never registers twice.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Filled in onServiceConnected from the binder. Most playback paths check it for null because
     * it stays null until the bind completes, and onDestroy clears it again.
     */
    private AudioService audioService;
    /**
     * serviceBound is true from onServiceConnected until onStop or onServiceDisconnected.
     * bindRequested is set as soon as a bind is issued, so onStart and playTrack do not call
     * bindService again while a connection is pending; onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Bound in onStart together with the audio service; cacheBound tells onStop whether there is a
     * connection to unbind.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    private CacheSession cacheHolder;
    /**
     * onStop cancels this task with interruption, if it is set, and clears the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The activity's own list. It can be a different object from the service's list even when
     * isSameAs reports that the two match; onServiceConnected then adopts the service's object, so
     * both sides share one current index and one player state.
     */
    private Playlist playlist;
    /**
     * Whether the track resources need the PlaylistManager expand step. It is decided in onCreate
     * or restored from the Bundle, and onRestart and onStop read it to reload or save the list
     * through the manager.
     */
    private boolean playlistExpandable;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;
    
    /**
     * Views are found lazily with findViewById and cached. onStop nulls seekBar and
     * trackTitleView, so they are looked up again after the next start. updatePlaybackUi also
     * treats a null trackTitleView as the cue to fetch the now-playing text again.
     */
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    
    /**
     * Colors applied by applyToolbarColor. accentColor tints the control icons and texts;
     * themeAccent is derived from the toolbar theme's accent, with accentColor as the fallback.
     */
    private int toolbarColor;
    private int accentColor = -536870913;
    private int themeAccent = -536870913;

    /**
     * -1 marks a value not yet resolved. onCreate fills it from StationNames.getTitleResId, and
     * both share paths pass it to StationNames.getStationName when no track text is available.
     */
    int accentColorIndex = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Each of these three codes has three roles: the runtime-permission request code, the value
     * kept in pendingPermissionType, and the context-menu group id of the matching row entry.
     * onRequestPermissionsResult and setSoundWithPermission both switch on them, so they must stay
     * distinct from the other group ids (4, 6 and 11 to 19) handled in onContextItemSelected.
     */
    private static final int PERMISSION_REQUEST_SET_RINGTONE = 1;   
    private static final int PERMISSION_REQUEST_SET_NOTIFICATION = 2;   
    private static final int PERMISSION_REQUEST_SET_ALARM = 3;   

    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a parked sound request.
     */
    private static final int REQUEST_CHANGE_SYSTEM_SETTINGS = 50;

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog. Id 2 shows the
     * finished track info; id 3 is the progress dialog, and preparing it starts the info fetch.
     */
    private static final int DIALOG_TRACK_INFO_ESTABLISHED = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * A sound request parked while a permission dialog or the settings screen is open: the
     * permission code (1 to 3) and the track index. -1 in either field means nothing is pending,
     * and every completion or cancel path resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * Created once by showToast and then reused, so each new message replaces the text of the
     * visible toast instead of queuing another one.
     */
    private Toast toast = null;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the key "material".
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * These flags gate the entries offered in the row context menu and the work done for them in
     * onContextItemSelected. As initialized, the share entry is offered and the ringtone,
     * notification and alarm entries are not.
     */
    private boolean alarmAllowed = false;
    private boolean notificationAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionAllowed = true;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * and restored with the instance state. The Stopped and NOW_PLAYING_TEXT_CHANGED handlers
     * compare it with the no_track string to decide whether to blank the title.
     */
    private String statusText;

    /**
     * Content of the track info dialog. It lives in fields rather than in the dialog, so
     * onSaveInstanceState can write it and onCreate can restore it; onPrepareDialog then rebuilds
     * the dialog's sections from these fields.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * refreshMenuItem is the refresh action found in onCreateOptionsMenu, or null when
     * needRefreshAction is false and the item was removed. startProgress and stopProgress expand
     * and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;

    /**
     * showingTrackInfo is true while the info dialog is up, and trackInfoView holds the dialog's
     * inflated content. pendingItem is the track whose info is being fetched and infoTask is the
     * running fetch. lastBadHtml is the stream URI whose status fetch last returned null, so the
     * next request for that stream skips the network.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    volatile String lastBadHtml;

    /**
     * Records a spinner request made while refreshMenuItem was null. onCreateOptionsMenu replays
     * it, and the Bundle carries it across recreation.
     */
    private boolean progressActive;

    /**
     * setSoundWithPermission passed the permission code as the request code, so requestCode tells
     * which sound type was asked for, and pendingPermissionRequest holds the track index. A
     * denial, or an empty result array from an interrupted request, does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_SET_RINGTONE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case PERMISSION_REQUEST_SET_NOTIFICATION: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case PERMISSION_REQUEST_SET_ALARM: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                // Request codes that this class does not issue go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Cleared on every path, including denials and the default branch, so a stale index cannot
        // be picked up by a later onActivityResult.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * The checks run in a fixed order, and each failure ends in a toast: external storage is
     * mounted, a playlist exists, the index is valid with an item, the item is not a stream, and
     * for the ringtone type the device is phone-capable. Only then is SetRingtoneService started
     * with the item, the playlist folder and the RingtoneManager type. For example, index 2 of a
     * five-file list with TYPE_ALARM on a mounted device starts the service with that item and
     * TYPE_ALARM.
     */
    private void setSystemSound(int index, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {

                // An out-of-range index yields null and the error toast rather than an exception.
                final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.trackType.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getSoundTypeName throws for any type other than the three RingtoneManager constants,
            // and those are the only values the callers pass.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Type and index are parked first, because both the rationale dialog and the permission
     * request finish asynchronously and read them back. Without WRITE_EXTERNAL_STORAGE the method
     * either explains first, when the system says a rationale should be shown, or requests
     * directly, and then returns; onRequestPermissionsResult continues the work. When the
     * permission is already held, it maps the code to the RingtoneManager type at once and clears
     * the parked request.
     */
    private void setSoundWithPermission(int type, int index) {

        pendingPermissionType = type;
        pendingPermissionRequest = index;

        // First check required permission.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionType still equals the type stored above, so the
                                // request code again identifies the sound type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615199583_321ad63ff0.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;

                            // default falls through into the negative case, so any button other
                            // than OK drops the parked request.
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
            } else {
                // The type itself is the request code; the result arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
            return;
        }

        // Maps the permission code to the RingtoneManager type; an unknown code does nothing.
        switch (type) {
            case PERMISSION_REQUEST_SET_RINGTONE:
                setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case PERMISSION_REQUEST_SET_NOTIFICATION:
                setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case PERMISSION_REQUEST_SET_ALARM:
                setSystemSound(index, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Used when canWriteSettings is false. It parks the request, asks for confirmation, and on OK
     * opens the system screen where the user can allow this package to modify system settings.
     * Whatever the user does there, control comes back through onActivityResult with
     * REQUEST_CHANGE_SYSTEM_SETTINGS.
     */
    private void requestWriteSettingsPermission(int permissionType, int index) {
        pendingPermissionType = permissionType;
        pendingPermissionRequest = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, REQUEST_CHANGE_SYSTEM_SETTINGS);
                        break;

                    default:
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    /**
     * The result code from the settings screen is not consulted; canWriteSettings is asked again
     * instead. If the grant is now present and a request is parked, setSoundWithPermission resumes
     * it, and it may still stop to ask for the storage permission. Any other request code is only
     * passed on to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHANGE_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1)) {
                    setSoundWithPermission(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick applies the current flag and then flips it, so visibility alternates from
            // tick to tick; because the flag starts false, the first tick hides the time.
            if (currentTimeView != null) {
                if (progressBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });
    private boolean progressBlinkVisible = false;
    /**
     * Created together with the activity on the main thread. showTrackInfo and the info-fetch
     * error paths post their dialog work to it.
     */
    private final Handler handler = new Handler();
    /**
     * autoPlayTrack is the AutoPlayTrack launch extra, or -1 when it is absent. autoPlayPending is
     * true only for a fresh launch that did not come from a notification. refreshAdapter and
     * onServiceConnected each consume the pair once, whichever of them first runs with both a
     * playlist and a service, and both clear the flags even when playback was not started.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;

    /**
     * Builds the share text for one item. With a title present, album, artist and year are
     * appended in that order inside parentheses, comma separated. For example, title "Song", no
     * album, artist "X" and year "1999" on a local file give "Song (X, 1999)". Without a title the
     * URI alone is used. The result is always wrapped in the listening_to string, even when the
     * text is empty because item is null.
     */
    private String buildTrackText(AudioItem item) {

        String trackText = "";
        if (item != null) {
            if ((item.title != null) && (item.title.length() > 0)) {

                boolean hasAlbum = ((item.album != null) && (item.album.length() > 0));
                boolean hasArtist = ((item.artist != null) && (item.artist.length() > 0));
                boolean hasYear = ((item.year != null) && (item.year.length() > 0));

                trackText = item.title;
                // Parentheses are added only when at least one of the three parts is present;
                // empty strings count as absent.
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += item.album;
                        if (hasArtist) {
                            trackText += ", " + item.artist;
                        }
                        if (hasYear) {
                            trackText += ", " + item.year;
                        }
                    } else if (hasArtist) {
                        trackText += item.artist;
                        if (hasYear) {
                            trackText += ", " + item.year;
                        }
                    } else if (hasYear) {
                        trackText += item.year;
                    }
                    trackText += ")";
                }
                // For remote items the URI follows the metadata, separated by a single space.
                if (item.isRemote()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.uri;
                }
            } else {
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    trackText = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackText);
    }

    /**
     * -1 for either color means no color was supplied. The controls strip keeps its background
     * when bodyColor is -1, and applyToolbarColor derives the text and icon color from the toolbar
     * theme when titleColor is -1.
     */
    @Override
    protected void onToolbarSwatchReady(int bodyColor, int titleColor) {
        if (bodyColor != -1) {
            toolbarColor = bodyColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(titleColor);
    }

    /**
     * With titleColor -1, the accent comes from the text color of a context themed with the
     * toolbar_theme attribute; if that attribute does not resolve (0), accentColor keeps its
     * previous value. themeAccent is then the theme's accent color, with accentColor as the
     * fallback. The play, pause and stop icons are tinted with SRC_IN, which keeps their shape and
     * replaces their color, and the title and time texts take the same color.
     */
    private void applyToolbarColor(int titleColor) {
        if (titleColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                titleColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                accentColor = titleColor;
            }
        } else {
            accentColor = titleColor;
        }
        themeAccent = accentColor;
        int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeId), accentColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(accentColor);
        }

        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(accentColor);
        }

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAge as
     * MAX_AGE_MILLISECS. onCreate passes 0 when the info dialog is showing or pending, and
     * 1000*60*60*24 = 86,400,000 ms otherwise. The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, and the latter triggers expandPlaylist.
     */
    private void startPlaylistLoad(long maxAge) {

        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199583_321ad63ff0_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Applies the mode to the service, to the activity's list and to the REPEAT_MODE preference,
     * then toasts message when it is non-empty; the null messages passed by the options menu toast
     * nothing. commit writes synchronously. Lists handed over by the PlaylistManager are reset to
     * RepeatMode.OFF on arrival, whatever this preference holds.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * One listener serves both buttons, so callers switch on the button constant. Dismissing the
     * dialog with back or an outside touch calls cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, handler)
                .setNegativeButton(android.R.string.cancel, handler)
                .setOnCancelListener(cancelListener);

        builder.create().show();
    }

    /**
     * Sets the mode on the activity's list and, separately, on the service's list, since the two
     * may be different objects. It then persists PLAYLIST_MODE, which getShuffleMode reads before
     * consulting any list.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service's list is this
     * activity's list; in every other case play is shown. For example, a service playing another
     * station's list passes isPlaying true but makes isCurrentPlayList false, so play stays
     * visible.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean isCurrentPlayList = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentPlayList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentPlayList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a readable name for the three RingtoneManager types, used in the error toasts of
     * setSystemSound.
     */
    private String getSoundTypeName(int type) {
        int typeStringId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeStringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(typeStringId);
    }

    /**
     * True when the bound service's list matches this activity's list by isSameAs, whatever the
     * playback state. The receivers and the button handlers use it to decide whether service
     * events and commands concern this screen.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    private void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * False for null and for the URI whose stream-status fetch last returned null; onPrepareDialog
     * uses it to skip fetching that stream again.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Maps a cached path to its file through the cache service and checks that the file exists on
     * disk. It returns false when the service is not bound or the path is null or empty.
     */
    private boolean cachedFileExists(String path) {
        return (audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Brings the controls in line with the service, and does nothing unless a bound service is on
     * this activity's list. When the service is active, the title is fetched only if
     * trackTitleView is null, which is the state playTrack and onStop leave behind. The time shows
     * the position, or 0:00 when the position is -1, and while playing the progress ticker is
     * scheduled one second ahead.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingCurrentPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            // Removing the callback first keeps a single ticker chain; without it,
                            // repeated calls would schedule parallel chains that each re-post
                            // themselves.
                            currentTimeView.removeCallbacks(progressTicker);
                            currentTimeView.postDelayed(progressTicker, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service. get() may return null, which is why
            // the steps below check audioService again.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist handover below, so the UI first reflects what the service
            // was already doing, and a paused session on this list starts the blinking time.
            updatePlaybackUi();
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist serviceList = audioService.getPlaylist();
                // A service with no list, or with an empty one, receives this activity's list,
                // with player type 3 and auto-play off.
                if ((serviceList == null) || (serviceList.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // Service already has a playlist.
                    if (playlist.isSameAs(serviceList)) {
                        // When the service already holds an equivalent list, the activity adopts
                        // the service's object and gives it to the adapter, so the rows follow the
                        // service's current index.
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                // An explicit AutoPlayTrack from the launch intent wins over the default of
                // auto-playing track 0. Both flags are cleared so playback starts only once.
                // As in refreshAdapter, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // canAutoPlay examples: a stopped service gives true; a service paused on this
                // same list gives false, so that paused session is not restarted; a playing
                // service gives false whichever list it plays.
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

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Marks the index on the activity's list and takes the item from the adapter, so
     * refreshAdapter must already have installed one and recyclerView must exist. It then hands
     * the list to the service and starts the service with its play action and TRACK_INDEX. Nothing
     * happens without an item or a service. trackTitleView is nulled so the next updatePlaybackUi
     * fetches the new now-playing text. If no connection exists yet, the same intent is used to
     * bind.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

        final AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                // The action string and the target class both come from the service instance, so
                // the command goes to whatever service class is bound.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615199583_321ad63ff0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Dispatches on the control's view id. Play sends the current index (0 without a list) with
     * player type 3. Previous and next go to the service only when it is on this list; otherwise
     * they just move the activity's current index (next with AdvanceReason.MANUAL) and redraw the
     * rows, without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();

            if (viewId == R.id.play) {

                if (audioService != null) {

                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex(): (int)0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {

                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {

                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {

                if (isPlayingCurrentPlaylist()) {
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

                // Toggles between SEQUENTIAL and SHUFFLE, starting from the effective mode with
                // the saved preference taking priority; any other mode is left unchanged.
                Playlist.ShuffleMode mode = getShuffleMode();
                switch (mode) {

                    case SEQUENTIAL:
                        mode = Playlist.ShuffleMode.SHUFFLE;
                        String modeMessage = getString(R.string.audio_shuffle_is_on);
                        setShuffleMode(mode, modeMessage);
                        break;

                    case SHUFFLE:
                        mode = Playlist.ShuffleMode.SEQUENTIAL;
                        modeMessage = getString(R.string.audio_shuffle_is_off);
                        setShuffleMode(mode, modeMessage);
                        break;

                    default:
                        break;
                }
            } else if (viewId == R.id.indicator_repeat) {

                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. No list, or a null mode,
                // counts as OFF, so the first press sets ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        String modeMessage = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, modeMessage);
                        break;

                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        modeMessage = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, modeMessage);
                        break;

                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        modeMessage = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, modeMessage);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The cache file is set before this activity's own cache file is merged into it.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615199583_321ad63ff0_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect also drops cacheHolder; audioCacheService itself is left unchanged.
            cacheBound = false;
            cacheHolder = null;
        }
    };

    /**
     * A named preference file for the shuffle and repeat modes. It is separate from the
     * per-activity getPreferences file, which stores the list position and player state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Resolution order: the PLAYLIST_MODE preference, then the activity's list, then the service,
     * then SEQUENTIAL. A stored value that is not a ShuffleMode constant name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode result = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Registers a fresh list as the manager's current playlist: this station's name, AUTOMATIC
     * source, the current shuffle mode, repeat off and the owner class. It then asks the manager
     * to expand that list from the four track resource arrays and to save the JSON afterwards. The
     * refresh spinner starts here and stops on PLAYLIST_EXPANDED or on an ERROR_EXPANDING
     * broadcast.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615199583_321ad63ff0/radio_playlist_4";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615199583_321ad63ff0_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615199583_321ad63ff0_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615199583_321ad63ff0_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615199583_321ad63ff0_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199583_321ad63ff0_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startProgress();
    }

    private static boolean isExternalStorageMounted() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Returns true when the system provides no TelephonyManager, so only devices that report
     * PHONE_TYPE_NONE count as non-phones.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Before Android M (API 23), modifying system settings needs no runtime grant, so it counts as
     * allowed; from M on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.System.canWrite(this);
        }
    }

    /**
     * Installs the adapter on first use and afterwards swaps the list into the existing adapter,
     * then restores the saved scroll position; it returns at once if the recycler view does not
     * exist. The auto-play block matches onServiceConnected: it needs both a list and a service,
     * starts the requested track (or track 0) only when the service is stopped or paused on
     * another list, and clears the flags either way.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615199583_321ad63ff0);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolling happens after the adapter holds the list, so the saved position has rows to
        // land on.
        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !isCurrentPlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Reads listIndex from the per-activity preferences (0 when absent) and scrolls there; this
     * runs on every refreshAdapter call.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible (NO_POSITION),
     * together with the list's player state name and current index. Refresh and onPause call it.
     */
    private void saveListState() {

        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null)
                {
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

    // Hands a newly loaded playlist to the audio service, keeping its current track if it is the same list.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new list nothing happens. When the service holds no list, the new
        // list is simply handed over. When the service holds a list that is neither this
        // activity's object nor equivalent to the new list, the method returns without touching
        // the service.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.ensureInitialized();
                // A service list that is the activity's own playlist object needs no index search;
                // only its player state is copied.
                if (!serviceList.isSameInstance(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's own index is preferred, but the method searches again
                    // when that index is -1 or points at an item other than the one the service is
                    // playing: first by item, then by URI. For example, if the service plays index
                    // 3 of its list and the reloaded list has that item at index 5, the new list's
                    // current index becomes 5. When nothing is found, the new list keeps its own
                    // index.
                    int index = serviceList.getCurrentIndex();
                    if ((index == -1) || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied both when the service holds this activity's object
                // and when it holds an equivalent list.
                newPlaylist.playerState = audioService.getState();
            }
            // Reached whether or not the service had a list before, so the new list becomes the
            // service's list unless the early return above fired.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Reconciles the cache service's records with the files on disk and with the service's live
     * state, for every track of the activity's list. doInBackground runs off the main thread and
     * reads the activity's fields directly, so activity must be assigned before execute. The
     * Boolean result says whether any record changed, and onPostExecute redraws the rows only in
     * that case.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1615199583_321ad63ff0 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean result = false;

            if ((activity.playlist != null) && (activity.audioCacheService != null)) {

                // CacheSettings decides whether cached files count at all and whether queued items
                // are downloaded automatically.
                boolean manageCache = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another list, a placeholder from AudioItem.empty()
                    // stands in for the current item, and isCurrentPlaylist is false in that case
                    // anyway.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    // The loop checks isCancelled on each step, so the cancel in onStop ends it
                    // between items.
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {

                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record flagged cached whose file is missing, or any cached
                                // record while caching is disabled, is marked as not downloaded.
                                if (cacheItem.cached) {
                                    if (!(manageCache && activity.cachedFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setDownloaded(uri, false);

                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (manageCache && activity.cachedFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }

                                // state is read from the cacheItem fetched before the updates
                                // above, so this step sees the earlier state.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items start downloading only when auto-download is on,
                                // and never for streams or for items that are not downloadable.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.trackType.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) ||
                                        (state == CacheItem.CacheState.STREAMING)) &&
                                        (!isCurrentPlaylist || !isCurrentItem)) {
                                    // A PLAYING or STREAMING record for a track the service is not
                                    // playing from this list is stale and becomes STOPPED.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);

                                    result = true;
                                }
                            }

                            // The service's current track is set to STREAMING or PLAYING while it
                            // plays and to PAUSED while paused, whether or not it had a record
                            // before.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    result = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the download flags are reconciled.
                    // continue skips records that need no change, so result is set only for real
                    // updates.
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {

                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {

                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (manageCache && activity.cachedFileExists(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (manageCache && activity.cachedFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object resultObj) {
            // doInBackground always returns a Boolean, so this cast and the unboxing below hold.
            Boolean update = (Boolean)resultObj;

            if (!isCancelled() && update && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    
    /**
     * Refreshes the position once a second while playing: the seek bar, when found, and the time
     * text get the service position, with 0:00 shown for -1. The ticker re-posts itself only while
     * isPlaying is true, so the chain ends by itself on pause or stop.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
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
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    // Without a seek bar only the time text is updated, and the chain is posted on
                    // the time view instead.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            }
        }
    };

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR results of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
                
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Drops every broadcast unless the bound service is on this activity's list. STATE_CHANGED
     * drives the buttons, the blinking and the title according to the playback state, then redraws
     * the rows. POSITION_CHANGED moves the seek bar and the time, NOW_PLAYING_TEXT_CHANGED sets
     * the title, and ERROR shows the error text where the title goes.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                // A different playlist is playing.
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // The state name must be a PlaybackState constant name; valueOf throws on any
                // other value.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is being prepared: the title comes from the service, the pause
                    // button is shown, blinking stops and the time is made visible again, and
                    // progress is reset to 0.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if (blinkTimer != null) {
                            if (currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                     
                    // updatePlaybackUi restarts the one-second ticker, and blinking stops so the
                    // time stays visible while it counts.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayButtons(true);
                        if (blinkTimer != null) {
                            if (currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    // Resets progress and buttons. The title is blanked unless the status already
                    // reads no_track, in which case that message stays on screen.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            if (currentTimeView != null) {
                                blinkTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Pause shows the play button and starts the blinking time; the ticker stops
                    // itself because isPlaying is now false.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                        
                    default:
                        break;
                }

                // Every state change makes the adapter re-bind each row for the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {

                // SEEK_POSITION defaults to 0 when the extra is absent.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                
                // A missing or empty text becomes no_track. A real text that arrives while the
                // service is Stopped is blanked, unless the status currently reads no_track, in
                // which case the real text replaces it.
                String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    trackTitle = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                setTrackTitle(trackTitle);

            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                
                // A null message leaves the title unchanged.
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * May be called from a fetch listener, so the dialog work is posted to handler and runs on the
     * main thread. It clears the fetch state, removes the progress dialog, fills the dialog fields
     * and shows the info dialog, whose views onPrepareDialog then sets from those fields. Artist,
     * album and year are blanked, so those sections are hidden.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);

                    // A null info, or the StreamInfo.empty() object itself (compared by identity),
                    // means no status: only the item title is shown, and the stream section is
                    // hidden.
                    if ((info == null) || (info == StreamInfo.empty())) {

                        // Show basic track info.
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");

                        if (info.getSongTitle().length() > 0) {
                            // For example, item title "Station" and song title "Track A" give
                            // "Station", a blank line, then "Track A". An empty song title leaves
                            // just the item title.
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // One line each for the server status (non-zero means online), current and
                        // unique listeners, peak listeners, maximum listeners and bitrate, joined
                        // with the platform line separator.
                        trackInfoShoutcast = getString((info.serverStatus != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
                                lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners) +
                                lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
                    }

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // showingTrackInfo is set before showDialog, because onPrepareDialog fills the
                    // views only while it is true.
                    showDialog(DIALOG_TRACK_INFO_ESTABLISHED);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the content ad into contentAdLayout again after the base class step.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Null and empty messages are ignored.
     */
    private void showToast(String message) {

        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    private void setTrackTitle(String trackTitle) {
        // statusText is set before the view lookup, so the text is saved with the instance state
        // even when the view is absent.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }        
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order of steps matters. The broadcast manager exists before onStart registers receivers,
     * and the recycler view and its layout manager exist before anything calls refreshAdapter or
     * playTrack. Saved state is restored next, then the auto-play flags are derived, and last the
     * playlist is either built from resources or requested from the PlaylistManager, whose answer
     * arrives later as a broadcast.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615199583_321ad63ff0_activity_title);

        // The controls are inflated from radio_controls into the music_controls stub; if inflation
        // yields no view, the stub is hidden.
        ViewStub mediaControls = (ViewStub)findViewById(R.id.music_controls);
        if (mediaControls != null) {
            mediaControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated layout keeps its own root id, so the code after this still
            // finds the controls by R.id.music_controls.
            mediaControls.setInflatedId(View.NO_ID);
            View control = mediaControls.inflate();
            if (control == null) {
                mediaControls.setVisibility(View.GONE);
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

        // Not null-checked: the layout must contain R.id.recycler, because playTrack and the
        // receivers use this view directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        boolean pendingTrackInfo = false;
        if (bundle != null) {

            // The keys match those written in onSaveInstanceState; LastBad7Html and
            // GettingTrackInfo carry the failed stream URI and the track whose info was being
            // fetched.
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBadHtml = bundle.getString("LastBad7Html");

            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A non-null pending item means an info fetch was in progress, and it also forces a
            // fresh playlist load below with a max age of 0.
            pendingTrackInfo = pendingItem != null;

            trackInfoTitle = bundle.getString("TrackInfoTitle");

            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");

            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

            // Restoring the status text also puts it back into the title view.
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressActive = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;

        Intent intent = getIntent();
        if (intent != null) {

            // -1 when the launch intent has no AutoPlayTrack extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, a first launch from the launcher gives true. Recreation after rotation
        // (bundle present), or a launch with fromNotification true, gives false, and no track is
        // auto-played.
        autoPlayPending = (bundle == null) && !fromNotification;

        // If the manager is already loading or expanding, this activity waits for its broadcast
        // instead of starting another request.
        if (!Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199583_321ad63ff0_track_types, R.array.Shoutcastradio_1615199583_321ad63ff0_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 while the info dialog is showing or pending, otherwise 1000*60*60*24 =
                // 86,400,000 ms.
                long maxAge = showingTrackInfo || pendingTrackInfo ? 0 : 1000 * 60 * 60 * 24; // 24 hours
                startPlaylistLoad(maxAge);

            } else {
                // A list that needs no expansion is built straight from the four resource arrays
                // and installed at once. Auto-play then waits, because refreshAdapter needs a
                // bound service, and onServiceConnected performs it.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615199583_321ad63ff0/radio_playlist_4";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615199583_321ad63ff0_track_files, R.array.Shoutcastradio_1615199583_321ad63ff0_track_titles, R.array.Shoutcastradio_1615199583_321ad63ff0_track_descriptions, R.array.Shoutcastradio_1615199583_321ad63ff0_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                Playlist playlist = resourceBuilder.build();

                this.playlist = playlist;
                refreshAdapter();
            }
        } else {
            // On a fresh start the flags are recomputed; after recreation the restored values
            // stand. The spinner restarts only for an expansion, since the plain load started in
            // onCreate does not show it.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199583_321ad63ff0_track_types, R.array.Shoutcastradio_1615199583_321ad63ff0_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The current rotation is stored in displayRotation, or -1 when no display is returned.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayRotation = -1;
        if (display != null) {
            displayRotation = display.getRotation();
        }
        this.displayRotation = displayRotation;
        
        // Called after the controls are inflated, so the tint reaches the play, pause and stop
        // icons and the texts.
        applyToolbarColor(-1);
    }

    private int displayRotation = -1;

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share is pinned to the action bar with its icon when shareActionAllowed is set, and removed
     * otherwise. The refresh item is kept only when needRefreshAction is set. A spinner requested
     * earlier, while the item did not yet exist (progressActive), is started now that it does.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionAllowed) {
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
            if (progressActive) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Refresh saves the scroll position first, because expansion replaces the list and
     * refreshAdapter later restores that position. The shuffle items leave handled false, so the
     * base class also receives them; the repeat items count as handled only when a list exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share:

                String shareText = "";
                // The share text comes, in order of preference, from an active service (its
                // now-playing text, unless empty or no_track, plus the URI of a remote current
                // item), then from the activity's current item through buildTrackText, and finally
                // from the station name when it is still empty.
                if ((audioService != null) && audioService.isActive())
                {
                    String currentTrack1 = audioService.getNowPlayingText();
                    if ((currentTrack1 != null) && (currentTrack1.length() > 0) && !currentTrack1.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, currentTrack1);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

                    AudioItem currentItem = playlist.getCurrentItem();
                    shareText = buildTrackText(currentItem);
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                handled = false;
                Playlist.ShuffleMode shuffleMode1 = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode1, null);
                break;

            case R.id.shuffle_mode_off:
                handled = false;
                Playlist.ShuffleMode shuffleMode2 = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode2, null);
                break;

            case R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode1 = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode1, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode2 = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode2, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode3 = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode3, null);
                    handled = true;
                }
                break;

            // The stop action is sent to the service as a start command; nothing is sent before
            // the service is bound.
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            default:
                handled = false;
                break;
        }
        // Items not handled here go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list position and current track are written on every pause, and retaining is reset.
        saveListState();
        retaining = false;
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled with interruption, and the pending item and service
        // reference are dropped before the base class tears down; the blink timer is stopped last.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    /**
     * stopProgress collapses the spinner and clears the replay flag. startProgress expands the
     * spinner when the menu item exists; otherwise it sets progressActive so onCreateOptionsMenu
     * can start it later, and that flag is also saved across recreation.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    private void startProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a non-configuration instance is being retained; onPause resets the flag.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingItem is written only when set, so the null check in onCreate tells whether a
        // fetch was running.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the live dialog only while it is showing; otherwise the
        // key is left out and onCreate falls back to 0.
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

        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Each dialog is built once per id until removeDialog is called. The info dialog inflates
     * audio_track_info into trackInfoView, which onPrepareDialog and onSaveInstanceState read, and
     * both OK and cancel clear showingTrackInfo. The progress dialog is indeterminate, and
     * cancelling it cancels the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_TRACK_INFO_ESTABLISHED:

                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();

                break;

            case DIALOG_TRACK_INFO_PROGRESS:

                ProgressDialog progressListener = new ProgressDialog(this);

                dialog = progressListener;

                progressListener.setMessage(getString(R.string.getting_track_info));
                progressListener.setIndeterminate(true);
                progressListener.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            // removeDialog rather than dismiss, so the next showDialog creates a
                            // fresh dialog and onPrepareDialog starts a new fetch.
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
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

    /**
     * Runs before each showing. For the info dialog it fills each section from the trackInfo
     * fields, hiding heading, line and text when a field is null or empty. For the progress dialog
     * it starts the fetch for pendingItem, so every showing begins a new request.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO_ESTABLISHED) {

            if (showingTrackInfo && (trackInfoView != null)) {

                // Set text titles.
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                // An empty title falls back to the track_has_no_title string.
                if (titleView != null) {
                    titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string
                            .track_has_no_title));
                }

                // Artist.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                // Year.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast metadata.
                View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutCastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutCastTextView != null) {
                        shoutCastTextView.setText(trackInfoShoutcast);
                        shoutCastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(View.GONE);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(View.GONE);
                    }
                    if (shoutCastTextView != null) {
                        shoutCastTextView.setVisibility(View.GONE);
                    }
                }

                // Descriptions.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the saved offset is applied after the view has been
                            // laid out.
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
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {

            // Streams get their status through StreamInfoTask2, unless the same URI failed before.
            // Other tracks get title, album, artist and year either from an asset file through
            // AssetInfoTask or from the URI through StreamInfoTask. Each path ends by showing the
            // info dialog.
            if (pendingItem != null) {
                if (pendingItem.trackType.isStream()) {

                    // Stream
                    if (isNewHtml(pendingItem.uri)) {
                        final AudioItem item = pendingItem;
                        pendingItem = item;

                        StreamInfoTask2.Listener listener = new StreamInfoTask2.Listener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                // A null result records this URI in lastBadHtml, so the next
                                // request for it skips the fetch and shows basic info.
                                if (info == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask2 streamInfoTask2 = new StreamInfoTask2(listener);
                        // infoTask is kept so that cancelling the progress dialog, or onDestroy,
                        // can cancel the fetch.
                        infoTask = streamInfoTask2;
                        streamInfoTask2.execute(item.uri);
                    } else {

                        // The stream's status page failed before; show basic info.
                        StreamInfo info = StreamInfo.empty();
                        // showTrackInfo with the empty StreamInfo shows only the item's title and
                        // description.
                        showTrackInfo(pendingItem, info);
                    }
                } else {
                    final AudioItem item = pendingItem;

                    pendingItem = item;
                    TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfo(String title, String album, String artist, String year) {
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);

                            // A missing or empty fetched title falls back to the item's title.
                            // Album, artist and year are used as returned, and null or empty ones
                            // hide their sections.
                            trackInfoTitle = ((title != null) && (title.length() > 0)) ? title : item.title;
                            trackInfoAlbum = album;
                            trackInfoArtist = artist;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;

                            showingTrackInfo = true;
                            showDialog(DIALOG_TRACK_INFO_ESTABLISHED);
                        }
                    };

                    // The asset path is the playlist folder joined to the item URI with "/" when
                    // the folder is non-empty; for example, folder "radio" and URI "a.mp3" open
                    // "radio/a.mp3".
                    if (item.isAsset()) {

                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        infoTask = assetInfoTask;

                        try {
                            String file = item.uri;
                            String path = playlist.folder;
                            if ((path != null) && !"".equals(path)) {
                                file = path + "/" + file;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(file);
                            assetInfoTask.execute(afd);
                        } catch (IOException e) {
                            // A missing asset ends the fetch and shows basic info through
                            // showTrackInfo with a null status.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, null);
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                    }
                }
            } else {
                // With no item to describe, the progress dialog is removed and an error toast is
                // shown, posted so it runs after this preparation returns.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                            Toast.makeText(Shoutcastradio_1615199583_321ad63ff0.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists are reconsidered after a restart. An EXPANDED status triggers a
        // new expansion, and SAVED triggers a load with a max age of 1000*60*60*24 = 86,400,000
        // ms; any other status does nothing. AdManager.reset runs first in both cases.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(1000 * 60 * 60 * 24); // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        // Binds at most once per start: both flags false means there is no connection and none has
        // been requested. Both services are bound with BIND_AUTO_CREATE, which creates them if
        // needed.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // The bind intent carries the START action and PLAYER_TYPE 3; onServiceConnected
            // continues the setup.
            Intent bindIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The audio receiver listens for the five service broadcasts handled in
        // AudioServiceReceiver, and each filter here also adds CATEGORY_DEFAULT.
        if (audioReceiver == null) {

            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {

            IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, setRingtoneFilter);
            }
        }
        // The playlist receiver listens for the manager's loaded, not loaded, saved, expanded and
        // error broadcasts.
        if (playlistReceiver == null) {

            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // If audioService is still set from an earlier connection, this refreshes the controls at
        // once; on a first start it does nothing, and onServiceConnected repeats it.
        updatePlaybackUi();
    }

    /**
     * Applies the manager's results. LOADED and EXPANDED both take the manager's static current
     * playlist, reset repeat to OFF, apply the saved shuffle mode, sync the list into the service
     * and redraw. LOADED also saves the list and refreshes the controls, while EXPANDED stops the
     * spinner. NOT_LOADED falls back to expanding from resources, and an ERROR with
     * ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Sampled before playlist is replaced, because isSameAs compares against the
                // old list. A service with no playlist counts as playing this one, so the new list
                // is handed over.
                final boolean wasPlaying = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));

                // Loaded lists always start with repeat OFF, whatever REPEAT_MODE holds.
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();

                    // The list is handed over again after syncServicePlaylist, which returns early
                    // when the service's list differs. wasPlaying covers a service with no list
                    // and a service on this activity's previous list.
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    // After the reload, a paused session on this list restarts the blinking time.
                    updatePlaybackUi();

                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // Expansion builds the list from resources and starts the spinner.
                expandPlaylist();

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                final boolean wasPlaying = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner stops even when the manager returned no list.
                stopProgress();

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {


            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.ERROR".equals(action)) {

                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // STATUS must name a PlaylistStatus constant, since valueOf throws otherwise;
                    // only ERROR_EXPANDING has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {

                        case ERROR_EXPANDING:
                            stopProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved unless the manager is already saving or expanding. Then the
        // cache sync is cancelled, both services are unbound, the three receivers are unregistered
        // and the cached title and seek bar views are dropped.
        if (playlistExpandable) {
            if (!(Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.isSavingOrExpanding(this))) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            // bindRequested is reset together with serviceBound, so the next onStart binds again.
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
        trackTitleView = null;
        seekBar = null;

        // Also clears progressActive, so a spinner is not replayed after a restart.
        stopProgress();
    }

    /**
     * The manager receives the list through its static current-playlist slot, which is set before
     * the SAVE intent is sent, along with the file name to write.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199583_321ad63ff0_playlist.json");

        Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored; any other
        // position plays that row.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry's item id is the row position and its group id is the action, and
        // onContextItemSelected reads both back. Track info is group 6 and share is group 4, while
        // the sound entries reuse the permission codes 1 to 3; the ringtone entry also requires a
        // phone-capable device. Invalid positions get no entries.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {

                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed) {
                    if (isPhoneDevice()) {
                        menu.add(PERMISSION_REQUEST_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
                    }
                }

                if (notificationAllowed) {
                    menu.add(PERMISSION_REQUEST_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmAllowed) {
                    menu.add(PERMISSION_REQUEST_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id carries the track index and the group id the action; an id of -1 goes
        // straight to the base class. For the sound groups, setSoundWithPermission runs directly
        // when system settings may be written; otherwise requestWriteSettingsPermission asks for
        // that first and onActivityResult resumes the request. Every group handled here returns
        // true, even when nothing was done.
        boolean handled = false;
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            switch (item.getGroupId())
            {
                case PERMISSION_REQUEST_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERMISSION_REQUEST_SET_RINGTONE, trackIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_SET_RINGTONE, trackIndex);
                        }
                    }
                    handled = true;
                    break;

                case PERMISSION_REQUEST_SET_NOTIFICATION:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERMISSION_REQUEST_SET_NOTIFICATION, trackIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_SET_NOTIFICATION, trackIndex);
                        }
                    }
                    handled = true;
                    break;

                case PERMISSION_REQUEST_SET_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(PERMISSION_REQUEST_SET_ALARM, trackIndex);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_REQUEST_SET_ALARM, trackIndex);
                        }
                    }
                    handled = true;
                    break;

                case 4:
                    if (shareAllowed) {
                        int textId;

                        Intent shareIntent = null;
                        // The share text comes from buildTrackText for that row, with the station
                        // name as fallback when it is empty; a missing list or item only shows a
                        // toast.
                        if (playlist != null) {

                            AudioItem shareItem = playlist.getItem(trackIndex);
                            if (shareItem != null) {
                                String shareText = buildTrackText(shareItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                textId = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, textId, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            textId = R.string.error_no_playlist;
                            Toast.makeText(this, textId, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                case 6:
                    if (playlist != null) {

                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {

                            // The item is parked in pendingItem and the progress dialog is shown;
                            // onPrepareDialog starts the fetch from there.
                            pendingItem = trackItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    handled = true;
                    break;

                // Downloads the track and plays it when the download is done. A PendingIntent
                // carries the PLAY command (index, player type 3, playlist id, manager prefix,
                // title) together with a nested PendingIntent that reloads the saved playlist.
                // Streams and non-downloadable items are skipped.
                case 11:
                    if (playlist != null) {

                        AudioItem downloadItem = playlist.getItem(trackIndex);
                        if (downloadItem != null) {
                            if (downloadItem.isDownloadable() && !downloadItem.trackType.isStream()) {

                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next; the system treats PendingIntents with equal
                                // request codes and equal intents as the same one.
                                int requestId = RequestCodes.next();

                                Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                                if (playlist != null) {
                                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                                }
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.getActionPrefix());
                                if ((downloadItem.title != null) && !downloadItem.title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", downloadItem.title);
                                }

                                Intent loadIntent = Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615199583_321ad63ff0_playlist.json");
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                                PendingIntent playPendingIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                                if (playPendingIntent != null) {
                                    // A bound cache service is called directly; otherwise the
                                    // DOWNLOAD action is sent to AudioCacheService with AUTOPLAY
                                    // true and the play PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(downloadItem.uri, false, true, playPendingIntent);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", downloadItem.uri);
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playPendingIntent);

                                        startService(intent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // Download only: the DOWNLOAD action with AUTOPLAY false when the cache service is
                // not bound, otherwise downloadIfMissing.
                case 12:
                    if (playlist != null) {

                        AudioItem downloadItem = playlist.getItem(trackIndex);
                        if (downloadItem != null) {
                            if (downloadItem.isDownloadable() && !downloadItem.trackType.isStream()) {
                                if (audioCacheService == null) {
                                    Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", downloadItem.uri);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);

                                    startService(intent);
                                } else {
                                    audioCacheService.downloadIfMissing(downloadItem.uri);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs a bound cache service; without one nothing is sent.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem delDownloadItem = playlist.getItem(trackIndex);
                            if (delDownloadItem != null) {
                                audioCacheService.cancelDownload(delDownloadItem.uri);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Groups 14 and 15 both simply play the row.
                case 14:
                case 15:
                    playTrack(trackIndex);
                    getEventName();
                    getActivityTitleForAnalytics();
                    handled = true;
                    break;

                // Pause (16) and stop (17) act only when the service is on this list and the row
                // is the list's current index; other rows are ignored.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                            if (isCurrentPlaylist) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                            if (isCurrentPlaylist) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Stops playback when the row is the current track, and resets the downloaded size
                // of the row's URI to 0 whenever the cache service is bound. The rows are redrawn
                // when anything changed, and stopping counts as a change even without a bound
                // cache service.
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                            boolean update = false;
                            if (isCurrentPlaylist) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stop();
                                update = true;
                                if (audioCacheService != null) {
                                    audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                                }
                            } else {
                                if (audioCacheService != null) {
                                    update = true;
                                    audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                                }
                            }
                            if (update) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // Deletes the row's downloaded file, directly through a bound cache service or
                // with the DELETE action otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem removeItem = playlist.getItem(trackIndex);
                        if (removeItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", removeItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteDownload(removeItem.uri);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Unknown groups go to the base class.
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /** StreamInfoResultListener's accessor: the stream info goes to the dialog. */
    static void showStreamInfo(Shoutcastradio_1615199583_321ad63ff0 page, AudioItem item, StreamInfo info) {
        // Goes through showTrackInfo, so the work is posted to handler and the fetch state is
        // cleared there as well.
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615199583_321ad63ff0 page) {
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615199583_321ad63ff0 page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615199583_321ad63ff0 page) {
        page.pendingItem = null;
    }
}
