/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound audio service, with
 * a second bound service that manages cached downloads. The playlist is either built straight from
 * array resources or obtained from a playlist manager service that loads, expands and saves it and
 * reports back through local broadcasts. Those broadcasts swap the playlist in and carry the
 * service's current track over into it. Broadcasts from the audio service update the title line,
 * seek bar, time label and play/pause buttons, but only while the service holds this activity's
 * list. Context and options menus start playback, caching, sharing, a track-info dialog filled by
 * background tasks, and setting a track as a system sound once storage and write-settings
 * permissions are granted. Shuffle and repeat modes go to a shared preferences file; the list
 * scroll position and player state go to the activity's own preferences.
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
 * The activity is its own click, item-click and context-menu listener for the playlist adapter.
 * Three fields tie everything together: playlist is the list shown on screen, audioService is the
 * bound player, and audioCacheService is the bound cache. Most methods check the two services for
 * null because both arrive asynchronously through the ServiceConnection callbacks after onStart.
 * The playlist and the service's list can be different objects that are still "the same" list by
 * isSameAs. Code that compares them must use isSameAs rather than reference equality.
 */
public class Shoutcastradio_1615203481_ce1f1df779 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean enabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be
     * reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Set only by onToolbarSwatchReady when it receives a real color (not -1); it becomes the
     * background of the music controls layout.
     */
    private int toolbarColor;
    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing and
     * goes into the saved instance state. The receiver compares it against the no_track string to
     * decide whether a title is shown.
     */
    private String statusText;
    /**
     * Filled in onServiceConnected and cleared in onDestroy. onServiceDisconnected leaves it set,
     * so a non-null value does not by itself mean the binding is live.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * True between the cache service connecting and onStop unbinding it. It guards the
     * unbindService call so the service is unbound only once.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Registered with the local broadcast manager in onStart and unregistered in onStop. It stays
     * null while the activity is stopped.
     */
    private Shoutcastradio_1615203481_ce1f1df779.SetRingtoneReceiver ringtoneReceiver;

    // Broadcasts from the ringtone service
    private static final String RINGTONE_SET_ACTION = "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET";
    private static final String RINGTONE_ERROR_ACTION = "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR";

    // Broadcasts from the playlist manager
    private static final String PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_ERROR_ACTION = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";

    // Broadcasts from the audio service
    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.broadcast.ERROR";

    /**
     * Both extras go to the audio service's play intents. Every player-type value the activity
     * sends is 3, the same value it assigns to audioService.playerType.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app303886.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE";

    /**
     * Listens for the ringtone service's set and error actions. The lifecycle is owned by onStart
     * and onStop, and this receiver keeps no state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!RINGTONE_SET_ACTION.equals(action)) {
                RINGTONE_ERROR_ACTION.equals(action);
            }
        }
    }

    private Shoutcastradio_1615203481_ce1f1df779.PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Reacts to the playlist manager's outcome broadcasts. A loaded list is adopted and saved. A
     * list that could not be loaded is rebuilt by expanding the resources. An expanded list is
     * adopted and stops the progress spinner. Errors stop the spinner only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PLAYLIST_LOADED.equals(action)) {
                // This is evaluated before the playlist field is replaced. It is true only when
                // the service is bound and either has no list or holds the list being replaced.
                // The service is then handed the new list, so playback follows a reload without
                // stealing the service from another list. Example: if the service plays a
                // different list, isSameAs is false, shouldPlay is false, and the service keeps
                // its own list.
                boolean shouldPlay = (Shoutcastradio_1615203481_ce1f1df779.this.audioService != null && (Shoutcastradio_1615203481_ce1f1df779.this.audioService.getPlaylist() == null || Shoutcastradio_1615203481_ce1f1df779.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615203481_ce1f1df779.this.playlist)));
                // The shuffle mode is read before the swap so the freshly loaded list inherits it
                // instead of whatever was stored with it; the repeat mode starts OFF.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615203481_ce1f1df779.this.getShuffleMode();
                // The manager keeps the loaded list in a static slot. A null result leaves the
                // current playlist, the adapter and the service untouched.
                Playlist newList = Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    Shoutcastradio_1615203481_ce1f1df779.this.playlist = newList;
                    Shoutcastradio_1615203481_ce1f1df779.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615203481_ce1f1df779.this.playlist.shuffleMode = shuffleMode;
                    // Runs before the adapter refresh so the new list's current index already
                    // points at the service's track when rows are bound.
                    syncIndexWithService(Shoutcastradio_1615203481_ce1f1df779.this.playlist);
                    Shoutcastradio_1615203481_ce1f1df779.this.refreshPlaylistAdapter();
                    // The adopted list is written straight back through the manager so the
                    // inherited shuffle mode and synced index are what gets stored.
                    Shoutcastradio_1615203481_ce1f1df779.this.savePlaylistToFile();
                    if (shouldPlay) {
                        Shoutcastradio_1615203481_ce1f1df779.this.audioService.setPlaylist(Shoutcastradio_1615203481_ce1f1df779.this.playlist);
                        Shoutcastradio_1615203481_ce1f1df779.this.audioService.playerType = 3;
                    }
                    // This refresh only changes the UI when the service is now on this list, which
                    // isPlaylistPlaying checks.
                    Shoutcastradio_1615203481_ce1f1df779.this.updatePlaybackUi();
                    if (Shoutcastradio_1615203481_ce1f1df779.this.audioService != null) {
                        // The time label resumes blinking after the swap if the service is paused
                        // on this list, matching what the Paused broadcast would have done.
                        if (Shoutcastradio_1615203481_ce1f1df779.this.isPlaylistPlaying()) {
                            if (Shoutcastradio_1615203481_ce1f1df779.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (Shoutcastradio_1615203481_ce1f1df779.this.blinkTimer != null) {
                                    Shoutcastradio_1615203481_ce1f1df779.this.blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            }
            else if (PLAYLIST_NOT_LOADED.equals(action)) {
                // Nothing was stored, so the list is rebuilt from the resource arrays.
                // startPlaylistExpand also shows the spinner that the EXPANDED or error broadcast
                // later clears.
                Shoutcastradio_1615203481_ce1f1df779.this.startPlaylistExpand();
            }
            else if (PLAYLIST_EXPANDED.equals(action)) {
                // Same adoption as the LOADED branch, with two differences: no explicit save,
                // because the expand request asked the manager to save, and no playback UI
                // refresh.
                boolean shouldPlay = (Shoutcastradio_1615203481_ce1f1df779.this.audioService != null && (Shoutcastradio_1615203481_ce1f1df779.this.audioService.getPlaylist() == null || Shoutcastradio_1615203481_ce1f1df779.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615203481_ce1f1df779.this.playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615203481_ce1f1df779.this.getShuffleMode();
                Playlist newList = Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    Shoutcastradio_1615203481_ce1f1df779.this.playlist = newList;
                    Shoutcastradio_1615203481_ce1f1df779.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615203481_ce1f1df779.this.playlist.shuffleMode = shuffleMode;
                    syncIndexWithService(Shoutcastradio_1615203481_ce1f1df779.this.playlist);
                    Shoutcastradio_1615203481_ce1f1df779.this.refreshPlaylistAdapter();
                    if (shouldPlay) {
                        Shoutcastradio_1615203481_ce1f1df779.this.audioService.setPlaylist(Shoutcastradio_1615203481_ce1f1df779.this.playlist);
                        Shoutcastradio_1615203481_ce1f1df779.this.audioService.playerType = 3;
                    }
                }
                // Outside the null check so the spinner collapses even when the manager returned
                // no list.
                Shoutcastradio_1615203481_ce1f1df779.this.stopProgress();
            }
            else if (!PLAYLIST_SAVED.equals(action) && PLAYLIST_ERROR_ACTION.equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Enum valueOf throws IllegalArgumentException for a status name the enum does
                    // not declare, so the manager must send exact constant names.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: Shoutcastradio_1615203481_ce1f1df779.this.stopProgress(); break;
                        default: break;
                    }
                }
            }
        }

        /**
         * Makes the service use newList while keeping the track it is on. If the service's list is
         * already newList itself, only the player state is copied. If the service holds an
         * unrelated list (isSameAs false), nothing changes and the service keeps its list.
         * Otherwise the index is taken from the old list when that index still points at the
         * service's current item. Failing that, the current item is searched in newList by item,
         * then by URL. When the service has no list at all, newList is handed over without any
         * index work.
         */
        private void syncIndexWithService(Playlist newList) {
            if (Shoutcastradio_1615203481_ce1f1df779.this.audioService == null || newList == null) {
                return;
            }
            Playlist oldList = Shoutcastradio_1615203481_ce1f1df779.this.audioService.getPlaylist();
            if (oldList != null) {
                Playlist.ensureInitialized();
                // The activity's playlist field already refers to newList when this runs, so this
                // tests whether the service holds the very same object.
                if (!oldList.isSameInstance((Object) Shoutcastradio_1615203481_ce1f1df779.this.playlist)) {
                    if (!oldList.isSameAs(newList)) {
                        return;
                    }
                    int index = oldList.getCurrentIndex();
                    // The old index is trusted only when it points at the item the service reports
                    // as current. Example: old index 2, service item matches item 2, so index
                    // stays 2. If the service moved to item 4 without updating the list, the
                    // search below finds 4 instead.
                    if (index == -1 || !AudioItem.areSame(oldList.getItem(index), Shoutcastradio_1615203481_ce1f1df779.this.audioService.getCurrentItem())) {
                        AudioItem currentItem = Shoutcastradio_1615203481_ce1f1df779.this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newList.indexOf(currentItem);
                            if (index == -1) {
                                // A URL match catches the same track represented by a different
                                // AudioItem object in the reloaded list.
                                index = newList.indexOfUri(currentItem.url);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one out of range for the new list, leaves newList's own
                    // current index unchanged.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                // The list carries the service's state so saveListIndex and other readers of
                // playerState see the real player state.
                newList.playerState = Shoutcastradio_1615203481_ce1f1df779.this.audioService.getState();
            }
            Shoutcastradio_1615203481_ce1f1df779.this.audioService.setPlaylist(newList);
            Shoutcastradio_1615203481_ce1f1df779.this.audioService.playerType = 3;
        }
    }

    /**
     * Builds "title (artist, album, genre)" using only the parts that are non-empty, and appends
     * the URL after a space for remote items. Example: title "Song", artist "A", no album, genre
     * "Rock" gives "Song (A, Rock)". A remote item adds " " plus its URL. With no title, the URL
     * alone is used. With a null item, an empty string is used. The result is always wrapped in
     * the listening_to format string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String genre = item.genre;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasGenre = (genre != null && genre.length() > 0);
                nowPlaying = title;
                if (hasArtist || hasAlbum || hasGenre) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasGenre) {
                            nowPlaying += ", " + genre;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasGenre) {
                            nowPlaying += ", " + genre;
                        }
                    }
                    else if (hasGenre) {
                        nowPlaying += genre;
                    }
                    nowPlaying += ")";
                }
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.url;
                }
            }
            else {
                String url = item.url;
                if (url != null && url.length() > 0) {
                    nowPlaying = item.url;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Remembers which sound type and which playlist position a permission round-trip is for. Both
     * are -1 when nothing is pending. They must survive the system permission dialog and the
     * write-settings screen, because the callbacks carry only a request code.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * These values are both the sound selectors used by setSoundWithPermission and the request
     * codes sent to requestPermissions. onRequestPermissionsResult can therefore map a request
     * code straight back to a ringtone type.
     */
    private static final int RINGTONE_PERMISSION_REQUEST_ID = 1;
    private static final int NOTIFICATION_PERMISSION_REQUEST_ID = 2;
    private static final int ALARM_PERMISSION_REQUEST_ID = 3;

    /**
     * Records the request first, then checks external-storage write permission. If it is missing,
     * the user is asked, with an explanation dialog first when the system says a rationale is due.
     * If it is granted, the sound is set at once and the pending values are cleared. In the asking
     * paths the pending values stay set until the dialog is dismissed or
     * onRequestPermissionsResult runs.
     */
    private void setSoundWithPermission(int soundType, int statusIndex) {
        pendingPermissionType = soundType;
        pendingPermissionRequest = statusIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                            new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the pending sound type, so the
                                        // result callback knows which RingtoneManager type to
                                        // apply.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615203481_ce1f1df779.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining clears the pending request so no later
                                        // callback acts on it.
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                        break;
                                }
                            }
                        },
                                new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dlg) {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        });
            }
            else {
                // No explanation is needed, so the system dialog is requested directly.
                // pendingPermissionRequest still holds the playlist index that
                // onRequestPermissionsResult will use.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, soundType);
            }
        }
        else {
            // Permission is already held. Each of the three request ids maps to its
            // RingtoneManager type; any other value sets nothing but still clears the pending
            // request.
            switch (soundType) {
                case RINGTONE_PERMISSION_REQUEST_ID:
                    setSystemSound(statusIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_PERMISSION_REQUEST_ID:
                    setSystemSound(statusIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_PERMISSION_REQUEST_ID:
                    setSystemSound(statusIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file. The manager receives the
     * file name and the allowed age of the stored copy, and it answers with one of the playlist
     * broadcasts handled by PlaylistManagerReceiver. onCreate passes 0 instead of the usual
     * one-day age when a track-info dialog is shown or being fetched.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent requestIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.class);
        requestIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        requestIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(requestIntent);
    }

    /**
     * The dialog view inflated in onCreateDialog. onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    /**
     * The track-info fields below hold exactly what onPrepareDialog displays. They are written to
     * the saved state and restored in onCreate, so a recreated activity reshows the same dialog
     * content.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Called from the stream-info listener, possibly off the main thread. The task bookkeeping is
     * cleared right away, and all dialog work is posted to the handler created on the activity's
     * thread. Stream info, when present, adds the server title under the item title after a blank
     * line. It also fills the details block with online status and listener counts. Artist, album
     * and year are cleared because streams supply none of them here.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_TRACK_PROGRESS);
                    String details = "";
                    // StreamInfo.empty() is compared by identity, so only that exact shared
                    // instance counts as "no info"; other objects are formatted normally.
                    if (info != null && info != StreamInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = (info.getServerTitle().length() > 0) ? item.title + newLine + newLine + info.getServerTitle() : item.title;
                        // A non-zero status selects the online text. Current and unique listener
                        // counts share one formatted line, followed by peak listeners, max
                        // listeners and bitrate, each on its own line.
                        details = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
                                    getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
                                    getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
                                    getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = details;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A freshly fetched dialog always opens scrolled to the top; only a restored
                    // dialog reuses a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNotLastBadHtml(item.url);
                }
            });
        }
    }

    /**
     * The mode is set on the activity's list and separately on the service's list, because the two
     * may be distinct objects. It is then persisted so getShuffleMode, which prefers the stored
     * value, returns it on the next read. commit writes synchronously. A null or empty message
     * suppresses the toast; the options-menu paths pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        Playlist activePlaylist = playlist;
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = mode;
        }
        activePlaylist = null;
        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(PREF_SHUFFLE_MODE, mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service receives the mode through its own setter rather than a field write. The
     * activity's list field is updated, and the mode name is stored under PREF_REPEAT_MODE in the
     * shared player preferences.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(PREF_REPEAT_MODE, mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The same click listener is attached to OK and Cancel and tells them apart by the button
     * argument. Dismissing with back or outside the dialog calls the cancel listener instead, and
     * callers use it to clear pending state.
     */
    private void showConfirmDialog(String title, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        Dialog dlg = builder.create();
        dlg.show();
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Exactly one of play and pause is visible. Playing is forced to false unless the service
     * holds this list, so another list's playback never shows a pause button here. The buttons are
     * looked up lazily, and a missing view is simply skipped.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restored from and saved to the instance state. onPrepareDialog skips fetching stream info
     * for a URL equal to this value. Declared volatile because info tasks may touch related state
     * from background threads.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist goes through the manager's load, expand and save cycle rather than
     * being built directly from resources. onStop and onRestart act only when it is true.
     */
    private boolean playlistExpandable;

    /**
     * False for a null URL as well as for the recorded URL, so a stream without a URL also skips
     * the info fetch.
     */
    private boolean isNotLastBadHtml(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * Set in onCreate for a fresh launch not started from a notification. It is consumed, and
     * cleared, by the first of refreshPlaylistAdapter or onServiceConnected that runs with both a
     * playlist and a bound service.
     */
    private boolean autoPlayPending;

    /**
     * On Android M and later, changing system sounds needs the write-settings grant, which has no
     * runtime dialog. After the user confirms, the system settings screen for this package is
     * opened. The pending sound type and index stay set so onActivityResult can continue with
     * setSoundWithPermission when the user returns.
     */
    private void requestWriteSettingsPermission(int soundType, int statusIndex) {
        pendingPermissionType = soundType;
        pendingPermissionRequest = statusIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                    // Pending values are kept so they can be used when we return from the settings screen
                                    startActivityForResult(intent, RESULT_CAN_WRITE_SETTINGS);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dlg) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
    }

    /**
     * Remembers that the refresh spinner should show while the menu item does not exist yet.
     * onCreateOptionsMenu applies it once the menu is built. It is saved across recreation.
     */
    private boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private boolean retainingInstance;
    /**
     * The list currently shown. It is replaced wholesale when the manager delivers a list, and the
     * adapter is pointed at the new object each time.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private CacheSession cacheHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Cancelled and cleared in onStop so a reconciliation pass does not keep running against a
     * stopped activity.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Stays -1 until onCreate resolves it. The share paths pass it to AudioTheme.getStationName
     * for the fallback text.
     */
    int accentColorIndex = -1;

    /**
     * Managed dialog ids used by showDialog, onCreateDialog and onPrepareDialog. The progress
     * dialog is created and prepared first, and preparing it starts the fetch that later opens the
     * info dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_PROGRESS = 3;

    // Context menu groups
    private static final int RINGTONE_GROUP = 1;
    private static final int NOTIFICATION_GROUP = 2;
    private static final int ALARM_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;
    private static final int PLAY_GROUP = 11;
    private static final int CACHE_ITEM_GROUP = 12;
    private static final int STOP_DOWNLOAD_GROUP = 13;
    private static final int PLAY_DIRECT_GROUP = 14;
    private static final int PLAY_CACHED_GROUP = 15;
    private static final int PAUSE_CACHED_GROUP = 16;
    private static final int STOP_CACHED_GROUP = 17;
    private static final int CANCEL_CACHED_GROUP = 18;
    private static final int REMOVE_ITEM_FROM_CACHE_GROUP = 19;

    /**
     * The item whose info is being fetched. It is set before the progress dialog opens and cleared
     * when a result arrives or the fetch is cancelled. It is written to the saved state, so a
     * recreated activity restarts the fetch.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask infoTask;

    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item; startProgress and stopProgress
     * expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;

    private Toast toast = null;
	
	/**
	 * One Toast is created lazily and reused, so quick repeated messages, such as toggling shuffle
	 * twice, replace the shown text instead of queueing separate toasts.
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
     * Replaced by applyToolbarColor, which onCreate calls with -1 and the toolbar swatch callback
     * calls with a vibrant color.
     */
    private int accentColor = 0xDFFFFFFF;
    private int themeAccent = 0xDFFFFFFF;

    /**
     * With -1 the accent is the contrast color of the toolbar theme's background. If the theme
     * attribute is not resolved, the previous accent stays. Any other value is used as given.
     * themeAccent is the accent blended with the theme color, and it falls back to the plain
     * accent when no theme resolves. The accent then tints the play, pause and stop buttons and
     * colors the title and time labels.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            // Derive the color from the toolbar theme
            int themeResourceId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResourceId != 0) {
                color = ThemeUtils.getThemeBackgroundColor(this, themeResourceId);
                color = ThemeUtils.getContrastColor(color);
                accentColor = color;
            }
        }
        else {
            accentColor = color;
        }

        themeAccent = accentColor;

        int themeResourceId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResourceId != 0) {
            int themeColor = ThemeUtils.getThemeBackgroundColor(this, themeResourceId);
            themeAccent = ThemeUtils.blendColors(themeColor, accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            // Playback controls
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {

            textView.setTextColor(accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {

            textView.setTextColor(accentColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    // Music player
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * The file name the manager loads, saves and expands into, and also the key for the load
     * PendingIntent built in the PLAY_GROUP handler.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615203481_ce1f1df779_playlist.json";
    /**
     * The id given to every playlist this activity builds, whether empty for expansion or filled
     * from resources.
     */
    private static final String PLAYLIST_ID = "Shoutcastradio_1615203481_ce1f1df779/radio_playlist_47";

    // A saved playlist older than one day is reloaded
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Refreshed from PodcastPreferences each time the activity starts.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Binding callbacks for the audio service. On connect the service reference is stored and the
     * UI is refreshed. Blinking resumes if the service is paused on this list. Then the service
     * and the activity agree on a playlist, and any pending auto-play is carried out.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through a reference object; the null checks below
            // cover a reference that yields null.
            audioService = (AudioService) ((ServiceBinder) service).reference.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null) {
                if (isPlaylistPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // An empty service takes this activity's list. Auto-play is switched off so that
                // only the explicit logic below starts playback.
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSameAs(audioServicePlaylist)) {
                    playlist = audioServicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioServicePlaylist);
                    }
                }
                // An explicit track from the launching intent takes priority over the default
                // auto-play of the first track. Both flags are cleared once used, so a later
                // rebind does not replay.
                // As in refreshPlaylistAdapter, auto-play starts only when the service is stopped,
                // or paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack 3 while the service is stopped, track 3
                // plays and both flags reset. If the service is playing, nothing starts but the
                // flags still reset.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here; audioService keeps pointing at the old service object
            // until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connect, the cache service selects one cache file by name and merges a second one into
     * it. On disconnect, the bound flag and the cache session are dropped.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).reference.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203481_ce1f1df779_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheHolder = null;
        }
    };

    /**
     * serviceBound and bindRequested together stop onStart from binding again while a bind is
     * active or still pending. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These allow flags decide which sound-setting entries onCreateItemContextMenu adds and
     * whether onContextItemSelected acts on them. Ringtone, notification and alarm start false,
     * and share starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Chooses between keeping the share action always visible with an icon and removing it from
     * the options menu.
     */
    private boolean shareIconEnabled = true;

    private boolean progressBlinkVisible = false;
    /**
     * Each tick shows the time label if the flag is true and hides it if false, then flips the
     * flag. Starting from false, the first tick hides the label, the next shows it, and so on.
     * stopBlinking forces the label visible again afterwards.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and the time label from the service position. It re-posts itself
     * every 1000 ms only while the service reports playing, so pausing or stopping ends the loop.
     * A position of -1 shows "0:00". When the seek bar is missing, the loop is carried on the time
     * label's message queue instead.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
                else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTimeText(TimeFormatter.format(pos));
                    }
                    else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * The checks run in a fixed order. First external storage must be mounted, then a playlist
     * must exist and the index must be valid. A live stream is refused, and a ringtone needs
     * telephony. The item, the playlist folder and the RingtoneManager type are then handed to the
     * ringtone service. Each failure shows a long toast naming the sound type where the message
     * takes one.
     */
    private void setSystemSound(int statusIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
        else if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(statusIndex)) {
                item = playlist.getItem(statusIndex);
            }
            if (item != null) {
                if (item.type.isStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Notification and alarm sounds are allowed on devices without telephony; only the
                // ringtone type needs a phone.
                if (hasPhoneCapability() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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

    /**
     * The view is looked up lazily because onStop drops some cached views and the controls come
     * from a stub inflated in onCreate.
     */
    private void setCurrentTimeText(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * The track index from the launching intent's AutoPlayTrack extra, or -1 for none. It is
     * consumed by the first auto-play check that runs with a bound service.
     */
    private int autoPlayTrack = -1;

    /**
     * The list's index is moved first, even when no service is bound. Playback starts only when
     * the adapter has an item at that index and the service is bound. The service is then given
     * this list and sent the play action with the index. Clearing trackTitleView makes
     * updatePlaybackUi fetch a fresh title, because it sets the title only when that view
     * reference is null.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem currentItem = (adapter != null ? adapter.getItem(index) : null);
        if (currentItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, index);
                startService(intent);
                trackTitleView = null;
                // A bound service yet a cleared flag can occur after onServiceDisconnected.
                // Rebinding lets onServiceConnected refresh the UI.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * statusText is stored even when the title view is not found, so onSaveInstanceState still
     * keeps the text.
     */
    private void setTrackTitle(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Only the three RingtoneManager types used by setSystemSound are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: resId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: resId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: resId = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * Yields "radio_event"; it is computed fresh on each call.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Always OFF, so every playlist the manager delivers starts without repeat whatever mode was
     * persisted.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Publishes an empty playlist, carrying the id, the current shuffle mode and repeat off, as
     * the manager's current list. It then asks the manager to expand the four resource arrays into
     * it and save the result. The spinner starts here and is stopped by the EXPANDED broadcast or
     * by an ERROR_EXPANDING error.
     */
    private void startPlaylistExpand() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = this.getClass().getName();
        Playlist emptyPlaylist = builder.build();
        Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203481_ce1f1df779_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203481_ce1f1df779_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203481_ce1f1df779_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203481_ce1f1df779_track_types);
        expandIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startProgress();
    }

    /**
     * The first call creates the adapter with this activity as both item-click and context-menu
     * listener; later calls only swap in the current playlist. The saved scroll position is then
     * restored. With a bound service, an explicit auto-play track wins over the default auto-play
     * of track 0. Without a bound service both flags stay set for onServiceConnected to handle.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615203481_ce1f1df779));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            restoreListIndex();

            if (playlist != null) {
                if (audioService != null) {
                    if (autoPlayTrack >= 0) {
                        boolean needsRefresh = playlist.isSameAs(audioService.getPlaylist());
                        // The condition groups as stopped OR (paused AND on another list).
                        // Example: paused on this same list gives false, so the user's paused
                        // track is not restarted.
                        if (audioService.isStopped() || audioService.isPaused() && !needsRefresh) {
                            playTrackAt(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                    }
                    else if (!autoPlayPending) {
                        // With no pending auto-play nothing else needs doing; autoPlayPending is
                        // already false in this branch.
                        return;
                    }
                    else {
                        boolean needsRefresh = playlist.isSameAs(audioService.getPlaylist());
                        if (audioService.isStopped() || audioService.isPaused() && !needsRefresh) {
                            playTrackAt(0);
                        }
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

    /**
     * A named preferences file rather than getPreferences, so the shuffle and repeat modes stored
     * here are not tied to this activity class.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored value wins. Without one, the mode comes from the activity's list, then from the
     * service, and otherwise defaults to SEQUENTIAL. A stored name that is not an enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getPlayerPreferences().getString(PREF_SHUFFLE_MODE, null);
        Playlist.ShuffleMode prevMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (prevMode == null) {
            if (playlist != null) {
                prevMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                prevMode = audioService.getShuffleMode();
            }
            else {
                prevMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return prevMode;
    }

    // Scroll the list back to the saved position
    private void restoreListIndex() {
        // Uses the activity's own preferences; a missing entry scrolls to position 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * list's player state and current index. It runs from onPause and before a manual refresh, so
     * the list reopens where the user left it.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt(PREF_LIST_INDEX, index);
                    if (playlist != null) {
                        ed.putString(PREF_PLAYER_STATE, playlist.playerState.name());
                        ed.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    private int displayRotation = -1;

    /**
     * Despite the name, this checks only that the service holds this list by isSameAs. A paused or
     * stopped service on this list still returns true.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * True only when the cache service is bound, the name is non-empty, and the file at the
     * service's cache path exists on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int RESULT_CAN_WRITE_SETTINGS = 50;

    /**
     * Before Android M this permission is granted at install, so the method reports true without
     * asking.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true);
    }

    /**
     * Created on the thread that constructs the activity, so runnables posted from background task
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Shows position 0 and "0:00"; the Stopped broadcast uses it to clear the previous track's
     * progress.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Runs only when the label exists, and it forces the label visible so a stop mid-blink never
     * leaves the time hidden.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is treated as a device with phone capability.
     */
    private boolean hasPhoneCapability() {
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * If the refresh item exists, its action view is expanded now. Otherwise progressActive
     * records the request, and onCreateOptionsMenu calls this method again once the item exists.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        }
        else {
            progressActive = true;
        }
    }

    /**
     * The flag is cleared in both cases, so a pending spinner request is dropped if the menu is
     * not built yet.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Acts only when the service holds this list. The title is fetched only when trackTitleView is
     * null, which happens after playTrackAt or onStop; otherwise the now-playing broadcasts own
     * the title. The progress ticker is removed before being posted, so repeated calls keep a
     * single one-second loop.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                String posString = (pos != -1) ? TimeFormatter.format(pos) : "0:00";
                setCurrentTimeText(posString);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            }
            else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The current playlist is published to the manager's static slot before the SAVE request is
     * sent, and the request names the file to write.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.class);
        saveIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    public final void onItemClicked(int position) {
        // Negative positions, such as a row no longer attached to the adapter, are ignored.
        if (position >= 0) {
            playTrackAt(position);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // The track-info entry needs a non-null item, while the sound and share entries need only
        // a valid position. Each entry stores the playlist position as its item id.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(TRACK_INFO_GROUP, position, Menu.NONE, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    if (hasPhoneCapability()) {
                        menu.add(RINGTONE_GROUP, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationAllowed) {
                    menu.add(NOTIFICATION_GROUP, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(ALARM_GROUP, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(SHARE_GROUP, position, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An id of -1 is not a playlist position, so it goes to the superclass unhandled.
        if (id != -1) {
            switch (item.getGroupId()) {
                case TRACK_INFO_GROUP:
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(id);
                        if (currentItem != null) {
                            // Only the pending item is recorded here. Preparing the progress
                            // dialog in onPrepareDialog starts the fetch that follows.
                            pendingItem = currentItem;
                            showDialog(DIALOG_TRACK_PROGRESS);
                        }
                    }
                    break;
                case RINGTONE_GROUP:
                    if (ringtoneAllowed) {
                        // The write-settings grant is checked first and storage permission second.
                        // After the settings screen, onActivityResult resumes through
                        // setSoundWithPermission.
                        if (canWriteSettings()) {
                            setSoundWithPermission(RINGTONE_PERMISSION_REQUEST_ID, id);
                        }
                        else {
                            requestWriteSettingsPermission(RINGTONE_PERMISSION_REQUEST_ID, id);
                        }
                    }
                    break;
                case NOTIFICATION_GROUP:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(NOTIFICATION_PERMISSION_REQUEST_ID, id);
                        }
                        else {
                            requestWriteSettingsPermission(NOTIFICATION_PERMISSION_REQUEST_ID, id);
                        }
                    }
                    break;
                case ALARM_GROUP:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(ALARM_PERMISSION_REQUEST_ID, id);
                        }
                        else {
                            requestWriteSettingsPermission(ALARM_PERMISSION_REQUEST_ID, id);
                        }
                    }
                    break;
                case SHARE_GROUP:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(id);
                            if (currentItem != null) {
                                String nowPlaying = getNowPlayingText(currentItem);
                                // Falls back to the station name when the built text is empty.
                                if (nowPlaying.length() == 0) {
                                    String statusText = AudioTheme.getStationName(this, accentColorIndex);
                                    nowPlaying = getString(R.string.listening_to, statusText);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // The remaining groups come from context-menu entries not added by
                // onCreateItemContextMenu. Unknown groups are passed to the superclass.
                default:
                    switch (item.getGroupId()) {
                        case STOP_DOWNLOAD_GROUP:
                            if (playlist != null && audioCacheService != null) {
                                AudioItem currentItem = playlist.getItem(id);
                                if (currentItem != null) {
                                    audioCacheService.cancelDownload(currentItem.url);
                                }
                            }
                            break;
                        case PLAY_DIRECT_GROUP:
                        case PLAY_CACHED_GROUP:
                            playTrackAt(id);
                            getEventName();
                            getActivityTitleForAnalytics();
                            break;
                        case PAUSE_CACHED_GROUP:
                            if (audioService != null && playlist != null) {
                                // Pause and stop are sent only when the service is on this list
                                // and the chosen row is the list's current track, so acting on any
                                // other row does nothing.
                                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                    startService(pauseIntent);
                                }
                            }
                            break;
                        case STOP_CACHED_GROUP:
                            if (audioService != null && playlist != null) {
                                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                    startService(stopIntent);
                                }
                            }
                            break;
                        case CANCEL_CACHED_GROUP:
                            if (audioService != null && playlist != null) {
                                // For the playing row, playback is stopped before its downloaded
                                // size is reset to 0. Other rows only get the reset, which needs a
                                // bound cache service. The adapter is redrawn only when something
                                // changed.
                                boolean needsCacheAdapterRefresh = false;
                                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    audioService.stop();
                                    if (audioCacheService != null) {
                                        audioCacheService.setDownloadedSize(playlist.getUri(id), 0);
                                    }
                                    needsCacheAdapterRefresh = true;
                                }
                                else if (audioCacheService != null) {
                                    audioCacheService.setDownloadedSize(playlist.getUri(id), 0);
                                    needsCacheAdapterRefresh = true;
                                }
                                if (needsCacheAdapterRefresh) {
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        case CACHE_ITEM_GROUP:
                            if (playlist != null) {
                                AudioItem currentItem = playlist.getItem(id);
                                // Only downloadable, non-stream items are cached. A bound cache
                                // service is called directly. Otherwise a DOWNLOAD intent with
                                // auto-play off starts the cache service.
                                if (currentItem != null && currentItem.isDownloadable() && !currentItem.type.isStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadIfMissing(currentItem.url);
                                    }
                                    else {
                                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", currentItem.url);
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                            break;
                        case REMOVE_ITEM_FROM_CACHE_GROUP:
                            if (playlist != null) {
                                AudioItem currentItem = playlist.getItem(id);
                                if (currentItem != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.deleteDownload(currentItem.url);
                                    }
                                    else {
                                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", currentItem.url);
                                        startService(intent);
                                    }
                                }
                            }
                            break;
                        case PLAY_GROUP:
                            if (playlist != null) {
                                AudioItem currentItem = playlist.getItem(id);
                                // The play intent goes to the cache service as a PendingIntent to
                                // fire once the download finishes. It carries the index, player
                                // type, playlist id, manager prefix and title. It also carries a
                                // second PendingIntent that reloads this playlist from its file.
                                if (currentItem != null && currentItem.isDownloadable() && !currentItem.type.isStream()) {
                                    // Need a unique id because we need to tell the cache service to play the track when it's done downloading
                                    int pendingIntentId = RequestCodes.next();
                                    Playlist newPlaylist = playlist;
                                    String newItemTitle = currentItem.title;
                                    Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                                    intent.putExtra(EXTRA_TRACK_INDEX, id);
                                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                                    if (newPlaylist != null) {
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", newPlaylist.id);
                                    }
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.getPrefix());
                                    if (newItemTitle != null && !newItemTitle.isEmpty()) {
                                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", newItemTitle);
                                    }
                                    String key = PLAYLIST_FILENAME;
                                    Intent requestIntent = Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.createLoadIntent(this, key);
                                    // Each PendingIntent gets its own request code from
                                    // RequestCodes.next; Android reuses an existing PendingIntent
                                    // when the intent and request code both match.
                                    PendingIntent pendingPlaylist = PendingIntent.getService(this, RequestCodes.next(), requestIntent, 0);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", pendingPlaylist);
                                    PendingIntent playIntent = PendingIntent.getService(this, pendingIntentId, intent, 0);
                                    if (playIntent != null) {
                                        // A bound cache service receives the play PendingIntent
                                        // directly. Otherwise an AUTOPLAY download intent carries
                                        // it to the service.
                                        if (audioCacheService != null) {
                                            audioCacheService.download(currentItem.url, false, true, playIntent);
                                        }
                                        else {
                                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", currentItem.url);
                                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                            startService(intent);
                                        }
                                        getEventName();
                                        getActivityTitleForAnalytics();
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        default:
                            return super.onContextItemSelected(item);
                    }
            }
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203481_ce1f1df779_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from the settings screen: with the grant now present, the flow continues
            // into the storage-permission step for the recorded request. Without it, the request
            // is dropped.
            case RESULT_CAN_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                        setSoundWithPermission(pendingPermissionType, pendingPermissionRequest);
                    }
                }
                else {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the service this list and starts the list's current index, or 0 without a
            // list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // While the service holds this list, previous and next are delegated to it.
                // Otherwise only the list's own index moves, and the adapter is redrawn so the
                // highlighted row follows.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode newMode;
                // Toggles between the two modes based on getShuffleMode, which reads the stored
                // preference first.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    newMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    newMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A missing
                // playlist or a null mode starts the cycle from OFF.
                Playlist.RepeatMode newMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (newMode) {
                    case OFF:
                        newMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(newMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        newMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        newMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(newMode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615203481_ce1f1df779_activity_title);
        // The radio controls layout is inflated into the stub. If inflation yields nothing, the
        // stub is hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root with whatever id its own layout gives it.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row content changes do not change the RecyclerView's size, so it skips re-measuring
        // itself on adapter updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (accentColorIndex == -1) {
            accentColorIndex = AudioTheme.getTitleResId(this);
        }
        boolean gettingTrackInfo;
        // Restores the track-info dialog state, the last status text and the menu flags. A saved
        // pending item counts as a fetch still in progress, and onCreate passes gettingTrackInfo
        // to the playlist load below.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            gettingTrackInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        else {
            fromNotification = false;
        }
        // Auto-play applies only to a fresh launch; recreation and launches from the notification
        // keep whatever the service is doing.
        autoPlayPending = savedInstanceState == null && !fromNotification;
        // When the manager is idle, an expandable list is loaded through it, and any other list is
        // built straight from the four resource arrays. Example: the load uses the one-day age on
        // a normal start but 0 while a track-info dialog is shown or fetched.
        if (!Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203481_ce1f1df779_track_types, R.array.Shoutcastradio_1615203481_ce1f1df779_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            }
            else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = PLAYLIST_ID;
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615203481_ce1f1df779_track_files,
                        R.array.Shoutcastradio_1615203481_ce1f1df779_track_titles,
                        R.array.Shoutcastradio_1615203481_ce1f1df779_track_descriptions,
                        R.array.Shoutcastradio_1615203481_ce1f1df779_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.className = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistAdapter();
            }
        }
        else {
            // The manager is already working, for example across a rotation, so its pending
            // broadcast will deliver the list. A fresh start still needs the expandable and
            // refresh flags, which the saved state would otherwise provide.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203481_ce1f1df779_track_types, R.array.Shoutcastradio_1615203481_ce1f1df779_track_files);
            }
            if (Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyToolbarColor to derive the accent from the toolbar theme until a swatch
        // color arrives.
        applyToolbarColor(-1);
    }

    /**
     * Managed dialogs are created once per id and reused. removeDialog discards one so the next
     * showDialog recreates it and onPrepareDialog runs again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dlg, int button) {
                                // Clearing the flag stops onSaveInstanceState from restoring a
                                // dismissed dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dlg) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_TRACK_PROGRESS:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dlg) {
                            // Cancelling the spinner cancels the fetch, forgets the item and
                            // discards the dialog, so a later request builds a fresh one.
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(DIALOG_TRACK_PROGRESS);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Shows the share action always, with an icon, when enabled; otherwise the share entry is
        // removed.
        if (shareIconEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is applied now through startProgress.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startProgress();
            }
        }
        else {
            // Time to get rid of the option if we're not using it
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
        // Cancels any running info fetch and drops the service reference before the superclass
        // tears down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        // Stopping the timer ends further visibility toggles on the time label.
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This entry always reports that there is no current track, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the list is rebuilt, so the refreshed list
                // can return to it.
                saveListIndex();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            case R.id.share:
                {
                    // While the service is active its now-playing text is used, except when it
                    // equals the no_track text, and a remote item's URL is appended. Otherwise the
                    // playlist's current item is formatted by getNowPlayingText. With nothing at
                    // all, the station name is shared.
                    String nowPlaying = "";
                    if (audioService != null && audioService.isActive()) {
                        String serviceText = audioService.getNowPlayingText();
                        if (serviceText != null && serviceText.length() > 0 && !serviceText.equals(getString(R.string.no_track))) {
                            nowPlaying = getString(R.string.listening_to, serviceText);
                        }
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isRemote()) {
                            if (nowPlaying.length() > 0) {
                                nowPlaying = nowPlaying + " ";
                            }
                            nowPlaying = nowPlaying + currentItem.url;
                        }
                    }
                    else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                    }
                    String shareText = nowPlaying.length() == 0
                            ? getString(R.string.listening_to, AudioTheme.getStationName(this, accentColorIndex)) : nowPlaying;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(shareIntent);
                    handled = true;
                    break;
                }
            // The shuffle entries apply the mode without a toast. handled stays false, so the item
            // also reaches super.onOptionsItemSelected.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause so the scroll position and player state are stored even if the
        // process is later killed.
        saveListIndex();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section (artist, album, year, details, description) shows its heading, divider
            // and text only when its text is non-empty and is hidden otherwise. A missing title
            // shows the track_has_no_title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                        // Restore the scroll position once the dialog has been laid out
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The post delays the scroll until after layout; scrolling before the text
                        // is measured would have no effect.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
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
        }
        else if (id == DIALOG_TRACK_PROGRESS) {
            // Chooses the fetcher for the pending item. Streams use StreamInfoTask unless their
            // URL is lastBadHtml. Assets use AssetInfoTask on a descriptor opened from the assets
            // folder. Every other item uses UrlInfoTask. Each fetcher's listener removes the
            // spinner and opens the info dialog.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isStream()) {
                    if (isNotLastBadHtml(item.url)) {
                        this.pendingItem = item;
                        StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfoReady(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[] { item.url });
                        return;
                    }
                    // A skipped stream fetch still opens the dialog, showing only the item title
                    // and description.
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                this.pendingItem = item;
                TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoReady(final AudioItem info) {
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_TRACK_PROGRESS);
                                    // A null result falls back to the playlist item's own title,
                                    // artist and album; the description always comes from the
                                    // playlist item.
                                    AudioItem source = info != null ? info : item;
                                    trackInfoTitle = source.title;
                                    trackInfoArtist = source.artist;
                                    trackInfoAlbum = source.album;
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    infoTask = assetTask;
                    try {
                        String url = item.url;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "music" and url "a.mp3" give "music/a.mp3"; a null or
                        // empty folder uses the URL as the asset path.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        infoTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                        return;
                    }
                }
                UrlInfoTask urlTask = new UrlInfoTask(tagListener);
                infoTask = urlTask;
                urlTask.execute(new String[] { item.url });
                return;
            }
            // No pending item means nothing to fetch, so the spinner is removed after this
            // preparation returns.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_TRACK_PROGRESS);
                    }
                });
            }
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RINGTONE_PERMISSION_REQUEST_ID: {
                // A denied or empty result sets nothing. The stored position from the permission
                // request picks the track.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_PERMISSION_REQUEST_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_PERMISSION_REQUEST_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
		}
        // The pending request is cleared after every result, granted or not, so a stale request
        // cannot fire later.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
        // When coming back to an expandable list, the manager's last status decides what to do. An
        // expanded list is expanded again, and a saved list is reloaded if the file is older than
        // the one-day limit.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus expandStatus = Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.readStatus(this);
            if (expandStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            }
            else if (expandStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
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
		// Recorded when the activity is recreated for a configuration change; onPause resets it.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// The pending item is parcelled so onCreate can restart the interrupted fetch.
		if (pendingItem != null) {
		    state.putParcelable("GettingTrackInfo", pendingItem);
        }
		state.putString("LastBad7Html", lastBadHtml);

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing.
        // Otherwise the earlier value is not re-saved and restores as 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        
        state.putBoolean("StartProgressWhenActionReady", progressActive);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The player type preference is re-read on every start in case it changed while the
		// activity was stopped.
		playbackMode = PodcastPreferences.getPlayerType(this);

		// Binds the audio and cache services once. The audio bind intent carries the START action
		// and player type 3.
		if (!(serviceBound || bindRequested)) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Receive broadcast messages from the audio service
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
	        filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
	        filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(RINGTONE_SET_ACTION);
	        filter.addAction(RINGTONE_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Shoutcastradio_1615203481_ce1f1df779.SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(PLAYLIST_LOADED);
	        filter.addAction(PLAYLIST_NOT_LOADED);
            filter.addAction(PLAYLIST_SAVED);
	        filter.addAction(PLAYLIST_EXPANDED);
	        filter.addAction(PLAYLIST_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Shoutcastradio_1615203481_ce1f1df779.PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes immediately when the service is already bound; otherwise onServiceConnected
        // refreshes later.
        updatePlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable list is written out on stop unless the manager is already saving, so the
		// next start can load it.
		if (playlistExpandable) {
		    if (!Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.isSaving(this)) {
                savePlaylistToFile();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
		// Unbinding clears both binding flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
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
        // Dropping these view references makes the next updatePlaybackUi re-fetch the title. It
        // also makes the helpers look the views up again after restart.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
	}

    @Override
    protected void onToolbarSwatchReady(int color, int vibrantColor) {
        // A real swatch color becomes the controls' background, and the vibrant color becomes the
        // accent; -1 keeps the theme-derived accent.
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(vibrantColor);
    }

	@Override
	protected void onUserLeaveHint() {
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
	}

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors the audio service's broadcasts in the controls. Every broadcast is ignored while the
     * service holds another list, so another screen's playback never changes this one.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1615203481_ce1f1df779.this.isPlaylistPlaying()) {
                return;
            }
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // Enum valueOf on the state extra requires the exact name of an
                // AudioService.PlaybackState constant.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button and resets progress to 0
                    // before audio starts.
                    case Preparing:
                        if (Shoutcastradio_1615203481_ce1f1df779.this.audioService != null) {
                            Shoutcastradio_1615203481_ce1f1df779.this.setTrackTitle(Shoutcastradio_1615203481_ce1f1df779.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1615203481_ce1f1df779.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1615203481_ce1f1df779.this.stopBlinking();
                        if (Shoutcastradio_1615203481_ce1f1df779.this.seekBar != null) {
                            Shoutcastradio_1615203481_ce1f1df779.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1615203481_ce1f1df779.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        Shoutcastradio_1615203481_ce1f1df779.this.resetSeekBar();
                        Shoutcastradio_1615203481_ce1f1df779.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1615203481_ce1f1df779.this.stopBlinking();
                        // Stopped clears the title unless it already shows the no_track text.
                        if (Shoutcastradio_1615203481_ce1f1df779.this.statusText != null
                                && !Shoutcastradio_1615203481_ce1f1df779.this.statusText.equals(getString(R.string.no_track))) {
                            Shoutcastradio_1615203481_ce1f1df779.this.setTrackTitle("");
                        }
                        break;
                    // Playing restarts the progress ticker through updatePlaybackUi and stops any
                    // paused blinking.
                    case Playing:
                        Shoutcastradio_1615203481_ce1f1df779.this.updatePlaybackUi();
                        Shoutcastradio_1615203481_ce1f1df779.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1615203481_ce1f1df779.this.stopBlinking();
                        break;
                    case Paused:
                        Shoutcastradio_1615203481_ce1f1df779.this.updatePlayPauseButtons(false);
                        // Paused blinks the time label until the next Preparing, Playing or
                        // Stopped broadcast stops it.
                        Shoutcastradio_1615203481_ce1f1df779.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the playing row's indicator follows
                // the service.
                RecyclerView.Adapter adapter = Shoutcastradio_1615203481_ce1f1df779.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (BROADCAST_POSITION_CHANGED.equals(action)) {
                // The seek bar is updated only when present; the time text is always updated.
                if (Shoutcastradio_1615203481_ce1f1df779.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1615203481_ce1f1df779.this.seekBar.setProgress(position);
                    Shoutcastradio_1615203481_ce1f1df779.this.setCurrentTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                Shoutcastradio_1615203481_ce1f1df779.this.setCurrentTimeText(TimeFormatter.format(position));
                return;
            }
            if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. While the service is stopped and a
                // title other than no_track is displayed, a new text blanks the title instead.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Shoutcastradio_1615203481_ce1f1df779.this.audioService != null
                            && Shoutcastradio_1615203481_ce1f1df779.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Shoutcastradio_1615203481_ce1f1df779.this.statusText != null
                            && !Shoutcastradio_1615203481_ce1f1df779.this.statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                else {
                    nowPlaying = getString(R.string.no_track);
                }
                Shoutcastradio_1615203481_ce1f1df779.this.setTrackTitle(nowPlaying);
                return;
            }
            // Errors replace the title line with the service's message. TRACK_CHANGED broadcasts
            // fall through without any effect.
            if (!BROADCAST_TRACK_CHANGED.equals(action) && BROADCAST_ERROR.equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1615203481_ce1f1df779.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, since doInBackground reads the playlist and both
         * services through it.
         */
        Shoutcastradio_1615203481_ce1f1df779 activity;

        /**
         * Returns true when any cache entry was changed. With a bound player it fixes the
         * downloaded flag against the files on disk. It starts queued downloads when auto-download
         * is on and stops stale PLAYING or STREAMING statuses. It also gives the current track the
         * player's status. Without a bound player, only the downloaded flags are fixed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CachePolicy.isCacheEnabled();
                boolean downloadAllowed = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another list is playing, isCurrent is only ever used together with
                    // playingThisList, so its value for AudioItem.empty() does not decide
                    // anything.
                    AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.url;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // The flag says downloaded, but storage is off or the file is
                                // gone, so the flag is cleared.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(url, CacheItem.Status.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.Status status = cacheItem.status;
                                if (downloadAllowed && status == CacheItem.Status.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.url);
                                    }
                                }
                                else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) && (!playingThisList || !isCurrent)) {
                                    activity.audioCacheService.setStatus(url, CacheItem.Status.STOPPED);
                                    changed = true;
                                }
                            }
                            if (playingThisList && isCurrent) {
                                AudioCacheService service;
                                CacheItem.Status newStatus;
                                // The current track gets STREAMING or PLAYING while the service
                                // plays, or PAUSED while it is paused. A stopped service leaves
                                // the entry untouched.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.Status.STREAMING;
                                    }
                                    else {
                                        service = activity.audioCacheService;
                                        newStatus = CacheItem.Status.PLAYING;
                                    }
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newStatus = CacheItem.Status.PAUSED;
                                }
                                service.setState(url, newStatus);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // The same downloaded-flag reconciliation without a player; rows whose state
                    // already agrees are skipped without marking a change.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.url;
                            if (activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(url, false);
                                }
                                else {
                                    if (cacheItem.status != CacheItem.Status.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(url, CacheItem.Status.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The list is redrawn only for an uncancelled pass that changed something and while
            // the RecyclerView still exists.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
