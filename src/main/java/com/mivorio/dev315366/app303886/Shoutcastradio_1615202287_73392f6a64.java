/*
 * Runs a radio playlist screen: a RecyclerView of tracks, play, pause and stop controls, and a
 * track-info dialog, all kept in step with a bound playback service (audioService) and a bound
 * cache service (audioCache). The playlist is either built at once from resource arrays or
 * requested from the playlist manager service, which answers with local broadcasts that
 * PlaylistManagerReceiver turns into the shared playlist field. onStart binds both services and
 * registers the receivers, and onStop undoes that. AudioServiceReceiver and progressTicker update
 * the title, time and buttons only while the shown playlist is the one the service holds. Setting
 * a track as a sound goes through the write-settings and storage-permission steps, with
 * pendingSoundType and pendingTrackIndex carried between them.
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
 * Acts as its own click listener for the play, pause and stop buttons, and as both the item-click
 * and the context-menu listener of the playlist adapter; refreshList passes this activity to the
 * adapter three times for those roles.
 */
public class Shoutcastradio_1615202287_73392f6a64 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean sDefaultOn = true;
    /**
     * Background colour taken from the toolbar swatch in onToolbarSwatchReady and painted onto the
     * music_controls layout.
     */
    private int swatchColor;
    /**
     * Last text given to setTrackTitle. It is saved and restored with the instance state, and the
     * receiver compares it with the no_track string to decide whether to blank the title.
     */
    private String statusText;

    /**
     * One resolver shared by all instances; isParentReachable asks it with the "material" key.
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

    /**
     * Background pass over the playlist that brings each cache record in line with the files on
     * disk and, when the player service is bound, with the track the service is on. It reads
     * everything through its activity field, so that field must be set before execute. The Boolean
     * it returns tells onPostExecute whether any record changed and the list needs redrawing.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615202287_73392f6a64 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Set to true by any call that changes a cache record, and returned boxed to
            // onPostExecute.
            boolean dirty = false;
            Playlist list = activity.playlist;
            // With no playlist or no bound cache the pass changes nothing and returns false.
            if (list == null || activity.audioCache == null) {
                if (activity.playlist != null) {
                    AudioCacheService service = activity.audioCache;
                }
            } else {
                // Both settings are read once per pass, so a change made during the pass takes
                // effect on the next one.
                boolean useCacheFolder = CacheSettings.isCacheEnabled();
                boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
                // With the service bound, the loop also marks the current track as playing,
                // streaming or paused; without it, only the file checks run.
                if (activity.audioService != null) {
                    // thisPlaylist is true only when the service holds the same list as this
                    // screen; otherwise nowPlaying is the placeholder from AudioItem.empty().
                    boolean thisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem nowPlaying = thisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // The loop checks isCancelled on every item, so a cancel from onStop ends it
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean startedTrack = item.isSameTrack(nowPlaying);
                            // Only tracks the cache already knows get their stored state checked;
                            // tracks it does not know can still be marked as playing further down.
                            if (activity.audioCache.contains(uri)) {
                                CacheItem info = activity.audioCache.getItem(uri);
                                // A record flagged as cached stays so only when the cache folder
                                // is enabled and its file exists; otherwise it is marked as not
                                // downloaded.
                                if (info.cached) {
                                    if (!(useCacheFolder && activity.isCachedFilePresent(info.fileName))) {
                                        activity.audioCache.setDownloaded(uri, false);
                                        dirty = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useCacheFolder && activity.isCachedFilePresent(info.fileName)) {
                                        activity.audioCache.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCache.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                                // The state is read from the CacheItem fetched above. Changes made
                                // through setDownloaded or setState in this pass are therefore not
                                // seen by the checks that follow.
                                CacheItem.CacheState cacheState = info.state;
                                // Queued tracks are downloaded only when auto-download is on and
                                // the track is downloadable and not a stream.
                                if (downloadQueued && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.trackType.isStream()) {
                                        activity.audioCache.downloadIfMissing(item.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && (!thisPlaylist || !startedTrack)) {
                                    activity.audioCache.setState(uri, CacheItem.CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                            // The service's current track takes its state from the live player:
                            // STREAMING or PLAYING while playing, PAUSED while paused; in any
                            // other player state its record is left as it is.
                            if (thisPlaylist && startedTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCache.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCache.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    dirty = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCache.setState(uri, CacheItem.CacheState.PAUSED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service only the on-disk checks run, so play states stay as they
                    // were stored.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCache.contains(uri)) {
                                CacheItem info = activity.audioCache.getItem(uri);
                                if (info.cached) {
                                    if (!(useCacheFolder && activity.isCachedFilePresent(info.fileName))) {
                                        activity.audioCache.setDownloaded(uri, false);
                                        dirty = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useCacheFolder && activity.isCachedFilePresent(info.fileName)) {
                                        activity.audioCache.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCache.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
            return dirty;
        }

        /**
         * For a cancelled task AsyncTask calls this instead of onPostExecute, so the list is not
         * redrawn.
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object dirtyObject) {
            // The result is the Boolean built in doInBackground.
            boolean dirty = ((Boolean) dirtyObject).booleanValue();
            // The adapter is told to redraw only when the pass changed something and the task was
            // not cancelled in the meantime.
            if (!isCancelled() && dirty && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts. LOADED and EXPANDED hand over a new playlist,
     * NOT_LOADED starts an expansion from resources, and an ERROR carrying ERROR_EXPANDING ends
     * the progress spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist newPlaylist;
            boolean thisPlaylist;
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced: true when the service has no
                // playlist yet or holds the same list as the one now shown, so the service is
                // moved over to the new instance below.
                thisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // A loaded playlist always starts with repeat OFF, and its shuffle mode comes from
                // getPlayOrder, which prefers the saved preference.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                newPlaylist = Shoutcastradio_1615202287_73392f6a64_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // A null result from the manager leaves the current playlist untouched.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncWithService runs before refreshList so that the adapter receives a list
                    // whose current index already matches the track the service is on.
                    syncWithService(playlist);
                    refreshList();
                    // The newly adopted list is written back through the manager at once.
                    savePlaylist();
                    if (thisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    // A paused player on this list makes the time view blink, as in
                    // playerConnection.
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved copy the list is rebuilt from resources; expandPlaylist
                // also shows the progress spinner.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                thisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                newPlaylist = Shoutcastradio_1615202287_73392f6a64_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    refreshList();
                    if (thisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Called even when the manager has no playlist, so the spinner started by
                // expandPlaylist always stops on this broadcast.
                stopProgress();
            } else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf needs the extra to be the exact name of a PlaylistStatus constant.
                    PlaylistStatus expansionStatus = PlaylistStatus.valueOf(statusString);
                    switch (expansionStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling here.
        }
    }

    /**
     * Reacts to the player service's broadcasts. Every one is dropped unless the service holds the
     * same playlist as this screen, so another screen's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlaybackState constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // A new track is starting: show its title, show pause, stop blinking and put
                    // the seek bar and time back to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // On stop the title is blanked unless it already shows the no_track text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Each state change redraws the whole list so that row indicators follow the
                // player.
                RecyclerView.Adapter adapter1 = recyclerView.getAdapter();
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0; the time text is updated whether or not there
                // is a seek bar.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position2 = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position2));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A non-empty text is
                // blanked when the player is stopped and the title does not show no_track, keeping
                // a stopped player's title empty.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts; it checks the
     * action and makes no change for either.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action) && !"com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    /**
     * Builds share text for one track. Example: title "Song", no composer, artist "A", album "B"
     * gives "Song (A, B)"; a remote item then gets a space and its uri added. Without a title the
     * uri alone is used, and with neither the empty string goes into the listening_to format.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String composer = item.composer;
                String artist = item.artist;
                String album = item.album;
                boolean haveComposer = composer != null && composer.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                // Parentheses are added only when at least one of composer, artist or album is
                // present; they are listed in that order, separated by a comma and a space.
                if (haveComposer || haveArtist || haveAlbum) {
                    String details = title + " (";
                    if (haveComposer) {
                        details = details + composer;
                        if (haveArtist) {
                            details = details + ", " + artist;
                        }
                        if (haveAlbum) {
                            details = details + ", " + album;
                        }
                    } else if (haveArtist) {
                        details = details + artist;
                        if (haveAlbum) {
                            details = details + ", " + album;
                        }
                    } else if (haveAlbum) {
                        details = details + album;
                    }
                    title = details + ")";
                }
                // The title is non-empty at this point, so a remote item always reads as title,
                // space, uri.
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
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
     * The same label that getEventName lower-cases.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615202287_73392f6a64_activity_title);
    }

    /**
     * The SAVE intent carries only the file name, so the manager's static current playlist has to
     * be set before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202287_73392f6a64_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202287_73392f6a64_playlist.json");
        Shoutcastradio_1615202287_73392f6a64_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Lower-cases the type label and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        String eventName = "Radio".toLowerCase() + "_event";
        return eventName;
    }

    /**
     * Refreshes the controls from the service, but only when the service holds this screen's
     * playlist. A position of -1 from the service shows as "0:00".
     */
    private void updateNowPlaying() {
        if (audioService != null && isCurrentPlaylistPlaying()) {
            boolean haveStream = audioService.isActive();
            if (haveStream) {
                // playTrack and onStop clear trackTitleView, so the first update after either of
                // them reloads the title from the service; later calls leave the title to the
                // broadcasts.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing the callback first keeps a single ticker pending, however often
                    // this method runs.
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            // The buttons follow the service even when it has no active stream.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * True when the service holds the same list as this screen, whether or not it is playing right
     * now.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * One toast is created lazily and reused, so a new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;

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

    private static boolean isExternalStorageReady() {
        // "mounted" is the state value Environment reports for mounted external storage.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Before Android M there is no runtime check for writing system settings, so the method
        // returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean isGsmPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // Returns true when no telephony service is available, or when the phone type is anything
        // but PHONE_TYPE_NONE.
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise it checks
     * that the file at the cache's path for that name exists.
     */
    private boolean isCachedFilePresent(String fileName) {
        return audioCache != null && fileName != null && fileName.length() > 0
                && new File(audioCache.getCacheFilePath(fileName)).exists();
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // The OK and Cancel buttons share one listener, which tells them apart by the which
        // argument: -1 for positive and -2 for negative.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Second step of setting a track as a sound: needs the external-storage write permission. The
     * request code used for the permission is soundType itself, so onRequestPermissionsResult can
     * map it back the same way this method does.
     */
    private void requestSoundPermission(int soundType, int index) {
        // Stored first so that the dialog callbacks and the permission result can pick them up
        // later.
        this.pendingSoundType = soundType;
        this.pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Negative button, or any other button value, drops the pending
                            // request.
                            case -2:
                                Shoutcastradio_1615202287_73392f6a64.this.pendingSoundType = -1;
                                Shoutcastradio_1615202287_73392f6a64.this.pendingTrackIndex = -1;
                                return;
                            case -1:
                                // Positive button asks for the permission, using the stored sound
                                // type as the request code.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202287_73392f6a64.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1615202287_73392f6a64.this.pendingSoundType);
                                return;
                            default:
                                Shoutcastradio_1615202287_73392f6a64.this.pendingSoundType = -1;
                                Shoutcastradio_1615202287_73392f6a64.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without a button also drops the pending request.
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // With no rationale to show, the request goes out directly and the pending values stay
            // until the permission result arrives.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
            return;
        }
        // Permission already held: map the menu's sound type to the type setTrackAsSound takes. 1
        // and 2 stay the same and 3 becomes 4, so the alarm entry sends 4, which getSoundTypeName
        // names as the alarm sound.
        switch (soundType) {
            case 1:
                setTrackAsSound(index, 1);
                break;
            case 2:
                setTrackAsSound(index, 2);
                break;
            case 3:
                setTrackAsSound(index, 4);
                break;
            default:
                break;
        }
        // Pending values are cleared because the request finished in this call.
        this.pendingSoundType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * First step when the app may not write system settings: explains why, then opens the system
     * screen for it. onActivityResult continues with request code 50.
     */
    private void requestWriteSettings(int soundType, int index) {
        this.pendingSoundType = soundType;
        this.pendingTrackIndex = index;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        Shoutcastradio_1615202287_73392f6a64.this.pendingSoundType = -1;
                        Shoutcastradio_1615202287_73392f6a64.this.pendingTrackIndex = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package: uri points the settings screen at this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        // Request code 50 is the one onActivityResult waits for.
                        Shoutcastradio_1615202287_73392f6a64.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1615202287_73392f6a64.this.pendingSoundType = -1;
                        Shoutcastradio_1615202287_73392f6a64.this.pendingTrackIndex = -1;
                        return;
                }
            }
        };
        showPermissionDialog(getString(R.string.write_settings_permission_request), clickListener, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * -1 means no request is pending; onActivityResult goes on only when both values are set.
     */
    private int pendingSoundType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Replaced in onStart with the player type from PodcastPreferences.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings screen: if the permission was granted, go on to the storage
        // step with the stored values; otherwise drop the request.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingSoundType != -1 && pendingTrackIndex != -1) {
                    requestSoundPermission(pendingSoundType, pendingTrackIndex);
                }
            } else {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and starts it at the
     * current index; pause and stop only send intents. Previous and next go to the service when it
     * plays this list, and otherwise only move this list's selection.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service takes this screen's playlist before the play intent, so play
                    // always starts this list even if the service held another one.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist the index sent is 0.
                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                    getEventName();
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
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any other mode also goes to
                // SEQUENTIAL.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and a missing playlist
                // or mode counts as OFF.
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
            }
        }
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        // The stored string has to be an exact ShuffleMode name, as setShuffleMode writes it; once
        // the user has chosen a mode, this saved value outranks the playlist's own.
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode playOrder = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.shuffleMode;
            } else if (audioService != null) {
                playOrder = audioService.getShuffleMode();
            } else {
                playOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which can be a
     * different object, then saves it and shows the toast when text is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String text) {
        Playlist pt;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        if (audioService != null) {
            pt = audioService.getPlaylist();
        } else {
            pt = null;
        }
        if (pt != null) {
            pt.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getPlayOrder reads the new mode right away.
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Sets the repeat mode in the service and in this screen's playlist, saves it under
     * REPEAT_MODE and shows the toast when text is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Views looked up lazily by setCurrentTime, resetProgress, setTrackTitle and
     * updatePlayPauseButtons; onStop clears trackTitleView and seekBar so that they are looked up
     * again.
     */
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Tint for the control icons and texts until applyToolbarTheme computes the theme's colour.
     */
    private int controlColor = -536870913;
    private int secondaryControlColor = -536870913;
    /**
     * These flags decide which context-menu entries onCreateItemMenu adds, and
     * onContextItemSelected checks them again; only share is on by default.
     */
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean ringtoneAllowed = false;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainedState;
    /**
     * -1 until onCreate fills it from AppLabels.getTitleResId; used to look up the station name
     * for share text.
     */
    int themeId = -1;
    /**
     * Blink phase read and flipped by blinkController on each tick.
     */
    private boolean titleVisible = false;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * refreshItem is the refresh menu item, kept only when refreshNeeded. progressPending
     * remembers a spinner request made before that item existed, and autoStartPending asks for
     * track 0 to start on a fresh launch.
     */
    private MenuItem refreshItem;
    private boolean refreshNeeded;
    private boolean progressPending;
    private boolean autoStartPending;

    /**
     * Created on the main thread with the activity, and used to move task callbacks back to the
     * main thread before dialogs are touched.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Track-info dialog contents, written before showDialog(2) and read by onPrepareDialog; all of
     * them are saved and restored with the instance state.
     */
    boolean trackInfoShowing;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Restored from saved state. isNewBadHtml treats a uri equal to it as already seen, so a
     * stream's info lookup is skipped.
     */
    volatile String lastBadHtml;

    /**
     * Track whose info is being fetched while the progress dialog is up; it is saved so that a
     * recreated activity can start the fetch again.
     */
    AudioItem pendingTrackItem;

    /**
     * Running info task; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask metadataTask;

    /**
     * Inflated in onCreateDialog(2), then read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    private Playlist playlist;
    private boolean playlistExpandable;
    /**
     * On connect takes the cache service from the binder, selects the shared cache file and then
     * merges this page's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCache = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCache.selectCache("audio_cache.dat");
            audioCache.mergeCache("Shoutcastradio_1615202287_73392f6a64_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag and the watcher are cleared; the audioCache reference is kept.
            cacheBound = false;
            cacheWatcher = null;
        }
    };
    private AudioCacheService audioCache;
    private LocalBroadcastManager broadcastManager;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean cacheBound;
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private CacheSession cacheWatcher;
    private CacheSyncTask cacheSyncTask;
    /**
     * Each tick flips the time view between visible and invisible; started while the player is
     * paused on this list.
     */
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });
    /**
     * Once a second, while the service plays, copies its position to the seek bar and time text.
     * It reposts itself only while isPlaying is true, so it stops by itself on pause or stop; a
     * position of -1 shows as "0:00".
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                int position;
                if (seekBar != null) {
                    position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posted on the seek bar when there is one, otherwise on the time view
                        // further down.
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                    return;
                }
                position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressTicker, 1000L);
                }
            }
        }
    };
    private int pendingNotificationTrackIndex = -1;
    private AudioService audioService;
    /**
     * On connect updates the controls, then reconciles playlists. If the service holds a non-empty
     * copy of the same list, this screen adopts the service's instance so both share one object;
     * if the service holds nothing, it gets this list. A different non-empty list in the service
     * is left alone.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateNowPlaying();
            // A paused player on this list makes the time view blink straight after binding.
            if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist current = audioService.getPlaylist();
                if (current != null && current.size() != 0) {
                    if (playlist.isSameAs(current)) {
                        playlist = current;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // The adapter is taken to be the PlaylistAdapter that refreshList
                        // installs.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(current);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // The player counts as free when stopped, or when paused on another list. Example:
                // paused on another station makes it free, while paused on this list keeps that
                // session paused.
                boolean playerFree = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                // A track asked for by the launching intent takes precedence over the plain
                // auto-start of track 0.
                if (autoPlayTrack >= 0) {
                    if (playerFree) {
                        playTrack(autoPlayTrack);
                    }
                    // Both requests are cleared whether or not a track started, so each is tried
                    // once per launch.
                    autoPlayTrack = -1;
                    autoStartPending = false;
                    return;
                }
                if (autoStartPending) {
                    if (playerFree) {
                        playTrack(0);
                    }
                    autoStartPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Track index from the launching intent's AutoPlayTrack extra; -1 means none was asked for.
     */
    private int autoPlayTrack = -1;

    /**
     * Asks the manager to load the saved playlist file; the result arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. The maximum age is in milliseconds, and callers pass 86400000, one day,
     * or 0.
     */
    private void startPlaylistLoad(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202287_73392f6a64_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202287_73392f6a64_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public final void onItemSelected(int position) {
        // Negative positions, such as no position, are ignored.
        if (position >= 0) {
            playTrack(position);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Builds a row's context menu. The group id encodes the action and the item id carries the row
     * position: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info. Invalid
     * positions get no entries.
     */
    @Override
    public final void onCreateItemMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                // A row with no item gets a generic header and no track-info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs isGsmPhone to be true.
            if (ringtoneAllowed && isGsmPhone()) {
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

    /**
     * Runs the action chosen in a row's context menu: the group id picks the action and the item
     * id is the row position. Item id -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        Intent toggleIntent;
        AudioItem audioItem;
        boolean playingThisTrack;
        switch (item.getGroupId()) {
            // Sound entries check the write-settings permission first; once it is held,
            // requestSoundPermission handles the storage step.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    toggleIntent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String listeningToText = buildListeningText(audioItem);
                            // When buildListeningText yields empty text, the station name is
                            // shared instead.
                            if (listeningToText.length() == 0) {
                                listeningToText = getString(R.string.listening_to, AppLabels.getStationName(this, themeId));
                            }
                            toggleIntent = new Intent("android.intent.action.SEND");
                            toggleIntent.setType("text/plain");
                            toggleIntent.putExtra("android.intent.extra.TEXT", listeningToText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (toggleIntent != null) {
                        startActivity(toggleIntent);
                    }
                }
                break;
            // Keeps the item and shows progress dialog 3; onPrepareDialog(3) starts the fetch.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Download, then play: the cache service receives a PendingIntent that starts this
            // track in the player service, carrying the index, player type, playlist id, manager
            // prefix, title and a PendingIntent that reloads this playlist. Each PendingIntent
            // gets its own request code from RequestCodes.next.
            case 11:
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String name = audioItem.title;
                        toggleIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                        toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                        }
                        toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202287_73392f6a64_PlaylistManager.getPackagePrefix());
                        if (name != null && !name.isEmpty()) {
                            toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", name);
                        }
                        Intent loadIntent = Shoutcastradio_1615202287_73392f6a64_PlaylistManager.loadIntent(this, "Shoutcastradio_1615202287_73392f6a64_playlist.json");
                        toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playIntent = PendingIntent.getService(this, requestCode, toggleIntent, 0);
                        if (playIntent != null) {
                            // With the cache bound the download is asked for directly; otherwise
                            // the cache service is started with a DOWNLOAD intent carrying the
                            // same autoplay PendingIntent.
                            if (this.audioCache != null) {
                                this.audioCache.download(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        // Reached only when no play PendingIntent was created.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Download without playing, only for downloadable tracks that are not streams; the
            // bound cache skips tracks it already has.
            case 12:
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                        if (this.audioCache == null) {
                            toggleIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(toggleIntent);
                            break;
                        }
                        this.audioCache.downloadIfMissing(audioItem.uri);
                    }
                }
                break;
            // Cancelling a download needs the bound cache; without it nothing happens.
            case 13:
                if (playlist != null && audioCache != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCache.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when this row is the service's current track on this same
            // list.
            case 16:
                if (audioService != null && playlist != null) {
                    playingThisTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playingThisTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    playingThisTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playingThisTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            // Resets the row's downloaded size to 0, stopping the service first when it is playing
            // this row, then redraws the list. Without a bound cache a row that is not playing is
            // left unchanged.
            case 18:
                if (audioService != null && playlist != null) {
                    playingThisTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    boolean changedList;
                    if (playingThisTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (this.audioCache != null) {
                            this.audioCache.setDownloadedSize(playlist.getUri(position), 0);
                        }
                        changedList = true;
                    } else if (this.audioCache != null) {
                        this.audioCache.setDownloadedSize(playlist.getUri(position), 0);
                        changedList = true;
                    } else {
                        changedList = false;
                    }
                    if (changedList) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the row's download through the bound cache, or by starting the cache service
            // with a DELETE intent when it is not bound.
            case 19:
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (this.audioCache == null) {
                            toggleIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            toggleIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(toggleIntent);
                            break;
                        }
                        this.audioCache.deleteDownload(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every group handled above reports the item as consumed.
        return true;
    }

    private boolean isNewBadHtml(String html) {
        // False for null; otherwise true unless the text equals lastBadHtml.
        return html != null && !html.equals(lastBadHtml);
    }

    // Brings the playlist handed over by the playlist manager in line with what the audio service is playing.
    private void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // When the service's list is not the very object shown here, the new list has to
                // take the index of the track the service is on; if the service's list is a
                // different list, nothing changes. Example: the service's current index is 4 but
                // item 4 is not the playing track, so the playing item is searched for in the new
                // list, then its uri, and found at 6; index 6 is set.
                Playlist.ensureInitialized();
                if (!current.isSameInstance(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int newIndex = current.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.areSame(current.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            newIndex = newPlaylist.indexOf(nowPlaying);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's index as it was.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The player state is copied even when the index step was skipped.
                newPlaylist.playerState = audioService.getState();
            }
            // Reached also when the service had no playlist, so the service always ends up holding
            // the new list.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    private void stopBlinking() {
        // Blinking may stop with the view hidden, so it is made visible again; nothing happens
        // while the time view is missing.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgress() {
        // The seek bar is looked up on demand; onStop clears it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // Accessors that the page's helper files call.
    static void showStreamInfo(Shoutcastradio_1615202287_73392f6a64 activity, AudioItem item, StreamInfo info) {
        activity.showTrackInfo(item, info);
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615202287_73392f6a64 activity) {
        activity.trackInfoScrollY = 0;
    }

    static void clearInfoTask(Shoutcastradio_1615202287_73392f6a64 activity) {
        activity.metadataTask = null;
    }

    static void clearPendingItem(Shoutcastradio_1615202287_73392f6a64 activity) {
        activity.pendingTrackItem = null;
    }

    /**
     * Clears the running task at once, then posts the dialog swap to the main thread: the progress
     * dialog goes, the info fields are filled and dialog 2 is shown. Artist, album and year are
     * blank for streams; stream data goes into the shoutcast section.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        this.metadataTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcastText;
                    // Comparing by reference with StreamInfo.empty() treats that shared empty
                    // object as no data.
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    } else {
                        String eol = System.getProperty("line.separator");
                        // Example: item title "Station" and stream title "Song" give "Station",
                        // two line separators, then "Song"; an empty stream title leaves just
                        // "Station".
                        trackInfoTitle = info.getTitle().length() > 0 ? item.title + eol + eol + info.getTitle() : item.title;
                        // Any non-zero online value counts as online.
                        int messageId = info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        String onlineString = getString(messageId);
                        String currentListeners = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        String peakListeners = getString(R.string.metadata_peak_listeners, info.peakListeners);
                        String maxListeners = getString(R.string.metadata_max_listeners, info.maxListeners);
                        String bitRate = getString(R.string.metadata_bitrate, info.bitrate);
                        shoutcastText = onlineString + eol + currentListeners + eol + peakListeners + eol + maxListeners + eol + bitRate;
                    }
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * showDialog calls this every time, so dialog 2 is refilled from the trackInfo fields on every
     * showing, and dialog 3 starts a new fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each section of the info dialog is shown only when its text is non-empty.
                // Heading, line and text are all either GONE or VISIBLE.
                if (this.trackInfoShowing && this.trackInfoView != null) {
                    View separator;
                    TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the track_has_no_title text.
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            textView.setText(R.string.track_has_no_title);
                        } else {
                            textView.setText(trackInfoTitle);
                        }
                    }
                    // Each section's heading, line and text are looked up by id, and a missing
                    // view is skipped.
                    View line = this.trackInfoView.findViewById(R.id.artist_heading);
                    separator = this.trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    line = this.trackInfoView.findViewById(R.id.album_heading);
                    separator = this.trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    line = this.trackInfoView.findViewById(R.id.year_heading);
                    separator = this.trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    line = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    separator = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    line = this.trackInfoView.findViewById(R.id.description_heading);
                    separator = this.trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (separator != null) {
                            separator.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable so that it runs
                        // after the new text has been laid out.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Stream tracks fetch stream data unless their uri equals lastBadHtml, in which
                // case the dialog opens at once with empty data. Other tracks read their tags,
                // from the asset file for assets and from the uri otherwise.
                final AudioItem item = this.pendingTrackItem;
                if (item != null) {
                    if (item.trackType.isStream()) {
                        if (isNewBadHtml(item.uri)) {
                            this.pendingTrackItem = item;
                            StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(StreamInfo info) {
                                    showTrackInfo(item, info);
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
                            metadataTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                            return;
                        }
                        showTrackInfo(item, StreamInfo.empty());
                        return;
                    }
                    this.pendingTrackItem = item;
                    // Shared completion for the asset and remote tasks: clears the task and
                    // pending item, then builds the dialog on the main thread.
                    TrackInfoTask.Listener completion = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfo(final TrackInfo info) {
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        // Null info leaves only the item's own title; the tag
                                        // sections stay empty and are hidden.
                                        if (info == null) {
                                            trackInfoTitle = item.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                        } else {
                                            String newLine = System.getProperty("line.separator");
                                            String infoTitle = info.getTitle();
                                            if (infoTitle == null || infoTitle.length() <= 0) {
                                                trackInfoTitle = item.title;
                                            } else {
                                                trackInfoTitle = item.title + newLine + newLine + infoTitle;
                                            }
                                            trackInfoArtist = info.getArtist();
                                            trackInfoAlbum = info.getAlbum();
                                            trackInfoYear = info.getYear();
                                        }
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        trackInfoShowing = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(completion);
                        metadataTask = assetInfoTask;
                        try {
                            String assetName = item.uri;
                            String assetFolder = playlist.assetFolder;
                            // An empty or null folder gives the bare name; otherwise folder, "/",
                            // name, such as "audio" and "a.mp3" giving "audio/a.mp3".
                            String assetPath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + assetName : assetName;
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            this.pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        trackInfoTitle = item.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        trackInfoShowing = true;
                                        showDialog(2);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(completion);
                    metadataTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[]{item.uri});
                    return;
                }
                // With no pending item, for example after a recreation that saved none, the
                // progress dialog is removed by a posted runnable.
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView, because onPrepareDialog and
                // onSaveInstanceState read it.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and cancel both clear trackInfoShowing, so the dialog is not brought
                        // back after recreation.
                        trackInfoShowing = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        trackInfoShowing = false;
                    }
                }).create();
            case 3:
                final ProgressDialog dialog2 = new ProgressDialog(this);
                dialog2.setMessage(getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancel stops the running task with interrupt and forgets the item; with
                        // no task running the dialog is left to its default dismissal.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog2;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchPrimaryColor, int swatchTitleColor) {
        // -1 means no swatch colour, and the controls keep their background.
        if (swatchPrimaryColor != -1) {
            this.swatchColor = swatchPrimaryColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.swatchColor);
            }
        }
        applyToolbarTheme(swatchTitleColor);
    }

    private void applyToolbarTheme(int color) {
        // -1 asks for the toolbar theme's text colour; if the theme attribute resolves to 0,
        // controlColor keeps its previous value.
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                controlColor = color;
            }
        } else {
            controlColor = color;
        }
        // The secondary colour starts as the control colour and becomes the theme's accent when a
        // toolbar theme is present.
        secondaryControlColor = controlColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryControlColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), controlColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(controlColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(controlColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown only when the player is playing this screen's list; in every other case
        // play is shown, so one of the two is visible when both views exist.
        boolean playingCurrentList = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton == null) {
            return;
        }
        if (playingCurrentList) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoPending = false;
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615202287_73392f6a64_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            // The stub becomes the radio controls layout; setInflatedId(-1) gives the inflated
            // view no id of its own.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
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
        // The list and its layout manager must exist before refreshList and playTrack, which use
        // recyclerView without a null check.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeId == -1) {
            this.themeId = AppLabels.getTitleResId(this);
        }
        if (savedInstanceState != null) {
            // Keys must match the ones onSaveInstanceState writes, including the LastBad7Html
            // spelling.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoShowing = trackInfoPending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                // A saved pending item means the progress dialog was up, which counts as track
                // info pending for the load below.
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
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean launchedByNotification = false;
        Intent launchingIntent = getIntent();
        if (launchingIntent != null) {
            this.autoPlayTrack = launchingIntent.getIntExtra("AutoPlayTrack", -1);
            launchedByNotification = launchingIntent.getBooleanExtra("fromNotification", false);
        }
        // Auto-start happens only on a fresh launch not started from a notification; a rotation,
        // with saved state, or a notification launch does not auto-start.
        this.autoStartPending = savedInstanceState == null && !launchedByNotification;
        // While the manager is busy the result arrives by broadcast. Only a fresh launch
        // recomputes whether the list is expandable, and the spinner shows only while the manager
        // is expanding.
        if (Shoutcastradio_1615202287_73392f6a64_PlaylistManager.isBusyLoading(this)) {
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202287_73392f6a64_track_types, R.array.Shoutcastradio_1615202287_73392f6a64_track_files);
                this.playlistExpandable = expandable;
                this.refreshNeeded = expandable;
            }
            if (Shoutcastradio_1615202287_73392f6a64_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202287_73392f6a64_track_types, R.array.Shoutcastradio_1615202287_73392f6a64_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // The maximum age is 0 while track info is showing or pending, and otherwise
                // 86400000 ms, which is 24 hours.
                long maxAge = (this.trackInfoShowing || trackInfoPending) ? 0L : 86400000L;
                startPlaylistLoad(maxAge);
            } else {
                // A list that is not expandable is built synchronously from the four resource
                // arrays, with repeat OFF and the saved play order.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.path = "Shoutcastradio_1615202287_73392f6a64/radio_playlist_27";
                Playlist.Builder trackBuilder = builder.withResources(this, R.array.Shoutcastradio_1615202287_73392f6a64_track_files, R.array.Shoutcastradio_1615202287_73392f6a64_track_titles, R.array.Shoutcastradio_1615202287_73392f6a64_track_descriptions, R.array.Shoutcastradio_1615202287_73392f6a64_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.playOrder = getPlayOrder();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerClassName = getClass().getName();
                this.playlist = trackBuilder.build();
                refreshList();
            }
        }
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // "window" is the name of the window manager service; the rotation is kept in
        // displayRotation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        // -1 makes applyToolbarTheme take its colour from the toolbar theme.
        applyToolbarTheme(-1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed on restart: EXPANDED status expands again, SAVED
        // reloads with a one-day maximum age, and any other status does nothing.
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615202287_73392f6a64_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Seeds the manager with a playlist that has no tracks but holds the path, play order, repeat
     * mode and owner, then asks it to fill it from the four resource arrays and save it
     * afterwards. The result arrives as PLAYLIST_EXPANDED, and the spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615202287_73392f6a64_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.path = "Shoutcastradio_1615202287_73392f6a64/radio_playlist_27";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.playOrder = getPlayOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615202287_73392f6a64_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202287_73392f6a64_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202287_73392f6a64_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202287_73392f6a64_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202287_73392f6a64_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202287_73392f6a64_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    /**
     * Installs the adapter once and later only swaps its playlist, then restores the scroll
     * position. If the service is bound it also handles pending auto-play with the same
     * free-player rule as playerConnection; otherwise the requests wait for that callback.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615202287_73392f6a64));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreScrollPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoStartPending) {
                    // With nothing pending the flags are left as they are.
                    return;
                }
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            // Cleared after either branch, so the auto-start is tried once.
            this.autoStartPending = false;
        }
    }

    /**
     * Moves the list's current index even without a service. Playback starts only when the adapter
     * has an item at that index and the service is bound; the play intent carries the index.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Clearing the title view makes the next updateNowPlaying reload the title from the
            // service.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                // Binding here is rare because onStart binds first; serviceBinding blocks a second
                // bind, and playerConnection updates the controls once connected.
                bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone (1), notification sound (2) or alarm sound
     * (4), after checking that storage is mounted, the position is valid and the track is not a
     * stream. A ringtone also needs isGsmPhone; the other types do not. Each failure shows a
     * toast.
     */
    private void setTrackAsSound(int position, int soundType) {
        if (isExternalStorageReady()) {
            AudioItem audioItem;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.trackType.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (isGsmPhone() || soundType != 1) {
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                        setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(setIntent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    private String getSoundTypeName(int soundType) {
        // Only 1, 2 and 4 are valid; any other value throws IllegalArgumentException. The callers
        // map menu types 1, 2, 3 to 1, 2, 4 first.
        switch (soundType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    private SharedPreferences getAudioPreferences() {
        // A fixed file name, so PLAYLIST_MODE and REPEAT_MODE are shared with any other code that
        // opens prefs of the same name.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    private void restoreScrollPosition() {
        // getPreferences keeps a file for this activity class alone; with nothing stored the list
        // scrolls to row 0.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int scrollIndex = settings.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    private void saveScrollPosition() {
        if (this.layoutManager != null) {
            // The first fully visible row is saved, and -1, when no row is fully visible, becomes
            // 0. The player state and current track are saved with it.
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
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

    private void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so the text is still saved and
        // restored.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private void startProgress() {
        // If the refresh item exists its action view is expanded as a spinner; otherwise
        // progressPending makes onCreateOptionsMenu start it once the menu is built.
        boolean actionNotAvailable = true;
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            actionNotAvailable = false;
        }
        this.progressPending = actionNotAvailable;
    }

    private void stopProgress() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressPending = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuVisible) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                startProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        boolean processed;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    processed = true;
                    break;
                }
                processed = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    processed = true;
                    break;
                }
                processed = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    processed = true;
                    break;
                }
                processed = false;
                break;
            case R.id.share:
                // Share text comes from the service's now-playing text while it is active, with
                // the uri added for remote tracks; otherwise from the list's current item. If the
                // result is empty, the station name is used.
                String nowPlaying = "";
                if (audioService != null && audioService.isActive()) {
                    String text = audioService.getNowPlayingText();
                    if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, text);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildListeningText(this.playlist.getCurrentItem());
                }
                String shareText = nowPlaying.length() == 0 ? getString(R.string.listening_to, AppLabels.getStationName(this, this.themeId)) : nowPlaying;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                processed = true;
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                processed = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                processed = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;
            default:
                processed = false;
                break;
        }
        // The superclass is asked only when this switch did not handle the item.
        return processed || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position and player state are saved on every pause.
        saveScrollPosition();
        this.retainedState = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled and the service reference dropped; blinking is stopped after
        // the superclass has run.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The pending item is saved only while a fetch is running; its presence makes onCreate
        // treat track info as pending.
        if (this.pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.trackInfoShowing);
        // The scroll offset is read from the live view only while the dialog shows; otherwise it
        // is not stored and onCreate falls back to 0.
        if (this.trackInfoShowing && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the mark again.
        this.retainedState = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // serviceBinding stops a second bind while one is in progress.
        this.streamMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // The START action with player type 3 is the intent used to bind the player service.
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(startIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound under the same guard, so it is bound only when the player
            // service bind is started here too.
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered once and set back to null in onStop, so every start
        // registers a new set.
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Brings the controls up to date with whatever service reference is held now.
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615202287_73392f6a64_PlaylistManager.isBusySaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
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
        // Forgetting these views makes the next lookup fetch them again and the next
        // updateNowPlaying reload the title.
        this.trackTitleView = null;
        this.seekBar = null;
        stopProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending values are cleared for every request code, including those passed to the
        // superclass.
        this.pendingSoundType = -1;
        this.pendingTrackIndex = -1;
    }
}
