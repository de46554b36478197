/*
 * Runs a radio station screen: a RecyclerView of playlist entries with play, pause and stop
 * controls that drive a bound audio service through intents. The playlist is either built at once
 * from resource arrays or requested from the playlist manager service, which loads a saved JSON
 * file or expands the arrays and answers with local broadcasts that PlaylistManagerReceiver
 * adopts. Services are bound and receivers registered in onStart and released in onStop. Audio
 * broadcasts change the screen only while the service plays this activity's list. Context menu
 * actions start downloads, a multi-step sound permission flow, sharing, and a track info dialog
 * filled by background tasks.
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
 * The activity is its own click listener for the transport buttons and its own item-click and
 * context-menu listener for PlaylistAdapter; refreshList passes this for all three roles when it
 * creates the adapter.
 */
public class Shoutcastradio_1615201653_45a11377ef extends MivorioActivity implements View.OnClickListener,PlaylistAdapter.ItemClickListener,PlaylistAdapter.ContextMenuListener {

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Uses the same string resource that onCreate passes to setTitle, so the reported title
        // matches the toolbar title.
        return getString(R.string.Shoutcastradio_1615201653_45a11377ef_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Reads the string-array resource on every call; nothing here caches it.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private static boolean enabled = true;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable queries it
     * with the fixed key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this,"material");
    }

    @Override
    protected void setContentView () {
        // onCreate looks up R.id.recycler, the R.id.music_controls stub and the track title and
        // time views after this runs, and it uses the recycler view without a null check, so this
        // layout must provide that view.
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds share text of the form title (album, artist, year) and wraps it in the listening_to
     * format string. Parts that are null or empty are skipped along with their comma; for example
     * title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". With no title,
     * only the item's URI is used. A null item yields the format string around an empty text.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of album, artist or year has
                // text, so a bare title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    // Album always leads when present, then artist and year follow after commas;
                    // without an album the artist leads, and a year alone appears as "(1999)".
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) title += ", " + artist;
                        if (hasYear) title += ", " + year;
                    }
                    else {
                        if (hasArtist) {
                            title += artist;
                            if (hasYear) title += ", " + year;
                        }
                        else if (hasYear) title += year;
                    }
                    title += ")";
                }
                // Remote items also carry their URI after a space, so shared text for a stream
                // names both the title and where it can be heard.
                if (item.isRemote()) {
                    if (title.length() > 0) title += " ";
                    title += item.uri;
                }
                text = title;
            }
            else {
                // Without a title the URI is used even for items that are not remote; an empty URI
                // leaves the text empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is the permission type that setSoundWithPermission passed to
        // requestPermissions (1, 2 or 3), which tells which kind of sound to set; the track index
        // comes from pendingPermissionRequest, stored before the request.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_RINGTONE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingPermissionRequest still holds the track index because the pending
                    // fields are cleared only after this switch.
                    setAsSound(pendingPermissionRequest,RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_EXTERNAL_STORAGE_NOTIFICATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest,RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_EXTERNAL_STORAGE_ALARM_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest,RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            // Codes this class does not own go to the base class, but the pending fields below are
            // still cleared.
            default: super.onRequestPermissionsResult(requestCode,permissions,grantResults); break;
        }

        // Both pending fields return to -1 whatever the outcome, so a later write-settings result
        // cannot resume a request that has already been answered.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Handles the return from the system write-settings screen opened by
     * setSoundWithSettingsPermission. If the user granted the right and a request is pending, the
     * flow continues with the storage permission step; if not, the pending request is dropped. The
     * base class always receives the result as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) setSoundWithPermission(pendingPermissionType,pendingPermissionRequest);
            }
            else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }

        super.onActivityResult(requestCode,resultCode,resultData);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A sound request that waits for the user: the type is one of the REQUEST_EXTERNAL_STORAGE
     * constants (1 ringtone, 2 notification, 3 alarm) and the request is the track index. The
     * value -1 in either field means nothing is pending.
     */
    private int pendingPermissionType = -1, pendingPermissionRequest = -1;

    /**
     * The same listener is attached to both buttons and tells them apart by its which argument.
     * Dismissing the dialog with back or a tap outside goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, confirmListener).setNegativeButton(android.R.string.cancel, confirmListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Every context menu entry carries the track index as its item id and the action as its group
     * id, so one switch dispatches all actions. An item id of -1 and unknown groups are passed to
     * the base class; every group handled here reports true even when its guard skipped the work.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            // Setting a sound needs two rights on Android 6 and later: write-settings, asked
            // through a system screen, then storage, asked at runtime. canWriteSettings is true on
            // older versions, so there only the storage step runs.
            case MENU_GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_EXTERNAL_STORAGE_RINGTONE_PERMISSION,itemId);
                    }
                    else {
                        setSoundWithSettingsPermission(REQUEST_EXTERNAL_STORAGE_RINGTONE_PERMISSION,itemId);
                    }
                }
                break;
            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_EXTERNAL_STORAGE_NOTIFICATION_PERMISSION,itemId);
                    }
                    else {
                        setSoundWithSettingsPermission(REQUEST_EXTERNAL_STORAGE_NOTIFICATION_PERMISSION,itemId);
                    }
                }
                break;
            case MENU_GROUP_ALARM_SOUND:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_EXTERNAL_STORAGE_ALARM_PERMISSION,itemId);
                    }
                    else {
                        setSoundWithSettingsPermission(REQUEST_EXTERNAL_STORAGE_ALARM_PERMISSION,itemId);
                    }
                }
                break;
            // Only records the item and opens the progress dialog; the lookup itself starts in
            // onPrepareDialog for DIALOG_GETTING_TRACK_INFO, which reads pendingItem.
            case MENU_GROUP_TRACK_DETAILS:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case MENU_GROUP_SHARE_LINK_OR_TITLE:
                if (shareAllowed) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareText = describeItem(audioItem);
                            // If the description comes back empty, the station name found through
                            // accentColorIndex is shared instead.
                            if (shareText.length() == 0) shareText = getString(R.string.listening_to,StationNames.getStationName(this,accentColorIndex));

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
                    if (sendIntent != null) startActivity(sendIntent);
                }
                break;

            // Download-then-play: builds a PendingIntent that, once fired, tells the audio service
            // to play this track of this playlist as a radio player. It also nests a second
            // PendingIntent that reloads the saved playlist JSON through the manager. Streams and
            // items that are not downloadable are skipped.
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        PendingIntent playIntent = null;

                        // A fresh request code per PendingIntent matters because getService with
                        // flags 0 returns an existing matching PendingIntent and keeps its old
                        // extras; new codes keep the track index and title of this request.
                        int requestCode = RequestCodes.next();
                        Playlist listPlaylist = playlist;

                        String title = audioItem.title;
                        Intent audioIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE_RADIO);
                        if (listPlaylist != null) audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", listPlaylist.id);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615201653_45a11377ef_PlaylistManager.getPreferencesName());
                        if (title != null && !title.isEmpty())
                            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);

                        Intent intent = Shoutcastradio_1615201653_45a11377ef_PlaylistManager
                                .createLoadIntent(this, "Shoutcastradio_1615201653_45a11377ef_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), intent, 0);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        playIntent = PendingIntent.getService(this, requestCode, audioIntent, 0);

                        if (playIntent != null) {
                            // With the cache service bound, the download is requested directly;
                            // otherwise the cache service is started with a DOWNLOAD intent
                            // carrying the same URI, the autoplay flag and the play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, playIntent);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();

                    }
                }
                break;
            // Same filters as the download entry but without autoplay; downloadIfMissing is used
            // on the bound service, while the fallback intent sets AUTOPLAY to false.
            case MENU_GROUP_SAVE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case MENU_GROUP_STOP_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent route for it as
                // there is for downloading and deleting.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            // Resets the track's downloaded size to zero. If the track is the one the service is
            // currently on in this list, playback is stopped first with autoplay off, and then the
            // size is reset. Otherwise the size is reset only when the cache service is bound. The
            // list is redrawn only when one of these happened.
            case MENU_GROUP_RESET_PRIORITY:
                if (audioService != null && playlist != null) {
                    boolean needUpdate = false;
                    boolean isCurrent = playlist.isSameAs(audioService.getPlaylist())  && playlist.isCurrentIndex(itemId);
                    if (isCurrent) {
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) audioCacheService.setDownloadedSize(playlist.getUri(itemId),0);
                        needUpdate = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId),0);
                        needUpdate = true;
                    }

                    if (needUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case MENU_GROUP_DELETE_CACHED:
                // Deletes the cached file through the bound cache service, or by starting the
                // cache service with a DELETE intent for the same URI when it is not bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService != null) audioCacheService.deleteDownload(audioItem.uri);
                        else {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            // Both play entries share one path; playTrack starts playback of the track from this
            // list and selects it.
            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY_LOCAL:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
            break;
            case MENU_GROUP_PAUSE: {
                // Pause and stop act only when this row is the current track of the list the
                // service is playing; otherwise the tap does nothing. The action is sent with
                // startService, so the service receives it as a command and not through the
                // binding.
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    if (isCurrent) {
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
            }   break;

            case MENU_GROUP_STOP: {
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    if (isCurrent) {
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
            }   break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * True only when a service reference exists, a playlist exists, and the service's playlist is
     * the same list as this one. Receivers and UI updates use it so that playback of another list
     * does not change this screen.
     */
    private boolean isPlaylistActive() {
        if (audioService == null) return false;
        if (playlist == null) return false;
        return playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Group ids passed to ContextMenu.add; the item id of each entry is the track index, and
     * onContextItemSelected switches on these values.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE_LINK_OR_TITLE = 4;
    private static final int MENU_GROUP_TRACK_DETAILS = 6;
    private static final int MENU_GROUP_DOWNLOAD = 11;
    private static final int MENU_GROUP_SAVE = 12;
    private static final int MENU_GROUP_STOP_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_LOCAL = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_PRIORITY = 18;
    private static final int MENU_GROUP_DELETE_CACHED = 19;

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen; it differs from the storage permission
     * codes 1 to 3, so onActivityResult can recognise it.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Sent to the audio service with every handoff, through playerType or the PLAYER_TYPE extra.
     */
    private static final int PLAYER_TYPE_RADIO = 3;

    /**
     * Gate both the context menu entries and their handlers; with these values only the track info
     * and share entries are added to the menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    @Override
    public void onItemClicked(int index) {
        // A negative index, such as RecyclerView.NO_POSITION (-1), is ignored.
        if (index < 0) return;
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int itemId) {
        // Builds the menu only for a valid index. The header uses the item title, or a generic
        // title when the item is missing; in that case the track info entry is left out.
        if (playlist != null && playlist.isValidIndex(itemId)) {
            AudioItem audioItem = playlist.getItem(itemId);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(MENU_GROUP_TRACK_DETAILS, itemId, 0, R.string.audio_context_menu_track_info);
            }
            else menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneAllowed && hasTelephony()) menu.add(MENU_GROUP_RINGTONE, itemId, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed) menu.add(MENU_GROUP_NOTIFICATION_SOUND, itemId, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed) menu.add(MENU_GROUP_ALARM_SOUND, itemId, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed) menu.add(MENU_GROUP_SHARE_LINK_OR_TITLE, itemId, 0, R.string.audio_context_menu_share);
        }
    }

    private boolean canWriteSettings() {
        // Before Android 6 the write-settings right is granted at install, so this returns true
        // there without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.System.canWrite(this); else return true;
    }

    /**
     * True when the device can place calls. A missing TelephonyManager is treated as having
     * telephony, while PHONE_TYPE_NONE, as on a tablet without a phone radio, gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Stores the pending request, then asks the user whether to open the write-settings screen. OK
     * opens the screen for this package and the answer arrives in onActivityResult under
     * REQUEST_WRITE_SETTINGS. Cancel, any other button and dismissing the dialog clear the pending
     * fields.
     */
    private void setSoundWithSettingsPermission(final int permissionType, final int trackIndex) {
        pendingPermissionType = permissionType;
        pendingPermissionRequest = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI opens the settings entry of this app rather
                                // than the general list of apps.
                                intent.setData(Uri.parse("package:" + "com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                        }
                    }
                }
                ,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                }
        );
    }

    /**
     * Stays -1 until onCreate fills it from StationNames.getTitleResId; the share actions pass it
     * to StationNames.getStationName for their fallback text.
     */
    int accentColorIndex = -1;
    /**
     * White with alpha 0xDF, about 87 percent opaque, used until applyAccentColor picks a color
     * from the theme or the toolbar swatch.
     */
    private int buttonColor = 0xDFFFFFFF;
    private int themeAccent = 0xDFFFFFFF;

    /**
     * Set only from a toolbar swatch that is not pure white, and then painted onto the music
     * controls.
     */
    private int toolbarColor;

    /**
     * Tints the player controls. Opaque white (0xFFFFFFFF) is treated as a request to use the text
     * color of the toolbar theme. If the theme attribute cannot be resolved, buttonColor keeps its
     * previous value. themeAccent starts as buttonColor and becomes the theme's accent color when
     * a toolbar theme exists.
     */
    private void applyAccentColor(int color) {
        if (color == 0xFFFFFFFF) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this,R.attr.toolbar_theme);
            if (toolbarTheme != 0) buttonColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this,toolbarTheme));
        }
        else buttonColor = color;

        themeAccent = buttonColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this,R.attr.toolbar_theme);
        if (toolbarTheme != 0) themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this,toolbarTheme),buttonColor);

        ImageView playView = (ImageView)findViewById(R.id.play);
        // SRC_IN keeps the shape and alpha of the icon and replaces its color, so the play, pause
        // and stop icons take buttonColor.
        if (playView != null) playView.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) pauseView.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setTextColor(buttonColor);
        TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setTextColor(buttonColor);
        ImageView stopView = (ImageView)findViewById(R.id.stop);
        if (stopView != null) stopView.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchBackgroundColor, int buttonColor) {
        // A pure white swatch leaves the controls background as it is; the button color is applied
        // in every case, and white there again means the theme's text color.
        if (swatchBackgroundColor != 0xFFFFFFFF) {
            toolbarColor = swatchBackgroundColor;
            LinearLayout playerControls = (LinearLayout)findViewById(R.id.music_controls);
            if (playerControls != null) playerControls.setBackgroundColor(toolbarColor);
        }
        applyAccentColor(buttonColor);
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Returns "radio_event": the type name in lower case plus a suffix.
     */
    private static String getEventName() {return "Radio".toLowerCase() + "_event";}

    /**
     * Asks the playlist manager to build the list from the resource arrays and save it as JSON. An
     * empty playlist shell with name, source, shuffle and repeat modes and owner class is
     * registered as the manager's current playlist before the service starts. The answer arrives
     * as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, which reads the result back with
     * getCurrentPlaylist.
     */
    private void startPlaylistExpand() {
        String cls = this.getClass().getName();
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615201653_45a11377ef_PlaylistManager.class);

        Playlist.PlaylistExpander pb = new Playlist.PlaylistExpander(this);
        // The same name, source and modes as the playlist that onCreate builds directly from the
        // arrays.
        pb.name = "Shoutcastradio_1615201653_45a11377ef" + "/" + "radio_playlist_19";
        pb.source = Playlist.PlaylistSource.AUTOMATIC;
        pb.shuffleMode = getShuffleMode();
        pb.repeatMode = Playlist.RepeatMode.OFF;
        pb.ownerClassName = cls;
        Shoutcastradio_1615201653_45a11377ef_PlaylistManager.setCurrentPlaylist(pb.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",R.array.Shoutcastradio_1615201653_45a11377ef_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",R.array.Shoutcastradio_1615201653_45a11377ef_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Shoutcastradio_1615201653_45a11377ef_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Shoutcastradio_1615201653_45a11377ef_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201653_45a11377ef_playlist.json");
        // Asks the manager to write the expanded list to the JSON file, which is why the EXPANDED
        // branch of the receiver does not save it again.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Shows the refresh spinner now, or marks it to start once the options menu exists.
        startRefreshProgress();
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds: onCreate
     * passes 0 while a track info dialog is up or pending, otherwise 86400000 (24 hours), as does
     * onRestart. The answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
     * expand the list from the resources.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615201653_45a11377ef_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME","Shoutcastradio_1615201653_45a11377ef_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAge);

        startService(intent);
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only, or absent, makes setAsSound refuse.
     */
    private static boolean isExternalStorageMounted() {return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());}

    /**
     * Runs the storage permission step of setting a sound, with the type and track kept in the
     * pending fields. If the permission is missing, the type is used as the request code, either
     * directly or after a rationale dialog. The method then returns with the fields still set for
     * onRequestPermissionsResult. With the permission granted, the sound is set at once and the
     * fields are cleared.
     */
    private void setSoundWithPermission(int permissionType, int trackIndex) {
        pendingPermissionType = permissionType;
        pendingPermissionRequest = trackIndex;
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // Reads the pendingPermissionType field, which holds this
                                        // call's permissionType unless another request has
                                        // replaced it before the user tapped OK.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615201653_45a11377ef.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},pendingPermissionType);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        }
                );
            }
            else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionType);
            }
            return;
        }
        else {
            // There is no default branch: a type outside 1 to 3 sets nothing and only clears the
            // pending fields.
            switch (permissionType) {
                case REQUEST_EXTERNAL_STORAGE_RINGTONE_PERMISSION:
                    setAsSound(trackIndex,RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_EXTERNAL_STORAGE_NOTIFICATION_PERMISSION:
                    setAsSound(trackIndex,RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_EXTERNAL_STORAGE_ALARM_PERMISSION:
                    setAsSound(trackIndex,RingtoneManager.TYPE_ALARM);
                    break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, item not a live stream, and
     * telephony when a ringtone is wanted. Each failure shows its own toast. If all pass,
     * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
     * type; its answers arrive at SetRingtoneReceiver.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    if (audioItem.type.isStream()) {
                        // soundTypeName names the kind of sound in the message, for example the
                        // ringtone string for TYPE_RINGTONE.
                        Toast.makeText(this,getString(R.string.unable_to_set_live_stream,soundTypeName(type)),Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only ringtones need telephony; notification and alarm sounds can still be
                    // set on a device without a phone radio.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi,Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);

                    startService(intent);
                }
                else Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
            }
            else Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
        }
        else Toast.makeText(this,getString(R.string.unable_to_set_no_external_storage,soundTypeName(type)),Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other type throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String soundTypeName(int type) {
        int typeResource = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: typeResource = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: typeResource = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: typeResource = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(typeResource);
    }

    // Shows the track info dialog once the info for an item has been gathered
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastMetadata metadata) {
        // The task and pending item are cleared at once on the calling thread. The dialog work is
        // posted to the handler, which belongs to the thread that created the activity, so
        // callbacks from the info tasks can reach it.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog drops the progress dialog instance, so the next showDialog for
                    // it builds a new one through onCreateDialog.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(audioItem, metadata);
                    // Each new track info dialog opens with its description scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    canRequestShoutcastInfo(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the track info fields from the playlist item and any metadata, which is compared by
     * reference with ShoutcastMetadata.empty(). With metadata, a song title is appended after two
     * line separators, for example "Station", blank line, "Tune". Five lines follow: online state,
     * current and unique listeners, peak, maximum and bitrate. Artist, album and year are cleared
     * so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
        String shoutcastText;
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? audioItem.title + separator + separator + metadata.getSongTitle() : audioItem.title;
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
        }
        else {
            // Without metadata, only the item's title and description are shown, and the metadata
            // section is hidden.
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    // Accessors that StreamInfoResultListener, TrackInfoCallback and ShowEmptyTrackInfoRunnable
    // call.
    static void showStreamInfo(Shoutcastradio_1615201653_45a11377ef activity, AudioItem audioItem, ShoutcastMetadata metadata) {
        // Calls showTrackInfo, which clears the task and pending item and posts the dialog work to
        // the handler.
        activity.showTrackInfo(audioItem, metadata);
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615201653_45a11377ef activity) {
        // Zero makes the next onPrepareDialog scroll the description to the top.
        activity.trackInfoScrollY = 0;
    }

    static void clearInfoTask(Shoutcastradio_1615201653_45a11377ef activity) {
        // With infoTask null, neither the progress dialog's cancel listener nor onDestroy will
        // cancel the task.
        activity.infoTask = null;
    }

    static void clearPendingItem(Shoutcastradio_1615201653_45a11377ef activity) {
        // With pendingItem null, onSaveInstanceState stops saving it, so a recreated activity does
        // not restart the lookup.
        activity.pendingItem = null;
    }

    /**
     * False for a null URL and for the one URL stored in lastBadHtml, which is kept across
     * recreation; onPrepareDialog then shows the dialog with empty metadata instead of starting a
     * lookup.
     */
    private boolean canRequestShoutcastInfo(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Needs the bound cache service, a non-empty file name and an existing file at the cache path;
     * CacheSyncTask calls it for each cached item, so it touches the disk on the task's thread.
     */
    private boolean isCachedFileAvailable(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getCacheFilePath(filename)).exists();
    }

    /**
     * Adopts playlists produced by the playlist manager. LOADED and EXPANDED both replace the
     * list, force repeat off and the saved shuffle mode, and hand the list to the service. They
     * differ in that LOADED also saves the list and updates the playback UI, while EXPANDED ends
     * the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playNow = true;
                // Computed before playlist is replaced, so it compares against the list shown
                // until now. Since && binds tighter than ||, playNow is false when there is no
                // service, or when the service holds a different non-null list; a service with no
                // list gives true.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    playNow = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadPlaylist = Shoutcastradio_1615201653_45a11377ef_PlaylistManager.getCurrentPlaylist();
                if (loadPlaylist != null) {
                    playlist = loadPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Keeps the service's current track and playback state when the service
                    // already plays this list; a different list is left alone.
                    setTrackAudioServicePlaylist(playlist);

                    refreshList();
                    // Writes the loaded list straight back to the JSON file, passing it to the
                    // manager as its current playlist.
                    savePlaylistToFile();

                    // When the service had no list or this same one, it is given the new instance
                    // again and marked as a radio player.
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_RADIO;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isPlaylistActive()) {
                        AudioService.PlaybackState pbState = audioService.getState();
                        // A paused playback stops the blinking of the time view, as
                        // onServiceConnected does for the same state.
                        if (pbState == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) blinkController.stop();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is built again from the resource arrays.
                startPlaylistExpand();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playNow = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    playNow = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadPlaylist = Shoutcastradio_1615201653_45a11377ef_PlaylistManager.getCurrentPlaylist();
                if (loadPlaylist != null) {
                    playlist = loadPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setTrackAudioServicePlaylist(playlist);

                    refreshList();

                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_RADIO;
                    }
                }
                // The spinner stops even when the manager had no current playlist to adopt.
                stopRefreshProgress();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws;
                    // only ERROR_EXPANDING ends the spinner here.
                    PlaylistStatus pls = PlaylistStatus.valueOf(status);
                    switch (pls) {
                        case ERROR_EXPANDING: stopRefreshProgress(); break;
                        default: break;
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
     * Reflects the audio service's broadcasts in the controls. Every action is ignored unless
     * isPlaylistActive, so playback of another list leaves this screen alone. The handlers reset
     * or update the seek bar, time text, track title and play/pause buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) return;

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must name an AudioService.PlaybackState constant; Enum.valueOf
                // throws for any other string, and for null.
                AudioService.PlaybackState pbState = AudioService.PlaybackState.valueOf(state);

                // Preparing: shows the now-playing text, shows pause, starts the blinking of the
                // time view and resets progress to "0:00".
                if (pbState == AudioService.PlaybackState.Preparing) {
                    if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                    updatePlayControls(true);
                    if (blinkController != null && currentTimeView != null) {
                        blinkController.start();
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null) seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                else if (pbState == AudioService.PlaybackState.Stopped) {
                    // onStop clears seekBar, so it is looked up again here before being reset.
                    if (seekBar == null)  seekBar = (SeekBar) findViewById(R.id.seekbar);
                    if (seekBar != null) seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                    updatePlayControls(false);
                    if (blinkController != null && currentTimeView != null) {
                        blinkController.start();
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared unless it already shows the no_track text.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");
                }
                else if (pbState == AudioService.PlaybackState.Paused) {
                    updatePlayControls(false);
                    if (blinkController != null) blinkController.stop();
                }
                else if (pbState == AudioService.PlaybackState.Playing) {
                    updatePlaybackUi();
                    updatePlayControls(true);
                    if (blinkController != null && currentTimeView != null) {
                        blinkController.start();
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                }

                // Runs after every state change so the rows can redraw their playing state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is formatted by TimeFormatter for the time text; the seek bar
                    // receives the same value, and it is updated only while it is cached.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(com.mivorio.dev315366.app303886.TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(com.mivorio.dev315366.app303886.TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A real text received while the service
                // is stopped blanks the title, unless the title currently shows no_track.
                if (text != null && text.length() != 0) {
                    if (audioService != null  && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) text = "";
                    }
                } else text = getString(R.string.no_track);
                setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // Error messages replace the track title; a missing message leaves the title
                // unchanged.
                if (text != null) setTrackTitle(text);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    
    // Audio service
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // The binder exposes the service through serviceReference. Once connected, the UI is
        // refreshed and the playlists are reconciled; then any autoplay that is due runs.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder b = (ServiceBinder)binder;
            audioService = (AudioService)b.serviceReference.get();

            // Setting serviceBound stops onStart and playTrack from binding again.
            serviceBound = true;
            updatePlaybackUi();

            if (audioService != null  && isPlaylistActive()) {
                AudioService.PlaybackState pbState = audioService.getState();
                if (pbState == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) blinkController.stop();
                }
            }

            // If the playlist has not arrived yet, this block is skipped; refreshList then runs
            // the pending autoplay once the list arrives and the service is known.
            if (playlist != null && audioService != null){
                Playlist serviceList = audioService.getPlaylist();
                // An empty service receives this list without autoplay. A service on the same list
                // keeps its instance, which becomes this activity's list and the adapter's, so the
                // current index and state match what is playing.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE_RADIO;
                    audioService.setAutoPlay(false);
                }
                else {
                    if (playlist.isSameAs(serviceList)) {
                        playlist = serviceList;
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(serviceList);
                    }
                }

                // An explicit track from the launch intent wins over the generic autoplay of track
                // 0. Both flags are cleared so the autoplay happens once.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // For example, a launch intent with AutoPlayTrack 3 plays track 3 when canAutoPlay
                // holds; otherwise the request is dropped.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag changes; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Selects the track in this list, then resolves it through the adapter and returns early when
     * there is no adapter or no item at that index. The service gets this list and a play command
     * with the index through startService. If the service is not bound yet, it is bound with the
     * same intent; otherwise the UI refreshes at once.
     */
    private void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? adapter.getItem(index) : null;
        if (selectedItem == null) return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE_RADIO;
            audioService.setAutoPlay(false);
            Intent streamIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(streamIntent);

            // Dropping the cached title view makes updatePlaybackUi fetch the now-playing text
            // again, since it sets the title only when this view is null.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(streamIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else updatePlaybackUi();
        }
    }

    // Hands the loaded playlist to the audio service, keeping the current track when it is the same list
    private void setTrackAudioServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or without a new list. A service with no list receives
        // the new one as is, with no index or state carried over.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.ensureInitialized();
                // Playlist.ensureInitialized() runs first because the sameness and match checks here
                // depend on it. When the service already holds this exact list object, the index
                // search is skipped and only the playback state is copied.
                if (!serviceList.isSameInstance(playlist)) {
                    // A service playing a different list keeps it: the method returns before
                    // setPlaylist, so no handoff happens.
                    if (!serviceList.isSameAs(newPlaylist)) return;
                    int index = serviceList.getCurrentIndex();
                    // The service list's index is kept if it still points at the item the service
                    // is playing. Otherwise the item is searched in the new list by identity, then
                    // by URI. For example, if the item playing is at position 5 of the new list,
                    // the index becomes 5.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else index = -1;
                    }
                    // Only a valid index is applied; -1 leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                // The new list takes over the service's playback state before replacing the
                // service's list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = PLAYER_TYPE_RADIO;
        }
    }

    
    // Cache service
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // The cache index file is set before the per-playlist cache file is merged into it; both
        // are fixed names declared in this class.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder b = (ServiceBinder)binder;
            audioCacheService = (AudioCacheService)b.serviceReference.get();

            cacheBound = true;

            audioCacheService.setCacheFile(CACHE_INDEX_FILENAME);
            audioCacheService.mergeCache(PLAYLIST_CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Only the flags are reset here; audioCacheService keeps its last reference.
            cacheHolder = null;
        }
    };
    
    /**
     * These keys live in the named file from getAudioPreferences, not in the activity's own
     * preferences where the list position is kept.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    private SharedPreferences getAudioPreferences() {
        // A named file: any code that opens the same name sees these values, unlike
        // getPreferences, which is tied to this activity class.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * A saved shuffle mode wins; a stored string that is not a ShuffleMode name makes valueOf
     * throw. Without one, the mode comes from this playlist, then from the service, then
     * SEQUENTIAL; with neither list nor service, the result is SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAudioPreferences().getString(PREF_PLAYLIST_MODE, null);
        Playlist.ShuffleMode result = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (result == null) result = playlist != null ? playlist.shuffleMode : audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
        return result;
    }

    /**
     * Scrolls to the row saved by saveListState, or to the top when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int restoreTrack = sp.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(restoreTrack);
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible (NO_POSITION). It also
     * saves the playlist's playback state name and current index. commit writes to disk before
     * returning.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int currentTrack = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentTrack == RecyclerView.NO_POSITION) currentTrack = 0;

            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor ed = sp.edit();
                if (ed != null) {
                    ed.putInt("listIndex", currentTrack);

                    if (playlist != null) {
                        ed.putString(KEY_PLAYER_STATE, playlist.playbackState.name());
                        ed.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    ed.commit();
                }
            }
        }
    }

    /**
     * Protected and read by CacheSyncTask to redraw the list after it changes cache states.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Activity creation
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers all receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615201653_45a11377ef_activity_title);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is replaced by radio_controls. NO_ID leaves the inflated root with the id
            // its own layout gives it rather than one set here.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }

        // Looked up after the stub is inflated, since findViewById only finds views already in the
        // hierarchy.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);
        
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The adapter is attached later, by refreshList, once a playlist exists.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColorIndex == -1) accentColorIndex = StationNames.getTitleResId(this);

        // Never set to true here, so autoPlayPending is true only on a fresh start not opened from
        // the notification. For example, a first launch gives true, while recreation after
        // rotation gives false.
        boolean explicitlySet = false;

        boolean saveInstanceExists = false;
        boolean needTrackInfo = false;

        if (savedInstanceState != null) {
            saveInstanceExists = true;

            // A track info dialog that was showing, or a lookup still in flight, counts as needed,
            // which makes the playlist load below use a maximum age of 0.
            needTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = needTrackInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_NOT_INFO_HTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingItem != null) needTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL,0);

            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // Restores the last title text, so the screen shows it before the service connects.
            if (statusText != null) setTrackTitle(statusText);
            progressActive = savedInstanceState.getBoolean(KEY_PROGRESS_ACTIVE);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        }

        boolean autoFromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested; a value of 0 or more is played once by refreshList
            // or onServiceConnected.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack",-1);
            autoFromNotification = intent.getBooleanExtra("fromNotification",false);
        }

        autoPlayPending = !saveInstanceExists && !autoFromNotification ? true : explicitlySet;

        // When the manager is not already loading, an expandable playlist is requested from it,
        // and the refresh action is shown. Otherwise the list is built right away from the four
        // resource arrays.
        if (!Shoutcastradio_1615201653_45a11377ef_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,R.array.Shoutcastradio_1615201653_45a11377ef_track_types,R.array.Shoutcastradio_1615201653_45a11377ef_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                long minAge = 0;
                // 86400000 ms is 24 hours; 0 is passed while a track info dialog is showing or
                // pending.
                if (!showingTrackInfo  && !needTrackInfo)  minAge = 86400000L;
                startPlaylistLoad(minAge);
            }
            else {

                String cls = this.getClass().getName();

                Playlist.PlaylistExpander pb = new Playlist.PlaylistExpander(this);
                pb.name = "Shoutcastradio_1615201653_45a11377ef" + "/" + "radio_playlist_19";
                Playlist.PlaylistExpander resourceExpander = pb.withResources(this
                        ,R.array.Shoutcastradio_1615201653_45a11377ef_track_files
                        ,R.array.Shoutcastradio_1615201653_45a11377ef_track_titles
                        ,R.array.Shoutcastradio_1615201653_45a11377ef_track_descriptions
                        ,R.array.Shoutcastradio_1615201653_45a11377ef_track_types
                );
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = cls;
                playlist = resourceExpander.build();

                // refreshList starts any due autoplay only when the service is already known;
                // otherwise onServiceConnected does it later.
                refreshList();
            }
        }
        else {
            // While the manager is busy, the flags come from the saved state when there is one; on
            // a fresh start they are worked out again from the arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,R.array.Shoutcastradio_1615201653_45a11377ef_track_types,R.array.Shoutcastradio_1615201653_45a11377ef_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1615201653_45a11377ef_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.loadContentAd(this,(LinearLayout)findViewById(R.id.contentAdLayout));

        int rotation = -1;
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Keeps -1 when no default display is available.
        if (display != null) rotation = display.getRotation();
        displayRotation = rotation;

        // Opaque white makes applyAccentColor take the toolbar theme's text color until a toolbar
        // swatch arrives.
        applyAccentColor(0xFFFFFFFF);
    }

    /**
     * Builds the two managed dialogs. The track info dialog keeps its inflated view in
     * trackInfoView for onPrepareDialog and onSaveInstanceState; OK and cancel clear
     * showingTrackInfo so a recreated activity will not reopen it. The progress dialog's cancel
     * stops a running lookup and removes the dialog, so the next request gets a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Without a running task, cancelling only dismisses the dialog;
                        // pendingItem stays as it was.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // When the dialog is not marked as showing, its views keep whatever they showed
            // before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows track_has_no_title.
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted so the scroll runs after layout, when the description's
                            // height is known; the restored or reset trackInfoScrollY is applied.
                            scroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
                return;
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // For streams, a URL stored as bad skips the network lookup and shows the dialog
                // at once with empty metadata, so only the title and description appear.
                if (audioItem.type.isStream()) {
                    if (canRequestShoutcastInfo(audioItem.uri)) {
                        // Keeps the item in pendingItem while the task runs, so
                        // onSaveInstanceState saves it and a recreated activity restarts the
                        // lookup.
                        pendingItem = audioItem;
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(new ShoutcastInfoTask.Listener() {
                            @Override
                            public void onShoutcastInfo(ShoutcastMetadata metadata) {
                                showTrackInfo(audioItem, metadata);
                            }
                        });
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastMetadata.empty());
                    return;
                }
                pendingItem = audioItem;
                // Shared by the asset and tag tasks. Unlike showTrackInfo, it removes and shows
                // the dialogs directly instead of posting them to the handler, and it keeps the
                // item's own title when the tag title is empty.
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(String title, String album, String artist, String year) {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        infoTask = null;
                        pendingItem = null;
                        trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                        trackInfoAlbum = album;
                        trackInfoArtist = artist;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = audioItem.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        String file = audioItem.uri;
                        String folder = playlist.folder;
                        // A non-empty playlist folder is put before the file, for example folder
                        // "radio" and file "a.mp3" give "radio/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
                        // openFd throws when the asset is missing or stored compressed; the catch
                        // below then shows the dialog without metadata.
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(audioItem, null);
                                }
                            });
                        }
                        return;
                    }
                }
                TagTrackInfoTask tagTask = new TagTrackInfoTask(listener);
                infoTask = tagTask;
                tagTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no item to look up, the progress dialog is removed in a posted runnable, after
            // the current showDialog has returned.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * Track index requested by the launch intent; -1 once used or when none was given.
     */
    private int autoPlayTrack = -1;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same container that onCreate uses.
        AdManager.loadContentAd(this,(LinearLayout)findViewById(R.id.contentAdLayout));
    }

    private int displayRotation = -1;

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed on return: status EXPANDED expands again, SAVED
        // loads the file with a 24-hour maximum age, and any other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Shoutcastradio_1615201653_45a11377ef_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) startPlaylistExpand();
            else {
                if (status == PlaylistStatus.SAVED) startPlaylistLoad(86400000L);
            }
        }
    }

    private boolean serviceBound = false;

    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean configChanging;

    @Override
    public void onPause() {
        super.onPause();
        // The list position and playback state are saved each time the activity leaves the
        // foreground.
        saveListState();
        configChanging = false;
    }

    /**
     * Refreshes the title, time text and play/pause buttons, but only for a service playing this
     * list. While the service is active, a position of -1 shows "0:00", and while it plays, the
     * progress ticker is restarted one second later. removeCallbacks first means repeated calls
     * never leave two tickers running.
     */
    private void updatePlaybackUi() {
        if (audioService == null) return;
        if (!isPlaylistActive()) return;

        if (audioService.isActive()) {
            // The title is fetched only when the cached view is null, that is on first use, after
            // playTrack, or after onStop.
            if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
            int position = audioService.getPosition();
            setCurrentTimeText(position != -1 ? com.mivorio.dev315366.app303886.TimeFormatter.format(position) : "0:00");

            if (audioService.isPlaying()) {
                if (currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000);
                }
            }
        }
        else setCurrentTimeText("0:00");

        updatePlayControls(audioService.isPlaying());
    }

    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL = "TrackInfoScrollY";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * The saved-state key for lastBadHtml; saving and restoring must use the same string.
     */
    private static final String KEY_LAST_NOT_INFO_HTML = "LastBad7Html";

    final private static String KEY_STATUS_TEXT = "StatusText";

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows pause only when playback runs on this list; in every other case, play is shown
     * instead. The buttons are looked up lazily because onCreate may run before the controls
     * exist.
     */
    private void updatePlayControls(boolean isPlaying) {
        boolean isCurrent = isPlaying && isPlaylistActive();
        
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isCurrent) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isCurrent) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the dialog state so a recreated activity can restore it. The scroll offset is read
     * from the live view only while the dialog is showing; otherwise the restored value defaults
     * to 0. pendingItem is saved only when present, which makes onCreate mark the dialog as needed
     * again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        outState.putString(KEY_LAST_NOT_INFO_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo  && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_PROGRESS_ACTIVE, progressActive);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Set in onCreate for a fresh start, then cleared once by refreshList or onServiceConnected
     * after they have tried track 0.
     */
    private boolean autoPlayPending;

    /**
     * Each run flips the time view between visible and invisible; starting from false, the first
     * run hides it and sets the flag to true.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (progressBlinkVisible) currentTimeView.setVisibility(View.VISIBLE);
                else currentTimeView.setVisibility(View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Cached title view; set to null in playTrack and onStop so the next use finds it again.
     */
    private TextView trackTitleView;

    private TextView currentTimeView;
    private SeekBar seekBar;

    private boolean progressBlinkVisible = false;

    /**
     * The view is found lazily and the text is dropped if the layout has no time view.
     */
    private void setCurrentTimeText(String string) {
        if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(string);
    }

    private String statusText;

    private void setTrackTitle(String string) {
        // The text is stored even when no view exists, so it is saved with the instance state and
        // compared by the receivers.
        statusText = string;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(string);
    }

    /**
     * Polls the service position once a second and rescheduling stops as soon as the service is
     * not playing. It posts itself on the seek bar when one is cached, otherwise on the time view.
     * A position of -1 shows "0:00", and the seek bar receives -1, which it clamps to its minimum.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(com.mivorio.dev315366.app303886.TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) seekBar.postDelayed(progressTicker, 1000);
                }
                else {
                    int position = audioService.getPosition();
                    if (position != -1) setCurrentTimeText(com.mivorio.dev315366.app303886.TimeFormatter.format(position));
                    else setCurrentTimeText("0:00");

                    if (audioService.isPlaying()) currentTimeView.postDelayed(progressTicker, 1000);
                }
            }
        }
    };

    /**
     * Registers the current list with the manager before starting the SAVE action, writing to the
     * same JSON file name that loading and expanding use.
     */
    private void savePlaylistToFile() {
        Intent service = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615201653_45a11377ef_PlaylistManager.class);
        service.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201653_45a11377ef_playlist.json");
        Shoutcastradio_1615201653_45a11377ef_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
    }

    /**
     * Creates the adapter on the first call, with this activity as its listeners and the radio row
     * layout, and later only swaps the playlist. It restores the scroll position, then runs any
     * due autoplay. Without a playlist or service, the autoplay flags stay set for
     * onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this,this,this,playlist,R.layout.audio_list_row_shoutcastradio_1615201653_45a11377ef);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay starts only when the service is idle, or when it is paused on a
                // different list. Because of operator precedence this reads as not active OR
                // (paused AND not matching).
                if (!audioService.isActive() || audioService.isPaused() && !matches) playTrack(autoPlayTrack);
                // The explicit request is consumed even when it did not play, so it never runs
                // twice.
                autoPlayTrack = -1;
            }
            else {
                // With nothing pending, the method returns here and the flags are left as they
                // are.
                if (!autoPlayPending) return;
                boolean matches = playlist.isSameAs(audioService.getPlaylist());
                if (!audioService.isActive() || audioService.isPaused() && !matches) playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows share as an action with an icon when showShareAction is set, otherwise removes it.
     * Keeps the refresh item only when needRefreshAction is set and starts its spinner if progress
     * was requested before the menu existed. The result comes from the base class's three-argument
     * overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu,menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem  != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else menu.removeItem(R.id.share);

        boolean boundParent = false;
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // startRefreshProgress could not show a spinner before the menu existed and only set
            // progressActive, so the spinner starts here instead.
            if (progressActive) {
                startRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater,menu,boundParent);
    }

    /**
     * needRefreshAction keeps the refresh item, playlistExpandable marks a list built by the
     * manager, and progressActive records a spinner requested before the menu existed; all three
     * are saved with the instance state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private boolean progressActive;
    private MenuItem refreshMenuItem;

    /**
     * Bound to the thread that constructs the activity, the UI thread, so posted dialog work runs
     * there.
     */
    private final Handler handler = new Handler();

    private boolean showShareAction = true;

    /**
     * The running lookup, cancelled by the progress dialog's cancel and by onDestroy; a
     * ShoutcastInfoTask is stored here as well as the asset and tag tasks.
     */
    TrackInfoTask infoTask;
    AudioItem pendingItem;
    /**
     * volatile, so a write from any thread is seen by the next read in canRequestShoutcastInfo.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;

    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Used both as sound type values in the pending fields and as runtime permission request
     * codes.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_RINGTONE_PERMISSION = 1;
    private static final int REQUEST_EXTERNAL_STORAGE_NOTIFICATION_PERMISSION = 2;
    private static final int REQUEST_EXTERNAL_STORAGE_ALARM_PERMISSION = 3;

    /**
     * Handles the transport buttons. Play gives this list to the service and plays its current
     * index, or 0 without a list. Pause and stop go to the service whatever list it plays.
     * Previous and next are sent to the service when it plays this list; otherwise they only move
     * the selection here and redraw.
     */
    @Override
    public void onClick(View view) {
        int id = view != null ? view.getId() : -1;
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = PLAYER_TYPE_RADIO;
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                int playerType = PLAYER_TYPE_RADIO;
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", playerType);
                startService(audioIntent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        }
        else if (id == R.id.prev) {
            if (isPlaylistActive()) {
                Intent activeIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(activeIntent);
            }
            else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else  Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlaylistActive()) {
                Intent activeIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                startService(activeIntent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else  Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) setShuffleMode(Playlist.ShuffleMode.SHUFFLE,getString(R.string.audio_shuffle_is_on));
            else setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing list or mode
            // counts as OFF.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case ONE_TRACK: setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,getString(R.string.repeating_all_songs)); break;
                case OFF: setRepeatMode(Playlist.RepeatMode.ONE_TRACK,getString(R.string.repeating_current_song)); break;
                case ALL_TRACKS: setRepeatMode(Playlist.RepeatMode.OFF,getString(R.string.repeat_is_off)); break;
                default: break;
            }
        }
    }

    /**
     * Applies the mode to the service and to this list, stores it under PREF_REPEAT_MODE, and
     * shows the message only when it has text; the menu path passes null, so no toast appears
     * there.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;

        SharedPreferences sp = getAudioPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(PREF_REPEAT_MODE, repeatMode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * Updates this list and the service's list, whichever exist, then stores the mode;
     * getShuffleMode reads it back, so lists built or loaded later start with it.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) playlist.shuffleMode = shuffleMode;

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) servicePlaylist.shuffleMode = shuffleMode;

        SharedPreferences sp = getAudioPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * One Toast is reused, so quick repeated taps replace the shown text instead of queuing
     * several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private Toast toast = null;

    private LocalBroadcastManager broadcastManager;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Set as soon as a bind is requested, so onStart and playTrack do not bind twice before the
     * connection callback runs; onStop resets it.
     */
    private boolean bindRequested = false;

    /**
     * Binds the audio and cache services once, guarded by serviceBound and bindRequested, and
     * registers the three receivers. LocalBroadcastManager limits the broadcasts to this process.
     * Ends with a UI refresh for a service that is already bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = com.mivorio.dev315366.app303886.PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and the radio player type; BIND_AUTO_CREATE
            // creates each service if it is not running.
            Intent entity = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            entity.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE_RADIO);
            bindService(entity, audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache bind sits under the same guard, so it is requested together with the audio
            // bind.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable list when the manager is idle and cancels the cache sync. It then
     * unbinds both services and unregisters all receivers, so nothing reaches a stopped screen.
     * Cached views are dropped, and the refresh spinner is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1615201653_45a11377ef_PlaylistManager.isBusy(this)) savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            // Resetting bindRequested lets the next onStart bind again.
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

        // Dropping these views makes the next use look them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // The running lookup is cancelled and its item dropped, so no callback opens a dialog on a
        // destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (blinkController != null) blinkController.stop();
        super.onDestroy();
    }
    
    
    // Options menu callbacks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the options menu. The shuffle entries leave handled false, so the base class
        // also receives them. The repeat entries count as handled only when a playlist exists;
        // stop, share and refresh always do.
        int id = item.getItemId();
        
        boolean handled = false;

        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        switch (id) {
            case R.id.goto_current_track:
                // This entry always shows the no_current_track message and does nothing else.
                Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
                handled = true; break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode,null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode,null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode,null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode,null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode,null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.share:
                String title = "";
                // While the service is active, the now-playing text is shared, unless it is empty
                // or equals no_track, and a remote current item adds its URI. Otherwise the
                // current item of this list is described. An empty result falls back to the
                // station name.
                if (audioService != null && audioService.isActive()) {
                    title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) title = getString(R.string.listening_to, title);
                    else title = "";
                    AudioItem audioItem  = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (title.length() > 0) title += " ";
                        title += audioItem.uri;
                    }
                }
                else {
                    if (playlist != null) {
                        int index = playlist.getCurrentIndex();
                        if (index != -1) {
                            AudioItem audioItem = playlist.getCurrentItem();
                            title = describeItem(audioItem);
                        }
                    }
                }

                if (title.length() == 0) title = getString(R.string.listening_to, StationNames.getStationName(this,accentColorIndex));

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(sendIntent);

                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before the playlist is expanded again.
                saveListState();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
        }
        if (!handled) return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * With the refresh item present, its action view is expanded as the spinner; otherwise
     * progressActive records the request for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        }
        else progressActive = true;
    }

    private void stopRefreshProgress() {
        // progressActive is cleared in both cases, so a recreated menu does not restart the
        // spinner.
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    /**
     * Written by saveListState to the activity's own preferences file.
     */
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private AudioService audioService;

    private AudioCacheService audioCacheService;

    private Playlist playlist;
    
    private CacheSession cacheHolder;
    private boolean cacheBound;

    /**
     * The cache service uses this index file for all entries; the per-playlist file below is
     * merged into it on connect.
     */
    final private static String CACHE_INDEX_FILENAME = "audio_cache.dat";

    private static final String PLAYLIST_CACHE_FILENAME = "Shoutcastradio_1615201653_45a11377ef_cache.dat";

    private static final String KEY_PROGRESS_ACTIVE = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    // Brings the cache state of every playlist item in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute; doInBackground reads the playlist, both services and
         * recyclerView through it.
         */
        Shoutcastradio_1615201653_45a11377ef activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the background thread. For each playlist item with a cache entry, it matches
            // the cached flag to the cache setting and the file on disk. With the service present
            // it also queues downloads and updates each entry's playback state. It returns whether
            // anything changed, and the loops stop early once cancelled.
            Playlist list = activity.playlist;
            boolean changed = false;
            if (list != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When this list is not the active one, isCurrent is compared against
                    // AudioItem.empty(), and the state update further down needs active anyway.
                    boolean active = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = active ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // An item marked cached whose cache is disabled or whose file
                                    // is gone is marked not downloaded; for example, a deleted
                                    // file flips cached to false.
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.filename))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.filename)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                // With auto download enabled, queued items that are downloadable
                                // and not streams are fetched if missing.
                                if (queueEnabled && state == CacheItem.State.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!active || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            if (active && isCurrent) {
                                CacheItem.State newState;
                                // The current item takes STREAMING or PLAYING while the service
                                // plays, PAUSED while it is paused, and keeps its state otherwise.
                                if (activity.audioService.isPlaying()) {
                                    newState = activity.audioService.isStreaming() ? CacheItem.State.STREAMING : CacheItem.State.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) continue;
                                    newState = CacheItem.State.PAUSED;
                                }
                                activity.audioCacheService.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service, only the cached flag and file presence are matched;
                    // playback states are left alone.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.filename)) continue;
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) continue;
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.filename)) {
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
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the UI thread and redraws the list only when something changed and the task
            // was not cancelled.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
