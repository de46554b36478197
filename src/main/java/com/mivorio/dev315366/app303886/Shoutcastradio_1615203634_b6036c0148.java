/*
 * Runs a radio station list screen. It gets its Playlist from the playlist manager service, shows
 * it in a RecyclerView and controls playback by binding to AudioService and sending it start
 * intents. Playlists arrive as manager broadcasts (LOADED, NOT_LOADED, EXPANDED).
 * PlaylistManagerReceiver takes the manager's shared current playlist, lines it up with the
 * service's playlist and passes it to the adapter. AudioServiceReceiver and progressUpdater keep
 * the title, time text and play/pause buttons in step with the service; the receiver ignores
 * broadcasts unless the service holds this screen's playlist. Bindings and receivers are made in
 * onStart and released in onStop. Row context-menu actions lead to a track info dialog, share
 * text, cache commands or a sound-setting flow gated by write-settings and storage permissions.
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
 * Activity for one radio station list. It is its own PlaylistAdapter row-click and row
 * context-menu listener and the click listener for the transport buttons. Those callbacks all lead
 * into the playback, dialog and permission helpers below, which share the playlist, audioService
 * and audioCacheService fields.
 */
public class Shoutcastradio_1615203634_b6036c0148 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Shared by every instance because it is static; isParentReachable asks it, with the key
     * "material", whether the parent screen can be reached.
     */
    private static MivorioActivity.ParentResolver parentReachability = new MivorioActivity.ParentResolver();
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set true when a non-configuration instance is retained for a configuration change, and
     * cleared again on each onPause.
     */
    private boolean configRetained;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm, matching the context-menu group ids)
     * waiting for a permission grant; -1 means nothing is pending. It doubles as the
     * runtime-permission request code, so onRequestPermissionsResult can tell which sound to set.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist row index that pendingPermissionType applies to; -1 when nothing is pending. Both
     * fields are reset together on every grant, denial or cancel path.
     */
    private int pendingPermissionItem = -1;
    private Playlist playlist;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is not found, is
     * saved in instance state and is re-applied in onCreate, so the title survives recreation.
     */
    private String statusText;
    /**
     * True when the track resource arrays must be expanded by the playlist manager rather than
     * built directly. It decides whether onStop forces a save and whether onRestart reloads or
     * re-expands.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; onCreateOptionsMenu removes it when this is
     * false. It is saved and restored with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog (id 2) is meant to be on screen. Either of its dismiss
     * paths clears it, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Records a refresh-spinner request that came before the options menu existed.
     * onCreateOptionsMenu replays it once refreshMenuItem has been found.
     */
    private boolean progressPending;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * True only on a first launch (no saved state) that did not come from the notification. The
     * first of updateRecyclerAdapter or onServiceConnected that sees a ready service consumes it
     * and starts track 0.
     */
    private boolean shouldAutoPlay;
    private AudioService audioService;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private SeekBar seekBar;
    /**
     * One Toast reused by showToast, so each new message updates the same toast.
     */
    private Toast toast = null;
    /**
     * Tint for the play, pause and stop icons and the title and time text. applyToolbarTheme
     * replaces it with the toolbar theme's text color or the swatch-derived toolbar color;
     * secondaryColor is derived from it there.
     */
    private int accentColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    private int swatchColor;
    /**
     * Player type read from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * True between onServiceConnected and onStop (or a disconnect). bindPending covers the gap
     * after bindService is called, so a second onStart or playTrackAt does not bind twice.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private CacheSession cacheListener;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Resource id from StationNames.getTitleResId, resolved once in onCreate. The share paths pass
     * it to StationNames.getStationName to build fallback text when nothing better is known.
     */
    int defaultTheme = -1;
    /**
     * Inflated content of the track info dialog. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll view position.
     */
    private View trackInfoView;
    /**
     * Contents of the track info dialog (id 2): vertical scroll offset and the section strings.
     * All are written by showTrackInfo, saved in onSaveInstanceState and restored in onCreate, so
     * an open dialog can be rebuilt after rotation; an empty or null string hides its section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info the progress dialog (id 3) is fetching. It is set by the context menu before
     * showDialog(3), is parcelled into the saved state while a fetch is running, and is cleared
     * when a result arrives or the fetch is cancelled.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with an item uri by isNewBadHtml. A stream whose uri equals this value skips the
     * network fetch and gets empty info. It is volatile because it can be read from task
     * callbacks, and it is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Visibility phase of the time text while blinking; the blink runnable flips it on each run.
     */
    private boolean blinkState = false;
    private final Handler handler = new Handler();
    /**
     * Each run the controller makes toggles the time text between visible and invisible, so the
     * paused position flashes. stopBlinking forces it visible again, so blinking never leaves the
     * text hidden.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkState ? View.VISIBLE : View.INVISIBLE);
                blinkState = !blinkState;
            }
        }
    });
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Row to auto-play, taken from the launching intent's "AutoPlayTrack" extra; -1 means none.
     * Once consumed it overrides shouldAutoPlay and is reset to -1.
     */
    private int autoPlayTrack = -1;

    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Row taps start playback of that row right away; negative positions are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for one row. The group id chooses the action in
     * onContextItemSelected (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), and the item
     * id carries the row position so the handler knows which item it applies to. With the enable
     * flags at their initial values, only track info (when the item exists) and share are added.
     * Invalid positions produce an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203634_b6036c0148_activity_title);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Parent screen class names come from the string array resource rather than from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        String classNames[] = getResources().getStringArray(R.array.activity_000_classes);
        return classNames;
    }

    /**
     * Asks the shared static resolver whether the parent screen can be reached, passing the key
     * "material".
     */
    @Override
    protected boolean isParentReachable() {
        return (parentReachability.isParentReachable(this, "material"));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Fixed switches for this screen: cache sync off, radio mode on, now-playing text on, cache UI
     * off, and the repeat mode OFF is applied whenever a playlist arrives from the manager.
     */
    private static boolean isCacheSyncEnabled() {
        return false;
    }

    private static boolean isRadioMode() {
        return true;
    }

    private static boolean isNowPlayingTextEnabled() {
        return true;
    }

    private static boolean isCacheUiEnabled() {
        return false;
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Null or empty messages are dropped. The Toast is created lazily with empty text on first use
     * and then only its text is replaced, so fast successive messages reuse one toast instead of
     * stacking.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Scrolls the list to the row stored under "listIndex" in the activity's private preferences,
     * or to row 0 if nothing was stored.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row (so a half-visible top row is not stored) plus the
     * playlist's player state name and current index. Example: row 4 partly shown and row 5 fully
     * shown saves 5; if no row is fully visible, the -1 from the layout manager becomes 0.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playerState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * The playlist is not put in the intent. It is published through the manager's static
     * current-playlist slot before the service starts, so that call must come first. The manager
     * later answers with a PLAYLIST_SAVED or ERROR broadcast.
     */
    private void savePlaylist() {
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203634_b6036c0148_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203634_b6036c0148_playlist.json");
        Shoutcastradio_1615203634_b6036c0148_PlaylistManager.setCurrentPlaylist(playlist);
        startService(startIntent);
    }

    /**
     * Builds a playlist with only its id, source, modes and owner set, publishes it as the
     * manager's current playlist, and sends the four track resource array ids in the intent so the
     * manager fills it in. SAVE_AFTER_EXPANDING asks the manager to write the file itself, which
     * is why the EXPANDED branch of the receiver does not call savePlaylist. The spinner started
     * here is stopped by the EXPANDED or ERROR_EXPANDING broadcast, or by onStop.
     */
    private void expandPlaylist() {
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615203634_b6036c0148_PlaylistManager.class);
        Playlist.PlaylistExpander lpe = new Playlist.PlaylistExpander(this);
        lpe.id = "Shoutcastradio_1615203634_b6036c0148/radio_playlist_53";
        lpe.source = Playlist.PlaylistSource.AUTOMATIC;
        lpe.shuffleMode = getShuffleMode();
        lpe.repeatMode = Playlist.RepeatMode.OFF;
        lpe.ownerClassName = getClass().getName();
        Playlist lp = lpe.build();
        Shoutcastradio_1615203634_b6036c0148_PlaylistManager.setCurrentPlaylist(lp);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203634_b6036c0148_track_files);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203634_b6036c0148_track_titles);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203634_b6036c0148_track_descriptions);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203634_b6036c0148_track_types);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203634_b6036c0148_playlist.json");
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(startIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the saved
     * scroll row. When a service is bound, a pending autoPlayTrack is tried first and always
     * cleared. Otherwise shouldAutoPlay starts row 0. Playback starts only if the service is
     * stopped, or paused on a different playlist; a pause on this same list is left alone. With no
     * service yet, both flags stay set so onServiceConnected can act on them.
     */
    private void updateRecyclerAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615203634_b6036c0148));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // isSameAs compares list identity as Playlist defines it, not object identity, so
                // a reloaded copy of the same station list counts as the current one.
                boolean playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (shouldAutoPlay) {
                boolean playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist)) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            shouldAutoPlay = false;
        }
    }

    /**
     * True only for a non-null uri that differs from lastBadHtml. A null uri gives false, which
     * sends a stream straight to the empty-info path.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * May be called from a fetch task's callback, so the UI work is posted to the activity's
     * Handler. The task and pending-item references are cleared at once so a later cancel does
     * nothing. The runnable closes the progress dialog (3) and fills the fields that
     * onPrepareDialog reads for dialog 2. Artist, album and year are blanked so those sections
     * stay hidden for stream results.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // StreamInfo.empty() is compared by reference, so only that shared instance
                    // (or null) selects the title-only branch. Example: item title "Station" and
                    // song title "Song" give "Station", two line separators, then "Song".
                    if (info != null && info != StreamInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        trackInfoTitle = (info.getSongTitle().length() > 0) ? item.title + newline + newline + info.getSongTitle() : item.title;
                        // A status of 0 reads as offline and any other value as online. The five
                        // stat lines are joined with the platform line separator into the section
                        // the layout shows under the shoutcast heading.
                        String currentStatus = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String currentListeners = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        String peakListeners = getString(R.string.metadata_peak_listeners, info.peakListeners);
                        String maxListeners = getString(R.string.metadata_max_listeners, info.maxListeners);
                        String bitrate = getString(R.string.metadata_bitrate, info.bitrate);
                        trackInfoShoutcast = currentStatus + newline
                                + currentListeners + newline
                                + peakListeners + newline
                                + maxListeners + newline
                                + bitrate;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // For the pieces: each does one step of showTrackInfo above.
    void clearInfoTask() {
        trackInfoTask = null;
    }

    void clearPendingItem() {
        gettingTrackInfoItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the cache service maps that name to.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. If the service
     * holds a different list (isSameAs false), the method returns and the service keeps its own
     * list. If it holds another copy of the same list, the current index is carried over and the
     * player state copied. If it holds none, newPlaylist is given over as is.
     */
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if the item there is still the item it
                    // is playing. Otherwise the playing item is looked up in the new list, first
                    // as an item and then by uri. Example: the service is at 2, but the reloaded
                    // list has a new row at 0; the item check fails and indexOf finds it at 3, so
                    // newPlaylist is set to 3. An index that stays -1 or is out of range leaves
                    // newPlaylist's index untouched.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            index = newPlaylist.indexOf(nowPlaying);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Starts the time-text blink; called when the service is paused on this playlist.
     */
    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Stops the blink and forces the time text visible, so a blink stopped mid-phase never leaves
     * it hidden; does nothing while the time view has not been looked up.
     */
    private void stopBlinking() {
        if (blinkController != null && timeCurrentView != null) {
            blinkController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar lazily (onStop clears it), sets it to 0 and shows "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheUiEnabled();
        }
    }

    /**
     * Listens for the playlist manager's broadcasts on the local broadcast manager; it is
     * registered in onStart and removed in onStop. LOADED and EXPANDED both adopt the manager's
     * current playlist, apply the default repeat mode and the stored shuffle mode, line it up with
     * the service and refresh the list. NOT_LOADED falls back to expanding from resources. For
     * ERROR, only ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restartPlaying is worked out before the playlist field is replaced: the service
                // must have no playlist or be on the outgoing one. Read afterwards, it would
                // compare against the new list instead.
                boolean restartPlaying = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist lp = Shoutcastradio_1615203634_b6036c0148_PlaylistManager.getCurrentPlaylist();
                if (lp != null) {
                    playlist = lp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    updateRecyclerAdapter();
                    savePlaylist();
                    if (restartPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheSyncEnabled();
                    isRadioMode();
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    isCacheUiEnabled();
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist was loaded, so the list is rebuilt from the resource arrays;
                // the EXPANDED broadcast that follows lands in the next branch.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption steps as for LOADED. There is no savePlaylist call and no playback
                // UI refresh here: the manager saves after expanding, and the spinner is stopped
                // at the end of the branch whether or not a playlist arrived.
                boolean restartPlaying = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist lp = Shoutcastradio_1615203634_b6036c0148_PlaylistManager.getCurrentPlaylist();
                if (lp != null) {
                    playlist = lp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    updateRecyclerAdapter();
                    if (restartPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheUiEnabled();
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra holds a PlaylistStatus constant name; valueOf throws
                // IllegalArgumentException for any other string, so the manager must send exact
                // names.
                String plStatus = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (plStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(plStatus);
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

    /**
     * A swatch value of -1 means no swatch was found, so the control bar keeps its background. The
     * toolbar color is passed on either way, and -1 there makes applyToolbarTheme fall back to the
     * theme's text color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarColor)
    {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.swatchColor);
            }
        }
        applyToolbarTheme(toolbarColor);
    }

    /**
     * With -1, the text color of the toolbar_theme attribute becomes the accent; if that attribute
     * does not resolve (0), the previous accent stays. secondaryColor starts as the accent and is
     * replaced by the theme's accent color when the theme resolves. Play, pause and stop icons are
     * tinted with SRC_IN and the title and time text recolored; views not yet inflated are
     * skipped.
     */
    private void applyToolbarTheme(int accentColor) {
        if (accentColor == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
                this.accentColor = accentColor;
            }
        } else {
            this.accentColor = accentColor;
        }
        secondaryColor = this.accentColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), this.accentColor);
        }
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Overridden -- do nothing.
    }

    /**
     * Inflates the radio controls into the stub, wires the transport buttons, sets up the list,
     * and restores the dialog, title and refresh state from the saved bundle. It then decides how
     * the playlist is obtained and applies the initial toolbar colors. Auto-play depends on the
     * launch intent and on whether this is a first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203634_b6036c0148_activity_title);

        // This just gets the layout we need.
        ViewStub controlstub = (ViewStub) findViewById(R.id.music_controls);
        if (controlstub != null) {
            controlstub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated root keeps the id from the radio_controls layout instead of
            // taking one from the stub.
            controlstub.setInflatedId(View.NO_ID);
            View view = controlstub.inflate();
            if (view == null) {
                controlstub.setVisibility(View.GONE);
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
        // The layout is required to contain the recycler; it is used without a null check here and
        // in several handlers.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // defaultTheme starts at -1, so the lookup runs once per instance.
        if (defaultTheme == -1) {
            defaultTheme = StationNames.getTitleResId(this);
        }

        boolean first_load = savedInstanceState == null;
        boolean trackInfoPending = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A fetch that was running (a saved gettingTrackInfoItem) also counts as pending track
            // info, so the playlist load below requests a maximum age of 0 instead of a day.
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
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
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;

        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Reopening from the notification, or a recreation with saved state, does not restart
        // playback.
        shouldAutoPlay = first_load && !fromNotification;

        // Three cases. If the manager is idle, the screen either loads the saved file (expandable
        // list) or builds the playlist straight from the resource arrays. If the manager is busy
        // on a fresh start, the screen only records whether the list is expandable and shows the
        // spinner during an expansion. If it is busy on a recreation, the flags restored from the
        // bundle stand and only the spinner is restarted.
        if (!Shoutcastradio_1615203634_b6036c0148_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615203634_b6036c0148_track_types,
                    R.array.Shoutcastradio_1615203634_b6036c0148_track_files);
            if (playlistExpandable) {
                // 86400000 ms is 24 hours; the load result comes back as a LOADED or NOT_LOADED
                // broadcast.
                needRefreshAction = true;
                // Load the saved playlist if it is less than a day old, unless track info is being restored.
                startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Non-expandable lists are built on this thread with withResources and shown at
                // once; no manager round trip or file is involved, and onStop does not save them.
                Playlist.PlaylistExpander lpe = new Playlist.PlaylistExpander(this);
                lpe.id = "Shoutcastradio_1615203634_b6036c0148/radio_playlist_53";
                lpe = lpe.withResources(this, R.array.Shoutcastradio_1615203634_b6036c0148_track_files, R.array.Shoutcastradio_1615203634_b6036c0148_track_titles, R.array.Shoutcastradio_1615203634_b6036c0148_track_descriptions, R.array.Shoutcastradio_1615203634_b6036c0148_track_types);
                lpe.source = Playlist.PlaylistSource.AUTOMATIC;
                lpe.shuffleMode = getShuffleMode();
                lpe.repeatMode = Playlist.RepeatMode.OFF;
                lpe.ownerClassName = getClass().getName();
                playlist = lpe.build();
                updateRecyclerAdapter();
            }
        } else if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615203634_b6036c0148_track_types,
                    R.array.Shoutcastradio_1615203634_b6036c0148_track_files);
            needRefreshAction = playlistExpandable;
            if (Shoutcastradio_1615203634_b6036c0148_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else if (Shoutcastradio_1615203634_b6036c0148_PlaylistManager.isExpanding(this)) {
            startRefreshAnimation();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The default display's rotation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) { lastRotation = display.getRotation(); }

        // Passing -1 colors the controls from the toolbar theme until a swatch arrives through
        // onToolbarSwatchReady.
        applyToolbarTheme(-1);
    }

    /**
     * Asks the manager to read the playlist file, accepting it only if it is newer than
     * maxAgeMillis; the answer comes back as a LOADED or NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615203634_b6036c0148_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203634_b6036c0148_playlist.json");
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(startIntent);
    }

    /**
     * On connect it takes the service from the binder, refreshes the controls and resumes blinking
     * if the service is paused on this list. It then gives the service this playlist if it has
     * none or an empty one. If the service already holds the same list, this screen adopts the
     * service's instance, so that index and state changes made by the service are seen here and in
     * the adapter.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            isRadioMode();
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    // Blink the time while paused.
                    startBlinking();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist ap = audioService.getPlaylist();
                if (ap == null || ap.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheUiEnabled());
                } else if (playlist.isSameAs(ap)) {
                    playlist = ap;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheUiEnabled());
                    isCacheUiEnabled();
                    // Also, update the list...
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(ap);
                }
                isCacheUiEnabled();
                // A pending AutoPlayTrack takes precedence, and it also cancels first-load
                // autoplay.
                // As in updateRecyclerAdapter, auto-play starts only when the service is stopped,
                // or paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    shouldAutoPlay = false;
                    return;
                }
                if (shouldAutoPlay) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    shouldAutoPlay = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last reference until onDestroy nulls
        // it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Selects the shared "audio_cache.dat" cache and then merges this screen's own cache file into
     * it; the merge needs the selected cache to be in place first.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203634_b6036c0148_cache.dat");
            isCacheUiEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
            isCacheUiEnabled();
        }
    };

    /**
     * Rebinds to AudioService unless it is bound or a bind is in progress, and binds the cache
     * service on every start. It registers the three receivers on the process-local broadcast
     * manager, each only if not already present, and refreshes the controls in case the service is
     * already connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Bound without a flag check; cacheBound, set in onServiceConnected, controls the unbind
        // in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }
        updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forces a save of expandable playlists unless one is in progress, cancels any cache sync, and
     * unbinds both services. It unregisters the three receivers (their fields are nulled so
     * onStart re-creates them) and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615203634_b6036c0148_PlaylistManager.isSaving(this)) {
            // Force a save.
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // bindPending is cleared together with serviceBound so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next setTrackTitle, setTimeText or resetProgress
        // look them up again. A null title view also lets updatePlaybackUi restore the now-playing
        // text.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels a running info fetch before the activity goes away and drops the service reference;
     * the blink controller is stopped after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    /**
     * Marks that this instance is being carried across a configuration change; the base class
     * supplies the retained object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * List position, player state and current index are persisted on every pause so
     * restoreListScroll can return to them.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        configRetained = false;
    }

    /**
     * Saves everything onCreate reads back. The dialog's scroll offset is read from the live
     * scroll view only while the dialog is showing; otherwise no offset is stored and onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (gettingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * When the screen comes back from being stopped and the list is expandable, the manager's
     * stored status decides the next step. EXPANDED re-expands from resources. SAVED reloads the
     * file if it is under a day old. Any other status leaves the current playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203634_b6036c0148_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Uses the framework's managed dialogs: id 2 is the track info dialog and id 3 the
     * indeterminate "getting info" progress. The info view is inflated once here and filled in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            // OK and cancel both clear showingTrackInfo, so a later recreation does not reopen the
            // dialog.
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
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

            // Cancelling the progress dialog stops the running fetch and removes dialog 3 (rather
            // than just dismissing it) so the next showDialog(3) recreates it and runs
            // onPrepareDialog again.
            case 3:
                ProgressDialog pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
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
     * For dialog 2 it copies the trackInfo fields into the view, hiding the heading, line and text
     * of any empty section. For dialog 3 it starts the fetch that ends in showTrackInfo, which
     * closes dialog 3 and opens dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // The title section always shows, with a placeholder string when no title is
                // known; each other section is shown or hidden as a unit.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        String text = (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);
                        tv.setText(text);
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the newly set text has been
                            // laid out; scrolling before that would be limited by the old content
                            // height.
                            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new Runnable() {
                                    public void run() {
                                        sv.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Streams use StreamInfoTask2 with the item uri, unless the uri equals
                // lastBadHtml, in which case empty info is shown without a fetch. Non-stream
                // assets are opened through the AssetManager. Other items go to FileInfoTask with
                // their uri.
                final AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    if (item.type.isStream()) {
                        if (isNewBadHtml(item.uri)) {
                            gettingTrackInfoItem = item;
                            StreamInfoTask2 streamInfoTask = new StreamInfoTask2(new TrackInfoTask.Listener() {
                                @Override
                                public void onTrackInfo(StreamInfo info) {
                                    showTrackInfo(item, info);
                                }
                            });
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(item.uri);
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        gettingTrackInfoItem = item;
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfo(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask ait = new AssetInfoTask(listener);
                            trackInfoTask = ait;
                            try {
                                String absolutePath = item.uri;
                                // An asset uri is relative to the playlist folder when the folder
                                // is set. Example: folder "tracks" and uri "one.mp3" open
                                // "tracks/one.mp3"; a null or empty folder opens the uri as given.
                                String dirName = playlist != null ? playlist.folder : null;
                                if (dirName != null && !"".equals(dirName)) {
                                    absolutePath = dirName + '/' + absolutePath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(absolutePath);
                                ait.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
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
                            FileInfoTask fit = new FileInfoTask(listener);
                            trackInfoTask = fit;
                            fit.execute(item.uri);
                        }
                    }
                } else {
                    // Nothing to show info for.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return (super.onPrepareOptionsMenu(menu));
    }

    /**
     * Inflates the radio menu and shows share as an always-visible action. The refresh item is
     * kept only when needRefreshAction is set; its reference is stored so the spinner can be
     * started or stopped later, and a spinner requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Can't hurt to remove something that doesn't exist.
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base overload receives the inflater and false; what the flag means is defined in the
        // base activity.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Before the menu exists, there is no item to expand, so only progressPending is set for
     * onCreateOptionsMenu to act on.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears any pending spinner request even if the menu is not built yet.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Refresh persists the list position and re-expands from resources. Share builds text from the
     * best source available. Repeat items need a playlist. Shuffle items update the mode but leave
     * handled false, so the base class also sees them. Unhandled ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Text comes from the service's now-playing text when it is active (the no_track
            // placeholder is skipped), with a remote item's uri appended. Otherwise it comes from
            // the playlist's current item. If both are empty, it falls back to the station name.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            shareText = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) shareText += " ";
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    shareText = buildListeningText(currentItem);
                }
                if (shareText.length() == 0) {
                    String stationName = StationNames.getStationName(this, defaultTheme);
                    shareText = getString(R.string.listening_to, stationName);
                }
                Intent shareTextIntent = new Intent(Intent.ACTION_SEND);
                shareTextIntent.setType("text/plain");
                shareTextIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareTextIntent);
                handled = true;
            }
            break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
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

            case R.id.stop:
            {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }

        }
        if (handled) return handled;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Play gives the service this playlist and starts it at the current index (0 with no
     * playlist). Prev and next go through the service when it is on this list; otherwise they only
     * move the local cursor and redraw rows. The indicators toggle shuffle and cycle repeat,
     * showing a toast for the new mode.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(startIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (id == R.id.prev) {
            // isPlayingCurrentPlaylist is true only when audioService is non-null, so the service
            // calls in this branch are guarded.
            if (isPlayingCurrentPlaylist()) {
                Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(startIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent startIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                startService(startIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // A missing playlist or repeat mode counts as OFF, so the first tap always selects
            // one-track repeat.
            Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    // From OFF, go directly to ONE.
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * statusText is updated even when the view is missing, so the title can be restored after
     * recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    private void setTimeText(String title) {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(title);
    }

    /**
     * Moves the playlist cursor, takes the row's item from the adapter, gives the service this
     * playlist with auto-play off and starts PLAY at that index. Nothing is sent if the adapter
     * has no item at that index or no service is connected.
     */
    private void playTrackAt(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(startIntent);

            // Clearing the cached view lets updatePlaybackUi load the new now-playing text.
            trackTitleView = null;
            // If the service is not bound, the play intent is also used to bind; the UI then
            // refreshes in onServiceConnected instead of here.
            if (!serviceBound) {
                bindPending = true;
                bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Shows exactly one of play or pause. Pause shows only when the caller says the service is
     * playing this track and the service holds this playlist. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean buttonsCorrectForThisTrack) {
        boolean isPlaying = buttonsCorrectForThisTrack && isPlayingCurrentPlaylist();

        // Make sure the button views are ready.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
     }

    /**
     * Appends whichever of album, artist and year are present in brackets after the title, and a
     * remote item's uri after that. Example: title "T", album "A", no artist, year "Y" gives "T
     * (A, Y)"; artist "R" alone gives "T (R)". With no title, only the uri is used. The result is
     * wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String extendedTitle = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    extendedTitle = title + " (";
                    if (hasAlbum) {
                        extendedTitle += album;
                        if (hasArtist) { extendedTitle += ", " + artist; }
                        if (hasYear) { extendedTitle += ", " + year; }
                    } else if (hasArtist) {
                        extendedTitle += artist;
                        if (hasYear) { extendedTitle += ", " + year; }
                    } else if (hasYear) {
                        extendedTitle += year;
                    }
                    extendedTitle += ")";
                } else {
                    extendedTitle = title;
                }
                if (item.isRemote()) {
                    if (extendedTitle.length() > 0) extendedTitle += " ";
                    extendedTitle += item.uri;
                }
            } else {
                title = item.uri;
                if (title != null && title.length() > 0) {
                    extendedTitle = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, extendedTitle);
    }

    /**
     * Acts only while the service holds this playlist. The title is taken from the service only
     * when the view has not been looked up, and the time text shows the service position, with -1
     * shown as "0:00". While playing, progressUpdater is removed and re-posted for one second
     * later, so repeated calls never run two update loops.
     */
    private void updatePlaybackUi() {

        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
              if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Both buttons share one listener, which receives BUTTON_POSITIVE or BUTTON_NEGATIVE in which;
     * back or outside-tap dismissal calls cancelListener instead.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener callback, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Records the pending sound and row, then checks write-external-storage access. If access is
     * missing, the system request is made (after a rationale dialog when the platform asks for
     * one) with the sound type as the request code, and onRequestPermissionsResult continues. If
     * access is held, the sound is set at once and the pending values are cleared.
     */
    private void requestStorageThenSet(int type, int index) {
        pendingPermissionType = type;
        pendingPermissionItem = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Explain the need for the permission and ask for it.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615203634_b6036c0148.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingPermissionType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Types other than 1, 2 and 3 set nothing but still clear the pending values.
        switch (type) {
            case 1:
                setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    /**
     * The request code is the sound type from requestStorageThenSet. The sound is set only when
     * the first result is granted. The pending values are cleared on every path, including codes
     * handled by the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Setting a system sound needs the write-settings grant, which can only be given on the system
     * settings screen. The confirm dialog leads there with this package's uri and request code 50;
     * onActivityResult then goes on to the storage step.
     */
    private void requestWriteSettingsThenSet(int type, int index) {
        pendingPermissionType = type;
        pendingPermissionItem = index;

        // Explain the need for the permission and ask for it.
        String friendlyMessage = getString(R.string.write_settings_permission_request);
        showConfirmDialog(friendlyMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Show the Android dialog for the permission.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * Before API 23 the runtime check does not exist, so the result is true.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * After the write-settings screen returns, the grant is checked again. If granted and a sound
     * is pending, the storage permission step runs; otherwise the pending values are dropped. The
     * base class also receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionItem != -1) {
                    requestStorageThenSet(pendingPermissionType, pendingPermissionItem);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A missing telephony service is treated as a phone; only a phone type of NONE counts as no
     * telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        int phoneType = tm.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String extState = Environment.getExternalStorageState();
        boolean externalStorageUsable = Environment.MEDIA_MOUNTED.equals(extState);
        return externalStorageUsable;
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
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
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(id);
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid row, not a live stream,
     * and telephony for ringtones. Each failure shows its own toast. On success,
     * SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setItemAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position)
                                     ? playlist.getItem(position)
                                     : null;
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(setRingtoneIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Background task that brings cache entries for each playlist item into line with the files on
     * disk and with what the service is playing, then redraws the list if any entry changed. It
     * reads and writes the activity's fields through outerActivity, which must be assigned before
     * execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615203634_b6036c0148 outerActivity;

        /**
         * Returns a Boolean telling whether any cache entry changed. Cancellation is checked
         * before each item, so a cancelled run stops at the next row.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            boolean needUpdate = false;
            if (outerActivity.playlist != null && outerActivity.audioCacheService != null) {
                boolean cacheDownload = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (outerActivity.audioService != null) {
                    needUpdate = false;
                    boolean isCurrentQueue = outerActivity.playlist.isSameAs(outerActivity.audioService.getPlaylist());
                    // For another playlist, AudioItem.empty() is used for the playing item, so the
                    // playback-state updates below cannot mark a row of this list.
                    AudioItem nowPlaying = isCurrentQueue ? outerActivity.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = outerActivity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = outerActivity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingTrack = item.isSame(nowPlaying);
                            if (outerActivity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = outerActivity.audioCacheService.getItem(uri);
                                // A downloaded flag is dropped when caching is off or the file is
                                // missing. An entry in the DOWNLOADED state without the flag gets
                                // the flag back if the file exists, or is reset to NONE if not.
                                // Either of these counts as an update.
                                if (cacheItem.downloaded) {
                                    boolean isCached = cacheDownload && outerActivity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!isCached) {
                                        outerActivity.audioCacheService.setDownloaded(uri, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = cacheDownload && outerActivity.isCachedFileAvailable(cacheItem.fileName);
                                    if (isCached) {
                                        outerActivity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        outerActivity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    needUpdate = true;
                                }
                                // The state is read from the entry fetched before the updates
                                // above. With auto-download on, queued downloadable non-stream
                                // items are started. A PLAYING or STREAMING entry that is not the
                                // track now playing on this list becomes STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    boolean streams = item.isDownloadable() && !item.type.isStream();
                                    if (streams) {
                                        outerActivity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentQueue || !isPlayingTrack)) {
                                    outerActivity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    needUpdate = true;
                                }
                            }
                            // The now-playing row is marked STREAMING or PLAYING from the service,
                            // or PAUSED when paused. A stopped service leaves its entry as it is.
                            if (isCurrentQueue && isPlayingTrack) {
                                if (outerActivity.audioService.isPlaying()) {
                                    if (outerActivity.audioService.isStreaming()) {
                                        outerActivity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        needUpdate = true;
                                    } else {
                                        outerActivity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                        needUpdate = true;
                                    }
                                } else {
                                    if (outerActivity.audioService.isPaused()) {
                                        outerActivity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the file-presence checks apply, since playback state
                    // cannot be known.
                    needUpdate = false;
                    // Do anything that can be done without reference to
                    // the current audio queue.
                    final int size = outerActivity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = outerActivity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (outerActivity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = outerActivity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean isCached = cacheDownload && outerActivity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!isCached) {
                                        outerActivity.audioCacheService.setDownloaded(uri, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = cacheDownload && outerActivity.isCachedFileAvailable(cacheItem.fileName);
                                    if (isCached) {
                                        outerActivity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        outerActivity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
            } else if (outerActivity.playlist != null) {
                AudioCacheService service = outerActivity.audioCacheService;
            }

            return needUpdate;
        }

        /**
         * The list is redrawn only when the run was not cancelled and something changed.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean needUpdate = (Boolean)result;
            if (!isCancelled() && needUpdate) {
                if (outerActivity.recyclerView != null) {
                    RecyclerView.Adapter<?> adapter = outerActivity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Turns AudioService broadcasts into UI updates for this screen. STATE_CHANGED maps each
     * playback state to button, title, blink and progress changes, and redraws the rows
     * afterwards. POSITION_CHANGED moves the seek bar and time text. NOW_PLAYING_TEXT_CHANGED and
     * ERROR replace the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignore this update if we're not playing current playlist audio ---
            // it could be getting updates from a different playlist.
            if (!isPlayingCurrentPlaylist()) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // valueOf throws for a missing or unknown state name, so the service must send
                // exact PlaybackState constant names.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing refreshes the title from the service, shows pause, and resets the
                    // progress to zero with the time text steady.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Make sure we're showing the play/pause state correctly.
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;

                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is blanked, unless it already shows the no_track
                        // placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        isCacheSyncEnabled();
                        isRadioMode();
                        updatePlaybackUi();
                        // Make sure we're showing the play/pause state correctly.
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused shows the play button and blinks the time until playback resumes or
                    // stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position is written to the seek bar when one exists; the time text is
                // updated either way.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(formatTime(position));
                } else {
                    isRadioMode();
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(formatTime(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextEnabled();
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text arriving while
                // stopped blanks the title, unless it already shows no_track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                           audioService.getState() == AudioService.PlaybackState.Stopped &&
                           statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }

    }

    /**
     * Applies the mode to the service and the local playlist, and stores its name under
     * "REPEAT_MODE" in the shared audio preferences; a toast appears only for non-empty text.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * A stored "PLAYLIST_MODE" wins. Without one, the mode is taken from the local playlist, then
     * from the service, then defaults to SEQUENTIAL. valueOf throws if the stored name is not a
     * ShuffleMode constant.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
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
     * The local playlist and the service's playlist can be different objects even when they are
     * the same list, so both are updated before the mode is stored.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist ap = null;
        if (audioService != null) ap = audioService.getPlaylist();
        if (ap != null) ap.shuffleMode = shuffleMode;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Preferences file shared with other audio screens under a fixed name, which is why the
     * shuffle and repeat choices carry over between screens.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * True when a service is connected and, by Playlist.isSameAs, holds the same list as this
     * screen.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean isPlayingCurrent = false;
        if (audioService != null) {
            if (playlist != null) {
                isPlayingCurrent = playlist.isSameAs(audioService.getPlaylist());
            }
        }
        return isPlayingCurrent;
    }

    /**
     * Polls the service position once a second while it plays and shows it on the seek bar (when
     * present) and the time text. It re-posts itself on the seek bar or time view, and stops once
     * the service is no longer playing. A position of -1 shows as "0:00".
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (audioService != null) {
                // Without a seek bar, the time view is used to re-post; setTimeText has already
                // looked it up.
                if (seekBar == null) {
                    isRadioMode();
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(formatTime(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * The item id is the row position and the group id is the action. Groups 1-3 set a sound after
     * permission steps, 4 shares, 6 shows track info, 11-13 start, queue or cancel downloads,
     * 14-15 play, 16-17 pause or stop the current row, 18 resets the downloaded size and 19
     * deletes a download. Without a bound cache service, cache actions are sent as
     * AudioCacheService intents instead.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                // When write-settings is already granted, the flow skips straight to the storage
                // permission step.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStorageThenSet(1, index);
                        } else {
                            requestWriteSettingsThenSet(1, index);
                        }
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStorageThenSet(2, index);
                        } else {
                            requestWriteSettingsThenSet(2, index);
                        }
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStorageThenSet(3, index);
                        } else {
                            requestWriteSettingsThenSet(3, index);
                        }
                    }
                    break;

                // If the built text is empty, the station name is used instead; a missing playlist
                // or item shows a toast and nothing is shared.
                case 4: {
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String shareText = buildListeningText(selectedItem);
                                if (shareText.length() == 0) {
                                    String stationName = StationNames.getStationName(this, defaultTheme);
                                    shareText = getString(R.string.listening_to, stationName);
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) startActivity(share);
                    }
                }
                break;

                // Storing the item before showDialog(3) matters: onPrepareDialog reads
                // gettingTrackInfoItem to start the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            gettingTrackInfoItem = playlistItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Downloads the item and then plays it. A PLAY intent for this row (with playlist
                // id, manager prefix, title and a pending playlist-load intent) is wrapped in a
                // PendingIntent and given to the cache download. Only downloadable non-stream
                // items qualify.
                case 11:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isStream()) {
                            // Each PendingIntent gets its own code from RequestCodes.next, so the
                            // load and play intents do not match an earlier PendingIntent and take
                            // over its extras.
                            int rc = RequestCodes.next();
                            Intent startIntent = null;
                            Playlist ap = playlist;
                            String title = playlistItem.title;
                            startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (ap != null) {
                                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", ap.id);
                            }
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203634_b6036c0148_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            Intent loadPlaylistIntent = Shoutcastradio_1615203634_b6036c0148_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203634_b6036c0148_playlist.json");
                            PendingIntent loadPlaylist = PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0);
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPlaylist);
                            PendingIntent playTrack = PendingIntent.getService(this, rc, startIntent, 0);
                            if (playTrack != null) {
                                String uri = playlistItem.uri;
                                if (audioCacheService != null) {
                                    audioCacheService.download(uri, false, true, playTrack);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playTrack);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Queues the download without playback, either through the bound service or as a
                // DOWNLOAD intent with AUTOPLAY false.
                case 12:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadIfMissing(playlistItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem playlistItem = playlist.getItem(index);
                            if (playlistItem != null) {
                                audioCacheService.cancelDownload(playlistItem.uri);
                            }
                        }
                    }
                    break;

                // Both groups play the row right away.
                case 14:
                case 15: {
                    playTrackAt(index);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                }

                // Pause and stop act only when the service holds this list and the row is its
                // current item; other rows are ignored.
                case 16:
                    if (audioService != null) {
                        if (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent pauseService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseService);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null) {
                        if (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent stopService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopService);
                        }
                    }
                    break;

                // On the row now playing, the service is stopped before the downloaded size is
                // reset to 0. For any other row only the reset is done, and only with a bound
                // cache service. The rows are redrawn when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean activeQueue = playlist.isSameAs(audioService.getPlaylist());
                        boolean updateInfo = false;
                        if (activeQueue && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                String uri = playlist.getUri(index);
                                audioCacheService.setDownloadedSize(uri, 0);
                            }
                            updateInfo = true;
                        } else if (audioCacheService != null) {
                            String uri = playlist.getUri(index);
                            audioCacheService.setDownloadedSize(uri, 0);
                            updateInfo = true;
                        }
                        if (updateInfo) {
                            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the row's download through the bound service, or sends a DELETE intent
                // when the cache service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteDownload(playlistItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Gives "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }
}
