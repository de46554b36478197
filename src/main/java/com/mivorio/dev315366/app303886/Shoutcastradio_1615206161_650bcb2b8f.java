/*
 * Drives a radio-station playlist screen: it builds or loads the track list, shows it in a
 * RecyclerView, and passes play, pause, stop, skip, shuffle and repeat requests to a bound
 * AudioService while mirroring that service's state in the control strip. onStart binds
 * AudioService and AudioCacheService and registers three local broadcast receivers, and onStop
 * undoes them, so service references and cached views may be null or stale between those calls. An
 * expandable playlist is loaded or expanded by the playlist-manager service and arrives through
 * PlaylistManagerReceiver, which replaces the shared playlist field and hands it to the audio
 * service; a fixed playlist is built directly from resource arrays in onCreate. A long press on a
 * row opens a menu that can show a track-info dialog fed by background lookup tasks, start or
 * delete downloads, or set the track as a ringtone, notification or alarm sound after permission
 * checks.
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
import android.text.format.DateUtils;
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
 * Acts as the click listener for the control buttons and as the adapter's row-click and
 * context-menu listener, which is why refreshPlaylistView passes this activity to the
 * PlaylistAdapter constructor three times.
 */
public class Shoutcastradio_1615206161_650bcb2b8f extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Prefix of the per-screen cache file that cacheConnection merges into the shared audio cache,
     * giving "<GUID>_cache.dat".
     */
    private static final String GUID = "Shoutcastradio_1615206161_650bcb2b8f";
    /**
     * Last fallback of getPlaybackMode, used only when there is no saved preference, no playlist
     * and no bound service.
     */
    private static final Playlist.ShuffleMode DEFAULT_SHUFFLE_MODE = Playlist.ShuffleMode.SEQUENTIAL;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key that differs
     * between the two sides makes the value reset to its default after recreation.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

    /**
     * Managed-dialog ids shared by showDialog, onCreateDialog and onPrepareDialog:
     * DIALOG_GETTING_INFO is the spinner shown while a lookup runs, DIALOG_TRACK_INFO shows its
     * result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Time text shown whenever the service reports no position (getPosition returns -1) or
     * playback is reset.
     */
    private static final String TIME_CURRENT = "0:00";

    /**
     * Lower-cased once, so getEventName always yields "radio_event".
     */
    private static final String EVENT_ACTION = "Radio".toLowerCase();

    /**
     * Intent extra holding the track index to start on launch; onCreate reads it with a default of
     * -1, meaning no explicit track.
     */
    private static final String AUTO_PLAY_TRACK_KEY = "AutoPlayTrack";

    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String START_REFRESH_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Preference key for the first fully visible row, written by saveListState and read by
     * restoreListPosition.
     */
    private static final String CURRENT_LIST_POSITION = "listIndex";

    private static boolean autoPlayAllowed = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable only
     * delegates to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * -1 means not yet resolved; onCreate fills it from AudioUtils.getTitleResId, and it is later
     * passed to AudioUtils.getStationName to build fallback share text.
     */
    int themeColor = -1;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private Shoutcastradio_1615206161_650bcb2b8f.PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Hold the ringtone type code (1 ringtone, 2 notification, 3 alarm) and row position while a
     * permission request or settings screen is pending; -1 in either means nothing is pending, and
     * every permission path resets both to -1 when it ends.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;

    private int swatchColor;
    /**
     * ARGB with alpha 0xdf over white, used until applyThemeColors replaces it with a theme or
     * swatch colour.
     */
    private int textColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;
    /**
     * Last text passed to setTrackTitle; it is saved in the bundle and compared with the no_track
     * string to decide whether to blank the title when playback stops.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private View trackInfoView;

    private Playlist playlist;

    /**
     * Track whose info is being looked up; non-null only while DIALOG_GETTING_INFO is in use, and
     * saved as a parcelable so onCreate can tell a lookup was under way.
     */
    AudioItem pendingItem;
    /**
     * Running info lookup; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and set to null by every completion path.
     */
    TrackInfoTask infoTask;
    /**
     * Compared by isNewBadHtml with a stream URI; when they are equal the stream lookup is skipped
     * and empty info is shown. Declared volatile because lookup callbacks may read it off the main
     * thread.
     */
    volatile String lastBadHtml;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private AudioService audioService;

    private CacheSession playbackHolder;
    /**
     * Reused by showToast so a new message replaces the text of the one already on screen instead
     * of queuing another toast.
     */
    private Toast toast = null;

    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created with the activity, on the main thread, and used to move results from lookup
     * callbacks onto that thread before touching dialogs or fields read by the UI.
     */
    private final Handler handler = new Handler();

    /**
     * Set true in onRetainCustomNonConfigurationInstance and set false in onPause.
     */
    private boolean activityPaused;
    /**
     * True when the track resources must be expanded by the playlist manager; it gates loading in
     * onCreate and onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch that did not come from the notification; cleared once an
     * auto-play attempt has been made.
     */
    private boolean autoPlayPending;

    /**
     * Menu item whose action view is expanded as a progress spinner; null before the menu is
     * created and when the refresh item is removed.
     */
    private MenuItem refreshItem;

    /**
     * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can expand
     * it once the menu is built; also saved across recreation.
     */
    private boolean refreshSpinning;

    /**
     * Vertical scroll of the info dialog; saved while the dialog is showing and reapplied by a
     * posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Contents of the info dialog; onPrepareDialog hides the heading, rule and text of each
     * section whose value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private int displayRotation = -1;

    /**
     * Track index taken from the launch intent, -1 for none; consumed by whichever of
     * refreshPlaylistView or onServiceConnected runs first with both playlist and service present.
     */
    private int autoPlayTrack = -1;

    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists.
     */
    private boolean refreshAction;

    /**
     * True while the info dialog is open; cleared by its OK button and by cancelling, and saved so
     * a recreated activity refills the dialog.
     */
    boolean showingTrackInfo;

    /**
     * bindRequested stops onStart from binding a second time while an earlier bind is still
     * pending; onStop resets both flags after unbinding.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;

    /**
     * Fixed at declaration; they decide which context-menu entries and whether the share action
     * appear.
     */
    private boolean showRingtoneOption = false;
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    private boolean showShareAction = true;

    /**
     * Set when the cache service connects; while it is null, callers fall back to starting the
     * cache service with an explicit action intent.
     */
    private AudioCacheService audioCacheService;
    /**
     * Cancelled and cleared in onStop so no sync outlives the visible screen.
     */
    private CacheSyncTask cacheSyncTask;
    private boolean cacheBound;

    /**
     * Flipped on every blink tick to alternate the time label between shown and hidden.
     */
    private boolean timeVisible = false;

    /**
     * Receives the AudioService once bound, aligns the service and screen playlists, then makes
     * the single auto-play attempt for this launch.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service comes out of the binder's reference, and the following steps test it for
            // null before use.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            audioBound = true;
            // Runs before the playlist sync so the controls reflect whatever the service is
            // already playing.
            refreshPlaybackUi();
            // A service paused on this same playlist makes the time label blink, matching the
            // Paused broadcast handling.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper != null) {
                        Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper.start();
                    }
                }
            }
            // Sync playlist to service
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service already holds an equivalent list, this screen adopts the
                    // service's instance so the current index and playback state are shared, and
                    // the adapter is switched so row highlights follow the service.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Give the service our playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // An explicit track from the launching intent wins over the plain first-track
                // auto-play. Both are cleared so they fire only once per launch.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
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

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioBound = false;
        }
    };

    /**
     * Sets the shared cache file before merging this screen's own cache file, so the merged
     * entries land in the shared cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache(GUID + "_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The playback holder belongs to the cache session and is dropped with the connection.
            playbackHolder = null;
        }
    };

    /**
     * Each tick alternates the time label's visibility; it is started while the service is paused
     * and stopped, with the label made visible, when playback prepares, plays or stops.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeView != null) {
                // Visibility is applied before flipping, so the first tick after a start, with
                // timeVisible false, hides the label.
                timeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Pulls the position from the service every second and reposts itself only while the service
     * is playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    // A position of -1 shows "0:00"; setProgress(-1) on the other branch is
                    // clamped to the bar's minimum by ProgressBar.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText(TIME_CURRENT);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                } else {
                    // Same update without a seek bar; the repost uses timeView, which setTimeText
                    // looked up just before.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText(TIME_CURRENT);
                    }
                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }
        }
    };

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored before anything is played.
     */
    @Override
    public final void onTrackSelected(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id encodes the action (Menu.FIRST plus 0, 1, 2, 3 or 5) and its item id
     * carries the row position, which onContextItemSelected reads back; an invalid position adds
     * nothing.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            // The track-info entry is offered only when the row has an item to look up.
            menu.add(Menu.FIRST + 5, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also requires a phone radio, as reported by hasTelephony.
        if (showRingtoneOption && hasTelephony()) {
            menu.add(Menu.FIRST + 0, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(Menu.FIRST + 1, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareOption) {
            menu.add(Menu.FIRST + 3, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Delegates to the shared static checker with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * Reconciles the cache service's entries with the playlist and the audio service off the main
     * thread, returning true when any entry changed so onPostExecute refreshes the rows; the
     * activity field must be assigned before execute, since doInBackground dereferences it.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Shoutcastradio_1615206161_650bcb2b8f activity;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final Playlist playlist = activity.playlist;
            boolean result = false;
            if (playlist != null && activity.audioCacheService != null) {
                String trackMediaUri;
                CacheItem item;
                CacheItem.CacheState state;

                // Both settings are read once, so a change during the run applies only to the next
                // sync.
                final boolean audioCacheSetting = CacheSettings.isCacheEnabled();
                final boolean downloadQueueSetting = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // When the service is on another list, currTrack is an empty item and
                    // isOnPlaylist is false, so the state-mirroring step below is skipped for
                    // every track.
                    final boolean isOnPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currTrack = isOnPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    boolean isCurrent;
                    final int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        // Checked per track so a cancel(true) from onStop ends the loop between
                        // items.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem == null) {
                            continue;
                        }
                        trackMediaUri = trackItem.uri;
                        isCurrent = trackItem.isSameItem(currTrack);
                        if (activity.audioCacheService.contains(trackMediaUri)) {
                            item = activity.audioCacheService.getItem(trackMediaUri);
                            // A cached entry stays marked downloaded only while caching is enabled
                            // and its file still exists at the service's cache path.
                            if (item.cached) {
                                boolean desiredState = audioCacheSetting && activity.isCachedFileAvailable(item.fileName);
                                if (!desiredState) {
                                    activity.audioCacheService.setDownloaded(trackMediaUri, false);
                                    result = true;
                                }
                            } else {
                                // A DOWNLOADED entry that is not yet flagged cached becomes cached
                                // when its file exists and caching is enabled, otherwise it drops
                                // to NONE; either outcome counts as a change.
                                state = item.state;
                                if (state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean desiredState = audioCacheSetting && activity.isCachedFileAvailable(item.fileName);
                                    if (desiredState) {
                                        activity.audioCacheService.setDownloaded(trackMediaUri, true);
                                    } else {
                                        activity.audioCacheService.setState(trackMediaUri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                            }
                            // item.state is read again after the updates above before deciding on
                            // queued downloads or stale playback states.
                            state = item.state;
                            // Queued entries are downloaded only when auto-download is on and the
                            // track is downloadable and not a live stream.
                            if (downloadQueueSetting && state == CacheItem.CacheState.QUEUED) {
                                if (trackItem.isDownloadable() && !trackItem.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(trackItem.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!isOnPlaylist || !isCurrent) {
                                    activity.audioCacheService.setState(trackMediaUri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }
                        // Only the service's current track on this playlist continues to the
                        // state-mirroring step.
                        if (!isOnPlaylist || !isCurrent) {
                            continue;
                        }
                        // Mapping: playing a stream gives STREAMING, playing a file gives PLAYING,
                        // paused gives PAUSED; any other service state leaves the entry unchanged.
                        CacheItem.CacheState newState = CacheItem.CacheState.NONE;
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                newState = CacheItem.CacheState.STREAMING;
                            } else {
                                newState = CacheItem.CacheState.PLAYING;
                            }
                        } else if (activity.audioService.isPaused()) {
                            newState = CacheItem.CacheState.PAUSED;
                        }
                        if (newState == CacheItem.CacheState.NONE) {
                            continue;
                        }
                        activity.audioCacheService.setState(trackMediaUri, newState);
                        result = true;
                    }
                } else {
                    // Without a bound audio service only the cached and downloaded marks are
                    // reconciled; queued downloads and playback states are left alone.
                    final int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem == null) {
                            continue;
                        }
                        trackMediaUri = trackItem.uri;
                        if (activity.audioCacheService.contains(trackMediaUri)) {
                            item = activity.audioCacheService.getItem(trackMediaUri);
                            if (item.cached) {
                                boolean desiredState = audioCacheSetting && activity.isCachedFileAvailable(item.fileName);
                                if (!desiredState) {
                                    activity.audioCacheService.setDownloaded(trackMediaUri, false);
                                    result = true;
                                }
                            } else {
                                state = item.state;
                                if (state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean desiredState = audioCacheSetting && activity.isCachedFileAvailable(item.fileName);
                                    if (desiredState) {
                                        activity.audioCacheService.setDownloaded(trackMediaUri, true);
                                    } else {
                                        activity.audioCacheService.setState(trackMediaUri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return result;
        }

        /**
         * Runs on the main thread; rows are refreshed only when the task was not cancelled and at
         * least one entry changed.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Everything saved here is read back in onCreate, where the presence of each value steers
     * whether a dialog or spinner resumes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a lookup is running; onCreate treats a non-null restored item as a
        // lookup in progress.
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is taken from the live ScrollView only while the dialog is showing;
        // otherwise no offset is saved and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_REFRESH_KEY, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, refreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be the
     * same object, then stores its name under PLAYLIST_MODE for getPlaybackMode; commit writes
     * synchronously, and a toast appears only for a non-empty message.
     */
    private void setPlaybackMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sends the mode to the service and this screen's playlist and stores its name under
     * REPEAT_MODE; the toast rule matches setPlaybackMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Inflates the controls, wires the buttons and list, restores saved dialog and menu state,
     * records the launch's auto-play request, then either starts a playlist load through the
     * manager or builds the fixed playlist directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615206161_650bcb2b8f_activity_title);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated root keep the id from its own layout instead of taking
            // one from the stub.
            musicControls.setInflatedId(View.NO_ID);
            View inflatedView = musicControls.inflate();
            if (inflatedView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up only after the stub is inflated, because they live in the
        // inflated controls layout.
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
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AudioUtils.getTitleResId(this);
        }

        // This local copy, not the field, later decides whether a cached playlist file must be
        // recent enough to use.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Puts the saved status line back on screen and into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean(START_REFRESH_KEY);
            refreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }

        boolean fromNotification = false;
        final Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK_KEY, -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: a launcher start gives true, a rotation (saved state present) gives false, and
        // a start from the notification gives false, so only the first case may start playback on
        // its own.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // When the manager is not already busy for this screen, the screen decides here how to get
        // its playlist; when it is busy, its running work is left to finish and report through
        // PlaylistManagerReceiver.
        if (!Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615206161_650bcb2b8f_track_types,
                    R.array.Shoutcastradio_1615206161_650bcb2b8f_track_files);
            if (playlistExpandable) {
                refreshAction = true;
                // With no info dialog in use, a saved playlist file is accepted only if younger
                // than one day; with a dialog showing or a lookup pending, a maximum age of 0 is
                // passed instead.
                if (!showingTrackInfo && !gettingTrackInfo) {
                    loadPlaylistFile(DateUtils.DAY_IN_MILLIS);  // Playlist expires after one day
                } else {
                    loadPlaylistFile(0);
                }
            } else {
                // A non-expandable playlist comes straight from four parallel resource arrays,
                // under the same id that expandPlaylist uses, with the saved shuffle mode and
                // repeat off.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1615206161_650bcb2b8f/radio_playlist_90";
                final Playlist.PlaylistBuilder resourceBuilder = builder
                        .withResources(this, R.array.Shoutcastradio_1615206161_650bcb2b8f_track_files,
                                R.array.Shoutcastradio_1615206161_650bcb2b8f_track_titles,
                                R.array.Shoutcastradio_1615206161_650bcb2b8f_track_descriptions,
                                R.array.Shoutcastradio_1615206161_650bcb2b8f_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaybackMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // On recreation the restored values are kept; only a fresh start recomputes whether
            // the list is expandable.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615206161_650bcb2b8f_track_types,
                        R.array.Shoutcastradio_1615206161_650bcb2b8f_track_files);
                refreshAction = playlistExpandable;
            }
            // Re-shows the spinner for an expansion that is still running.
            if (Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.isExpanding(this)) {
                expandRefreshAction();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the text colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * A colour of -1 takes the text colour from the toolbar theme when that attribute resolves to
     * non-zero, otherwise the current textColor stays; note that -1 is also opaque white, so
     * opaque white cannot be passed as an explicit colour. The accent falls back to the text
     * colour, and the play, pause and stop icons plus the title and time labels are tinted with
     * it.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            final int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
            }
        } else {
            textColor = color;
        }
        accentColor = textColor;
        final int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), textColor);
        }

        final ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(textColor);
        }
        final TextView nowText = (TextView) findViewById(R.id.time_current);
        if (nowText != null) {
            nowText.setTextColor(textColor);
        }
        final ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Saves the list scroll position and current track state to this activity's preferences each
     * time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        activityPaused = false;
    }

    /**
     * Builds "title (album, artist, year)" from the non-empty parts and appends the URI for remote
     * items; with no title, the URI alone is used. Example: title "Song", empty album, artist
     * "Band", year "1999" gives "Song (Band, 1999)". The result is always wrapped in the
     * listening_to string.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String trackLabel = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                trackLabel = title;
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel += " (";
                    if (hasAlbum) {
                        trackLabel += album;
                        if (hasArtist) {
                            trackLabel += ", " + artist;
                        }
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackLabel += artist;
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                if (audioItem.isRemote()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += ' ';
                    }
                    trackLabel += audioItem.uri;
                }
            } else {
                // No title:  use file name, if specified
                final String trackFile = audioItem.uri;
                if (trackFile != null && trackFile.length() > 0) {
                    trackLabel = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackLabel);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206161_650bcb2b8f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the row position written by onCreateTrackContextMenu; -1 means the entry came
     * from elsewhere and goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        final int groupId = item.getGroupId();
        // Storing pendingItem before showDialog matters: onPrepareDialog for DIALOG_GETTING_INFO
        // reads it to start the lookup.
        if (groupId == Menu.FIRST + 5) {
            if (playlist != null) {
                final AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(DIALOG_GETTING_INFO);
                }
            }
            return true;
        }

        switch (groupId) {
            // Codes 1, 2 and 3 select ringtone, notification and alarm; without the write-settings
            // right the user is first sent to the system settings screen, and onActivityResult
            // resumes the request.
            case Menu.FIRST + 0:
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case Menu.FIRST + 1:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case Menu.FIRST + 2:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            // Shares the row's label as plain text through the system chooser flow of ACTION_SEND.
            case Menu.FIRST + 3:
                if (showShareOption) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {

                            String listeningTo = buildTrackLabel(trackItem);
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to, AudioUtils.getStationName(this, themeColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Downloads the track and plays it when done: a PLAY PendingIntent for AudioService
            // carries the index, player type, playlist id, manager prefix and title, plus a nested
            // PendingIntent that reloads the playlist file. Each gets its own RequestCodes.next()
            // code, because PendingIntents that differ only in extras would otherwise be treated
            // as the same one.
            case Menu.FIRST + 10:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isStream()) {
                        int requestCode = RequestCodes.next();
                        final Playlist playlist = this.playlist;
                        final String title = trackItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (playlist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1615206161_650bcb2b8f_playlist.json");
                        PendingIntent loadPendIntent = PendingIntent.getService(this,
                                RequestCodes.next(), loadIntent, 0);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPendIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this,
                                requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            // When the cache service is bound the download is requested directly;
                            // otherwise the cache service is started with a DOWNLOAD intent
                            // carrying the same play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Downloads without auto-play, and only for downloadable tracks that are not live
            // streams.
            case Menu.FIRST + 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isStream()) {
                        Intent intent = null;
                        if (audioCacheService != null) {
                            audioCacheService.downloadIfMissing(trackItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; without one nothing happens.
            case Menu.FIRST + 12:
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            case Menu.FIRST + 13:
            case Menu.FIRST + 14:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and the following stop act only when this row is the service's current track
            // on this playlist.
            case Menu.FIRST + 15:
                if (audioService != null && playlist != null) {
                    boolean enableButton = playlist.isSameAs(audioService.getPlaylist());
                    if (enableButton) {
                        enableButton = playlist.isCurrentIndex(position);
                    }
                    if (enableButton) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                break;
            case Menu.FIRST + 16:
                if (audioService != null && playlist != null) {
                    boolean enableButton = playlist.isSameAs(audioService.getPlaylist());
                    if (enableButton) {
                        enableButton = playlist.isCurrentIndex(position);
                    }
                    if (enableButton) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                break;
            // Resets the stored download size to 0; if the row is the service's current track,
            // playback is stopped first. Either path refreshes the rows.
            case Menu.FIRST + 17:
                if (audioService != null && playlist != null) {
                    boolean enableButton = playlist.isSameAs(audioService.getPlaylist());
                    if (enableButton) {
                        enableButton = playlist.isCurrentIndex(position);
                    }
                    boolean changed = false;
                    if (enableButton) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the downloaded file directly when bound, otherwise through a DELETE intent
            // to the cache service.
            case Menu.FIRST + 18:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        Intent deleteIntent = null;
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(trackItem.uri);
                        } else {
                            deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Any handled group consumes the selection.
        return true;
    }

    /**
     * Runs once per id until removeDialog; the info view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState, and both dismiss paths of the info dialog clear
     * showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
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
            case DIALOG_GETTING_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner stops the lookup and removes the dialog so a later
                // request builds a fresh one; this happens only when a task is still recorded.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs on every showDialog: for the info dialog it fills each section from the trackInfo
     * fields, and for the spinner it starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title shows the track_has_no_title text instead.
                        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section follows one rule: a non-empty value shows its heading, rule
                    // line and text; an empty or null one hides all three with GONE so no blank
                    // gap remains.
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

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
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

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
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

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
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

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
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
                            // The scroll is posted so it runs after layout, when the text height
                            // is known; it is applied only when a description is shown.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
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
                break;
            case DIALOG_GETTING_INFO:
                // Streams use StreamInfoTask2 unless their URI equals lastBadHtml, in which case
                // empty info is shown at once; non-stream items use AssetInfoTask for assets and
                // StreamInfoTask otherwise.
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    if (item.type.isStream()) {
                        // Live stream; look up its Shoutcast metadata
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            final StreamInfoTask2.StreamInfoListener listener = new StreamInfoTask2.StreamInfoListener() {
                                @Override
                                public void onStreamInfo(StreamInfo streamInfo) {
                                    showTrackInfo(item, streamInfo);
                                }
                            };
                            StreamInfoTask2 infoTask2 = new StreamInfoTask2(listener);
                            Shoutcastradio_1615206161_650bcb2b8f.this.infoTask = infoTask2;
                            infoTask2.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = item;
                        StreamInfoTask.TrackInfoListener listener = new StreamInfoTask.TrackInfoListener() {

                            @Override
                            public void onError() {
                                // The spinner is removed only if infoTask is still set, meaning
                                // the user has not already cancelled it.
                                pendingItem = null;
                                if (infoTask != null) {
                                    removeDialog(DIALOG_GETTING_INFO);
                                }
                                infoTask = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Shoutcastradio_1615206161_650bcb2b8f.this, R.string.no_track_info,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTrackInfo(final String title, String album, String artist, String year) {
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    // Show track info on main thread
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            trackInfoTitle = title;
                                            // Only the looked-up title is shown; album, artist,
                                            // year and the trackInfoShoutcast section are blanked
                                            // so onPrepareDialog hides them, and the description
                                            // comes from the item.
                                            trackInfoAlbum = "";
                                            trackInfoArtist = "";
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

                        // Example: assetFolder "audio" and uri "track1.mp3" open
                        // "audio/track1.mp3"; a null or empty folder opens the uri as it is.
                        if (item.isAsset()) {
                            // Asset track
                            AssetInfoTask infoTask2 = new AssetInfoTask(listener);
                            this.infoTask = infoTask2;
                            try {
                                String trackUri = item.uri;
                                if (playlist.assetFolder != null &&
                                        !"".equals(playlist.assetFolder)) {
                                    trackUri = playlist.assetFolder + "/" + trackUri;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(trackUri);
                                infoTask2.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                // A failed open ends the lookup like onError, removing the spinner
                                // and showing no_track_info on the main thread.
                                e.printStackTrace();
                                this.infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            Toast.makeText(Shoutcastradio_1615206161_650bcb2b8f.this,
                                                    R.string.no_track_info,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask infoTask2 = new StreamInfoTask(listener);
                            this.infoTask = infoTask2;
                            infoTask2.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Shoutcastradio_1615206161_650bcb2b8f.this, R.string.error_no_track_selected,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Clears the task and pending item at once, then fills the dialog fields and swaps the spinner
     * for the info dialog on the main thread.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            // Show track info on main thread
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_INFO);
                    String shoutcastInfo = "";
                    // StreamInfo.empty() is compared by identity, so only that returned instance
                    // counts as no data.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String separator = System.getProperty("line.separator");
                        if (streamInfo.getSongTitle().length() > 0) {
                            // Example: item title "Station" and song title "Artist - Song" give
                            // "Station", a blank line, then "Artist - Song", using the system line
                            // separator.
                            trackInfoTitle = item.title + separator + separator + streamInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        int statusId = R.string.metadata_status_offline;
                        // Any non-zero online value reports online; the block then lists current
                        // and unique listeners, peak, maximum and bitrate, one per line.
                        if (streamInfo.online != 0) {
                            statusId = R.string.metadata_status_online;
                        }
                        StringBuilder builder = new StringBuilder()
                                .append(getString(statusId))
                                .append(separator)
                                .append(getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners))
                                .append(separator)
                                .append(getString(R.string.metadata_peak_listeners, streamInfo.peakListeners))
                                .append(separator)
                                .append(getString(R.string.metadata_max_listeners, streamInfo.maxListeners))
                                .append(separator)
                                .append(getString(R.string.metadata_bitrate, streamInfo.bitrate));
                        shoutcastInfo = builder.toString();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Keeps the share item as an always-visible action and the refresh item only when
     * refreshAction is set; a spinner requested before the menu existed is expanded here, and the
     * final call goes to the base class's own menu setup.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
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

        if (refreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                expandRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * handled controls whether super also sees the item; the shuffle entries leave it false, so
     * they also reach super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the scroll position before asking the manager to rebuild the playlist.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share:
                String shareLabelName = "";
                // An active service supplies the share text from its now-playing text, unless that
                // equals no_track, and appends the URI of a remote current item; otherwise this
                // playlist's current item is labelled, and the station name is the final fallback.
                if (audioService != null && audioService.isActive()) {
                    final String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(R.string.no_track))) {
                        shareLabelName = getString(R.string.listening_to, nowPlayingText);
                    }
                    final AudioItem currItem = audioService.getCurrentItem();
                    if (currItem != null && currItem.isRemote()) {
                        if (shareLabelName.length() > 0) {
                            shareLabelName += ' ';
                        }
                        shareLabelName += currItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    final AudioItem audioItem = playlist.getCurrentItem();
                    shareLabelName = buildTrackLabel(audioItem);
                }
                if (shareLabelName.length() == 0) {
                    shareLabelName = getString(R.string.listening_to, AudioUtils.getStationName(this, themeColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareLabelName);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * After returning from stopped, an expandable list follows the manager's saved status:
     * EXPANDED expands again, SAVED reloads a file no older than one day, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus status = Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the audio service once per start with a START intent, binds the cache service, and
     * registers the three receivers on the local broadcast manager, so they only hear broadcasts
     * sent inside this app process.
     */
    @Override
    public void onStart() {
        super.onStart();

        PlayerType newPlayerType = PodcastPreferences.getPlayerType(this);
        playerType = newPlayerType;

        if (!audioBound && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Bound on every start without a guard; onStop unbinds it only while cacheBound is true.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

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

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Acts only when audioService is set and holds this playlist; onServiceConnected calls it
        // again once the new binding arrives.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
     * onStart in reverse: cancels the sync, unbinds both services and unregisters every receiver.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropped so they are looked up again on the next start; refreshPlaybackUi rewrites the
        // title when titleView is null.
        titleView = null;
        seekBar = null;
        collapseRefreshAction();
    }

    /**
     * Expands the spinner now when the menu item exists; otherwise refreshSpinning records the
     * request for onCreateOptionsMenu.
     */
    private void expandRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshSpinning = false;
            return;
        }
        refreshSpinning = true;
    }

    /**
     * Always clears the pending request, even when no menu item exists yet.
     */
    private void collapseRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * A swatch of -1 leaves the control strip background unchanged; the title colour goes to
     * applyThemeColors, where -1 means the theme's colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(titleColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Supplies the layout that holds the ViewStub, recycler and ad container onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the one requestWriteSettingsPermission uses for the system write-settings
     * screen; the result code is ignored and the right is checked again. If granted with a request
     * pending, the storage-permission step follows; if not, the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingPosition != -1) {
                    setRingtoneWithPermission(pendingRequestCode, pendingPosition);
                }
            } else {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands this playlist to the service and starts the current index, or 0 with no playlist.
     * Previous and next go to the service when it holds this playlist, otherwise they move this
     * playlist's own cursor and refresh the rows.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Toggles between the two shuffle modes based on the mode getPlaybackMode reports,
                // not on the playlist field alone.
                if (getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaybackMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist or repeat
                // mode counts as OFF.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 are the ringtone type codes passed by setRingtoneWithPermission; a
     * grant applies the matching sound to pendingPosition. The pending values are cleared
     * afterwards for every code, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * Stops any running lookup and drops the service reference; the blink timer is stopped after
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkHelper != null) blinkHelper.stop();
    }

    /**
     * Marks that the activity is being recreated by a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        activityPaused = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Private preferences file holding the PLAYLIST_MODE and REPEAT_MODE names.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
        // Enum.valueOf throws IllegalArgumentException for a stored name that matches no
        // ShuffleMode constant.
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = DEFAULT_SHUFFLE_MODE;
            }
        }

        return mode;
    }

    /**
     * True only with a bound cache service, a non-empty file name and a file that exists at the
     * path the service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Points the service at the loaded playlist, keeping its current track where possible
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.empty();
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    int loadedIndex = servicePlaylist.getCurrentIndex();
                    if (loadedIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(loadedIndex), audioService.getCurrentItem())) {
                        final AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            // Look for the service's current item in the loaded playlist
                            loadedIndex = loadedPlaylist.indexOf(serviceItem);
                            if (loadedIndex == -1) {
                                // Fall back to a URI match
                                loadedIndex = loadedPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            loadedIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(loadedIndex)) {
                        loadedPlaylist.setCurrentIndex(loadedIndex);
                    }
                }
                // Playback state is copied even when the service already holds this same instance.
                loadedPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Applies the manager's results: a loaded or expanded playlist replaces the screen's list and
     * goes to the service; a missing file triggers expansion; errors end the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the playlist field is replaced: true when the bound service has
                // no list or one equivalent to the old screen list.
                final boolean wasPlaying = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                final Playlist loadedPlaylist = Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // A loaded list always gets repeat OFF and the saved shuffle mode, whatever
                    // the file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    // Writes the loaded list back so the file on disk matches what is now shown.
                    savePlaylistFile();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper != null) {
                                Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The saved file could not be used, so the list is rebuilt from resources instead.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                final Playlist loadedPlaylist = Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // No save here: expandPlaylist asked the manager to save after expanding.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                collapseRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that matches no
                    // PlaylistStatus constant; only ERROR_EXPANDING is acted on.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            collapseRefreshAction();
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
     * Drops every broadcast unless the bound service is playing this screen's playlist, so another
     * screen's session never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // A missing STATE extra gives a null name, and Enum.valueOf throws
                // NullPointerException for null.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new title, shows pause, stops blinking and resets the
                    // bar and time to zero.
                    case Preparing:
                        if (audioService != null) {
                            final String nowPlayingText = audioService.getNowPlayingText();
                            setTrackTitle(nowPlayingText);
                        }
                        updateControlButtons(true);
                        if (Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper != null && Shoutcastradio_1615206161_650bcb2b8f.this.timeView != null) {
                            Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper.stop();
                            Shoutcastradio_1615206161_650bcb2b8f.this.timeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText(TIME_CURRENT);
                        break;
                    case Paused:
                        updateControlButtons(false);
                        if (Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper != null) {
                            Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper.start();
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi also restarts the one-second progress updater.
                        refreshPlaybackUi();
                        updateControlButtons(true);
                        if (Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper != null) {
                            if (Shoutcastradio_1615206161_650bcb2b8f.this.timeView != null) {
                                Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper.stop();
                                Shoutcastradio_1615206161_650bcb2b8f.this.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText(TIME_CURRENT);
                        updateControlButtons(false);
                        if (Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper != null && Shoutcastradio_1615206161_650bcb2b8f.this.timeView != null) {
                            Shoutcastradio_1615206161_650bcb2b8f.this.blinkHelper.stop();
                            Shoutcastradio_1615206161_650bcb2b8f.this.timeView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title after a stop, unless it already shows no_track, so that
                        // message stays visible.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are refreshed after every state change so the highlighted track and its
                // icon follow the service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track; non-empty text arriving while the service is
                // stopped is blanked unless the title already shows no_track.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reads the row saved by saveListState from this activity's own preferences; 0 when nothing
     * was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int position = prefs.getInt(CURRENT_LIST_POSITION, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, plus the playlist's
     * playback state name and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(CURRENT_LIST_POSITION, position);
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
     * The playlist is published through the manager's static field before startService, so it is
     * in place when the SAVE action is handled.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206161_650bcb2b8f_playlist.json");
        Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Moves the playlist cursor, then sends PLAY only when the adapter has an item at that index
     * and the service is set; an unbound service is bound with the same intent, otherwise the UI
     * is refreshed at once.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem trackItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (trackItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                startService(audioIntent);
                // Clearing titleView makes refreshPlaybackUi take the title from the service
                // again.
                titleView = null;
                if (!audioBound) {
                    bindRequested = true;
                    bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Publishes an empty template playlist with the screen's id and modes, then asks the manager
     * to fill it from the four resource arrays and save the result; the answer returns as
     * PLAYLIST_EXPANDED or ERROR, and the spinner shows meanwhile.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615206161_650bcb2b8f/radio_playlist_90";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = getClass().getName();
        Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206161_650bcb2b8f_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206161_650bcb2b8f_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206161_650bcb2b8f_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206161_650bcb2b8f_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206161_650bcb2b8f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        expandRefreshAction();
    }

    /**
     * The first call creates the adapter and later calls swap its playlist. An explicit launch
     * track wins over first-track auto-play, and both only start when the service is stopped or
     * paused on another list; each flag is cleared once tried, and both are kept while no service
     * is bound.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1615206161_650bcb2b8f);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean startPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !startPlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean startPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !startPlaying)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Compares with isSameAs, so an equivalent list held by the service counts even when it is a
     * different object.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Only runs when the service holds this playlist. An active service updates the time, and the
     * title only when titleView is null; while playing, pending ticks are removed before one is
     * posted, so repeated calls keep a single one-second update loop.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                String timeText = TIME_CURRENT;
                if (pos != -1) {
                    timeText = TimeFormatter.format(pos);
                }
                setTimeText(timeText);
                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.removeCallbacks(progressUpdater);
                        timeView.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                }
            } else {
                setTimeText(TIME_CURRENT);
            }
            updateControlButtons(audioService.isPlaying());
        }
    }

    /**
     * Looks the view up lazily, so it also works after onStop and before the controls exist.
     */
    private void setTimeText(String timeText) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

    /**
     * statusText is recorded even when the view is not found, so it can still be saved and
     * compared.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The playing flag is forced false when the service is not on this playlist; play and pause
     * swap visibility, and the stop button is left as it is.
     */
    private void updateControlButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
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
     * True when no TelephonyManager is available or the phone type is not PHONE_TYPE_NONE; a
     * device reporting PHONE_TYPE_NONE gets false, which hides the ringtone entry.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ||
                telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static String getEventName() {
        return EVENT_ACTION + "_event";
    }

    /**
     * Callers pass only the three RingtoneManager type constants; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * True for any non-null URI that differs from lastBadHtml, including every non-null URI while
     * lastBadHtml is null.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Checks in order: storage mounted, playlist present, valid row, not a live stream, and a
     * phone radio for ringtones; only then is SetRingtoneService started with the item, the asset
     * folder and the type. Each failed check shows its own toast.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                            ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            final String message = getString(R.string.unable_to_set_no_external_storage, getSoundName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before Android M writing system settings needs no runtime grant, so it always reports true
     * there.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Records the request first, so the later callbacks know what to apply. The type code doubles
     * as the permission request code, which is how onRequestPermissionsResult maps a grant back to
     * ringtone, notification or alarm; with storage permission already granted the sound is set at
     * once.
     */
    private void setRingtoneWithPermission(int ringtoneType, int position) {
        pendingRequestCode = ringtoneType;
        pendingPosition = position;
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // pendingRequestCode still equals ringtoneType here unless another
                                // request replaced it while the dialog was open.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615206161_650bcb2b8f.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                };
                final String rationale = getString(R.string.file_save_permission_request);
                showPermissionRationale(rationale, okListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            switch (ringtoneType) {
                case 1:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Opens the system write-settings screen for this package with request code 50, which
     * onActivityResult checks; a negative or cancelled dialog drops the request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingPosition = position;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        };
        showPermissionRationale(getString(R.string.write_settings_permission_request), okListener, cancelListener);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only or absent external storage gives false.
     */
    private static boolean isStorageMounted() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Both buttons share okListener, which tells them apart by the which argument; the cancel
     * listener covers back and outside touches.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create();

        dialog.show();
    }

    /**
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED through
     * PlaylistManagerReceiver.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206161_650bcb2b8f.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615206161_650bcb2b8f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206161_650bcb2b8f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the toast on first use and then only swaps its text.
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
     * Lets code outside this class deliver stream info through the same path as the in-class
     * lookups.
     */
    static void showStreamInfo(Shoutcastradio_1615206161_650bcb2b8f page, AudioItem item, StreamInfo info) {
        page.showTrackInfo(item, info);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615206161_650bcb2b8f page) {
        page.infoTask = null;
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615206161_650bcb2b8f page) {
        page.trackInfoScrollY = 0;
    }

    static void clearPendingItem(Shoutcastradio_1615206161_650bcb2b8f page) {
        page.pendingItem = null;
    }
}
