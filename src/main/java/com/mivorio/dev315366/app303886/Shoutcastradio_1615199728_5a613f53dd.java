/*
 * An Android activity that lists the tracks of a radio playlist in a RecyclerView and controls
 * playback through a bound AudioService. Controls, rows and menus all start the service with
 * action intents. The playlist is either built at once from resource arrays, or loaded, expanded
 * and saved by a PlaylistManager service; in that case it arrives through a local broadcast, is
 * synced with the service and then shown. Playback changes come back as AudioServiceReceiver
 * broadcasts, which update the buttons, the title, the elapsed time and a blink while paused.
 * Auto-play from the launch intent runs in refreshList or in onServiceConnected, whichever first
 * has both a playlist and a service. onStart binds the services and registers the receivers, and
 * onStop undoes both, so the two calls must stay paired.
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
 * Acts as the click listener for the control buttons and as both adapter listeners. refreshList
 * passes this activity twice to the PlaylistAdapter, so row taps arrive in onRowClick and long
 * presses build their menu in onCreateRowContextMenu.
 */
public class Shoutcastradio_1615199728_5a613f53dd extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Id given to every Playlist this activity builds. It is what isSameAs compares against the
     * service's playlist when deciding whether the service is playing this list.
     */
    private static final String PLAYLIST_IDENTIFIER = "Shoutcastradio_1615199728_5a613f53dd/radio_playlist_9";
    /**
     * File name sent to the PlaylistManager for load, expand and save, and used to build the
     * reload intent for cached playback. All these operations must name the same stored playlist.
     */
    protected static final String PLAYLIST_FILENAME = "Shoutcastradio_1615199728_5a613f53dd_playlist.json";

    /**
     * Dialog ids for showDialog and removeDialog. onCreateDialog builds the dialog for each id and
     * onPrepareDialog fills it in each time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Context-menu group ids name the action, and the item id carries the playlist row.
     * onCreateRowContextMenu adds only the track info, ringtone, notification, alarm and share
     * groups. onContextItemSelected also handles the cache and playback groups below.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_CACHED = 11;
    private static final int MENU_GROUP_CACHE = 12;
    private static final int MENU_GROUP_STOP_CACHING = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_RESUME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_CLEAR_CACHE = 18;
    private static final int MENU_GROUP_DELETE_CACHE = 19;

    // Set this flag to false, in subclasses, if you do not want to use
    // customized Toolbar text and background colors.
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Request codes for the storage permission, one per sound type. The same value is kept in
     * pendingRingtoneType, so requestSoundPermission and onRequestPermissionsResult can both map
     * it back to a RingtoneManager type.
     */
    private final static int WRITE_EXTERNAL_STORAGE_PERMISSION_RINGTONE = 1;
    private final static int WRITE_EXTERNAL_STORAGE_PERMISSION_NOTIFICATION = 2;
    private final static int WRITE_EXTERNAL_STORAGE_PERMISSION_ALARM = 3;
    /**
     * Request code for the system write-settings screen started with startActivityForResult;
     * onActivityResult acts only on this code.
     */
    private final static int PERMISSION_REQUEST_SYSTEM_SETTINGS = 50;

    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * with the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Playlist shown in the list. It may be null until a load or expand broadcast arrives, so most
     * uses check it. onServiceConnected may swap it for the service's own object of the same
     * playlist, after which both share one current index and state.
     */
    private Playlist playlist;

    /**
     * Pending set-as-sound request: the permission code (1 to 3) and the playlist row. They
     * survive the rationale dialog, the write-settings round trip and the runtime permission
     * result. -1 means nothing is pending, and every deny, cancel and finished request resets both
     * to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Replaced in onStart with the value stored in PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True while cacheConnection is connected; onStop unbinds cacheConnection only when this is
     * set.
     */
    private boolean boundToCacheService;
    private CacheSession cacheBinding;

    /**
     * Text of the track info dialog, filled by applyTrackInfo or by the TrackInfoTask callback and
     * read by onPrepareDialog. These fields are written to the saved-instance bundle and read back
     * in onCreate, so the dialog can be rebuilt after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is read from the live ScrollView in onSaveInstanceState
     * and applied again in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * True from the moment the info dialog is shown until its OK button or a cancel clears it.
     * onPrepareDialog fills the dialog only while this is set.
     */
    boolean showingTrackInfo;
    /**
     * Content view inflated in onCreateDialog. It is kept so onPrepareDialog and
     * onSaveInstanceState can reach the dialog's inner views.
     */
    private View trackInfoView;

    /**
     * Item whose info is being fetched. It is set before showDialog(DIALOG_PROGRESS), and
     * onPrepareDialog reads it to start the fetch. It is saved as a parcelable, so a restored
     * activity knows a fetch was running.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch. onDestroy and the progress dialog's cancel listener cancel it, and the
     * fetch callbacks set it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose info fetch returned null. isNewBadHtml compares against it, so
     * that stream is shown with empty info instead of being fetched again. volatile makes a write
     * from any thread visible to the others.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays say the playlist can be expanded. The playlist then goes
     * through the PlaylistManager, is saved in onStop and is loaded or expanded again in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification. Playback of row 0 then starts
     * once both the playlist and the service are available, and the flag is cleared when that
     * check has run.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh action of the options menu. It is null before the menu exists or when the menu
     * dropped it, and then startRefreshAnimation only records the request.
     */
    private MenuItem refreshItem;
    private boolean shareActionEnabled = true;

    /**
     * Records a refresh animation that was asked for while refreshItem was null;
     * onCreateOptionsMenu starts it once the item exists. It is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh action. It is set when the playlist is expandable
     * and saved across recreation.
     */
    private boolean refreshNeeded;

    /**
     * Last text given to setTrackTitle, stored even when the title view is missing. It is saved in
     * the bundle and compared with the no_track string by the receivers.
     */
    private String statusText;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;

    /**
     * Service object taken from the binder. onDestroy clears it, and every use checks it for null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * serviceBound is set when the connection arrives, and serviceBinding is set when a bind is
     * requested. onStart binds only when both are false, and playTrack binds only when
     * serviceBound is false, so two binds are not requested at once.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Broadcast receivers created and registered in onStart and unregistered and set to null in
     * onStop. The null checks in onStart keep a second onStart from registering twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cache reconciliation task; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * These flags decide which items the row context menu offers; onContextItemSelected checks
     * them again before it acts. The three sound flags start false and share starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private int toolbarColor;
    /**
     * Starts at -1; onCreate fills it from StationNames.getTitleResId, and it is later passed to
     * StationNames.getStationName for the fallback share text.
     */
    int accentColor = -1;
    /**
     * One Toast reused by showToast for every message.
     */
    private Toast toast = null;
    private int iconColor = -536870913;
    private int blendedColor = -536870913;
    /**
     * Visibility the blinker applies on its next tick; each tick flips it.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the activity's main thread,
     * where dialogs and views may be touched.
     */
    final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Row to play on launch, read from the "AutoPlayTrack" extra; -1 means none. It takes priority
     * over autoPlayPending and is reset to -1 once it has been acted on.
     */
    private int autoPlayTrackIndex = -1;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615199728_5a613f53dd_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    static boolean isCastEnabled() {
        return false;
    }

    static boolean isLiveStream() {
        return true;
    }

    static boolean hasNowPlayingText() {
        return true;
    }

    /**
     * Returns false, so onServiceConnected always passes false to setAutoPlay.
     */
    static boolean isCacheUiEnabled() {
        return false;
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Colors the play, pause and stop icons, the track title and the time with one color. A text
     * color of -1 means the caller has none, so a contrast color is derived from the background of
     * the toolbar theme. If that theme attribute does not resolve (0), iconColor keeps its earlier
     * value. Each view is null-checked because the controls come from a ViewStub that may not have
     * been inflated.
     */
    private void applyToolbarTheme(int toolbarTextColor) {
        if (toolbarTextColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toolbarTextColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, toolbarTheme));
                iconColor = toolbarTextColor;
            }
        } else {
            iconColor = toolbarTextColor;
        }

        // blendedColor is a mix of the theme background and the icon color when the theme
        // resolves, and otherwise equals iconColor.
        blendedColor = iconColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            blendedColor = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, toolbarTheme), iconColor);
        }

        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(iconColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(iconColor);
        }

        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int toolbarTextColor) {
        // A toolbar color of -1 means the swatch has none, so the control bar keeps its
        // background. The text color is applied in either case.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }

        applyToolbarTheme(toolbarTextColor);
    }

    /**
     * Runs in the background and brings the cache service's record for each playlist item in line
     * with the files on disk and, when the audio service is bound, with its playback state. It
     * returns whether any record changed, and onPostExecute then redraws the rows. The activity
     * field must be set before execute, because doInBackground reads it without a null check.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1615199728_5a613f53dd activity;

        @Override
        protected final Object doInBackground(Object[] params) {

            boolean changed = false;

            // Nothing is done and false is returned unless both the playlist and the cache service
            // are present.
            if (activity.playlist != null && activity.audioCacheService != null) {

                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();

                // With the audio service bound, the PLAYING, STREAMING and PAUSED states are also
                // synced. Without it, only the selected and downloaded flags are checked against
                // the files.
                if (activity.audioService != null) {

                    // When the service is playing another playlist, the current item is
                    // AudioItem.empty(), so no row of this list counts as current.
                    boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();

                    // The loop also ends once the task is cancelled, as onStop does.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            // The item uri is the key of its record in the cache service.
                            String identifier = audioItem.uri;
                            boolean audioItemIsCurrent = audioItem.isSameAs(currentAudioItem);
                            if (activity.audioCacheService.contains(identifier)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(identifier);
                                // A selected item whose file is missing, or any selected item
                                // while caching is off, is deselected with setDownloaded(false).
                                if (cacheItem.selected) {
                                    // Selected for caching: deselect it if the file is not actually cached.
                                    if (!(cachingEnabled && isCachedFile(activity, cacheItem.path))) {
                                        activity.audioCacheService.setDownloaded(identifier, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A record left as DOWNLOADED but not selected is selected
                                    // again if its file exists, and otherwise falls back to NONE.
                                    // Both paths count as a change.
                                    if (cachingEnabled && isCachedFile(activity, cacheItem.path)) {
                                        // The file is in the cache, so mark it as selected again.
                                        activity.audioCacheService.setDownloaded(identifier, true);
                                    } else {
                                        // Marked as downloaded, but not there: reset its state.
                                        activity.audioCacheService.setState(identifier, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are pushed to download only when auto-download is
                                // on and the item is downloadable and not a stream.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // Make sure the download of a queued item has been started.
                                    if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingThisPlaylist || !audioItemIsCurrent)) {
                                    // For example, a row still marked PLAYING after the service
                                    // moved to another row, or to another playlist, is set to
                                    // STOPPED here.
                                    activity.audioCacheService.setState(identifier, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row copies the service state: playing and streaming
                            // gives STREAMING, playing from a file gives PLAYING, paused gives
                            // PAUSED. Any other state leaves the record as it is.
                            if (playingThisPlaylist && audioItemIsCurrent) {
                                // Reflect the playback state of the current track in its cache state.
                                CacheItem.CacheState state = null;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                if (state != null) {
                                    activity.audioCacheService.setState(identifier, state);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Same reconciliation without playback states. The continue statements skip
                    // records that are already consistent, so changed is set only when a record
                    // was rewritten.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String identifier = audioItem.uri;
                            if (activity.audioCacheService.contains(identifier)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(identifier);
                                if (cacheItem.selected) {
                                    if (cachingEnabled && isCachedFile(activity, cacheItem.path)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(identifier, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && isCachedFile(activity, cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(identifier, true);
                                    } else {
                                        activity.audioCacheService.setState(identifier, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            // Boxed to a Boolean, which onPostExecute casts back.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object param) {
            Boolean changed = (Boolean) param;
            // After a cancel, or with no change, the rows are not redrawn.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The identifier parameter receives the cache item's path. The result is true only when the
     * cache service is bound, the path is non-null and non-empty, and the file from
     * getCacheFilePath exists; an empty path gives false.
     */
    private static boolean isCachedFile(final Shoutcastradio_1615199728_5a613f53dd activity, final String identifier) {
        return activity.audioCacheService != null && identifier != null && identifier.length() > 0
                && new File(activity.audioCacheService.getCacheFilePath(identifier)).exists();
    }

    /**
     * Each tick first applies timeVisible and then flips it, so the time text shows on one tick
     * and hides on the next. It runs while playback is paused, and stopBlinking ends it.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Shows the service's position and posts itself again after 1000 ms while the service is
     * playing, so the chain ends by itself once playback stops. A position of -1 shows "0:00".
     * With a seek bar present the bar is moved too; without one, the repost goes through the time
     * view instead.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Shoutcastradio_1615199728_5a613f53dd.this.progressRunnable, 1000L);
                    }
                    return;
                }
                isLiveStream();
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(formatTime(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeCurrentView.postDelayed(Shoutcastradio_1615199728_5a613f53dd.this.progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for a row. A title is followed by whichever of album, artist and year
     * are present, in brackets and comma-separated: title "Live", album "A", no artist, year
     * "2001" gives "Live (A, 2001)". A remote item adds a space and its uri. With no title, only
     * the uri is used. The result is always wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {

        String nowPlayingText = "";

        if (audioItem != null) {

            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                String text = title;
                if (hasAlbum || hasArtist || hasYear) {
                    text = title + " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (audioItem.isRemote()) {
                    nowPlayingText = (text.length() > 0 ? text + " " : text) + audioItem.uri;
                } else {
                    nowPlayingText = text;
                }
            } else {
                // Title missing: the uri stands in when it is non-empty, and otherwise the text
                // stays empty.
                String description = audioItem.uri;
                if (description != null && description.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Stores the request as pending, then takes one of three paths. Without the permission and
     * with a rationale due, the explanation dialog is shown, and its OK asks for the permission
     * using the pending type as request code. Without a rationale, the request is made at once
     * with the type as code. With the permission already granted, the type is mapped to its
     * RingtoneManager type and setAsSound runs. Using the type as the request code lets
     * onRequestPermissionsResult map it back.
     */
    private void requestSoundPermission(int type, int trackIndex) {

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        this.pendingRingtoneType = type;
        this.pendingTrackIndex = trackIndex;

        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // We're not allowed to write to external storage.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615199728_5a613f53dd.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // A type outside the three codes matches no case, so nothing is set, but the pending
            // request is still cleared.
            int soundType = -1;
            switch (type) {
                case WRITE_EXTERNAL_STORAGE_PERMISSION_RINGTONE:
                    soundType = RingtoneManager.TYPE_RINGTONE;
                    setAsSound(trackIndex, soundType);
                    break;
                case WRITE_EXTERNAL_STORAGE_PERMISSION_NOTIFICATION:
                    soundType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsSound(trackIndex, soundType);
                    break;
                case WRITE_EXTERNAL_STORAGE_PERMISSION_ALARM:
                    soundType = RingtoneManager.TYPE_ALARM;
                    setAsSound(trackIndex, soundType);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The request code tells which sound type was asked for, and pendingTrackIndex holds the row.
     * An empty grantResults array, as when the request is interrupted, sets nothing. Other codes
     * go to super. The pending request is cleared after every result, including those.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        int soundType = -1;
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_RINGTONE:
                soundType = RingtoneManager.TYPE_RINGTONE;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setAsSound(pendingTrackIndex, soundType);
                }
                break;
            case WRITE_EXTERNAL_STORAGE_PERMISSION_NOTIFICATION:
                soundType = RingtoneManager.TYPE_NOTIFICATION;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setAsSound(pendingTrackIndex, soundType);
                }
                break;
            case WRITE_EXTERNAL_STORAGE_PERMISSION_ALARM:
                soundType = RingtoneManager.TYPE_ALARM;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setAsSound(pendingTrackIndex, soundType);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Runs when the system write-settings screen returns. If writing is now allowed and a request
     * is pending, the flow goes on to the storage-permission step; otherwise the pending request
     * is dropped. super is called for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PERMISSION_REQUEST_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                if (this.pendingRingtoneType != -1 && this.pendingTrackIndex != -1) {
                    this.requestSoundPermission(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First step when the app may not write system settings. The pending request is stored, and OK
     * in the explanation dialog opens the write-settings screen for this package. onActivityResult
     * continues the flow when that screen returns.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {

        this.pendingRingtoneType = type;
        this.pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                goToSettings.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(goToSettings, PERMISSION_REQUEST_SYSTEM_SETTINGS);
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * The same click listener is wired to both OK and Cancel. Each caller's switch on which tells
     * them apart: BUTTON_POSITIVE proceeds, and the negative button falls to the default branch,
     * which clears the pending request. Back or a tap outside reaches cancelListener.
     */
    private void showPermissionDialog(String requestText,
                                      final DialogInterface.OnClickListener positiveListener,
                                      final DialogInterface.OnCancelListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        DialogInterface.OnClickListener messageButtonClickListener = positiveListener;

        builder.setMessage(requestText)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, messageButtonClickListener)
                .setOnCancelListener(cancelListener);

        AlertDialog d = builder.create();

        d.show();
    }

    /**
     * Null or empty text shows nothing. One Toast is created on first use and then reused, with
     * setText followed by show for every message.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Asks the PlaylistManager service to load PLAYLIST_FILENAME, passing the maximum age in
     * milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver; the second one leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent playlistManagerIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.class);

        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(playlistManagerIntent);
    }

    /**
     * The task and pending fields are cleared at once, so the progress cancel listener and
     * onSaveInstanceState no longer treat a fetch as running. The dialog work is posted to the
     * handler, so it runs on the main thread even when a task callback calls this method.
     */
    final void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {

        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The progress dialog is removed before the info dialog is shown, so the two
                    // are not up together.
                    removeDialog(DIALOG_PROGRESS);

                    applyTrackInfo(audioItem, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. With real stream info, the title gets two line
     * separators and the stream title: "Radio One" and "Song" give "Radio One", an empty line,
     * then "Song". The shoutcast block has five lines: status (online when status is non-zero),
     * current and unique listeners, peak, maximum and bitrate. Artist, album and year are set
     * empty, so onPrepareDialog hides those sections.
     */
    private void applyTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
        String shoutcastInfo;
        // StreamInfo.empty() is compared by reference, so only that exact object selects the plain
        // branch.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            trackInfoTitle = streamInfo.getTitle().length() > 0
                    ? audioItem.title + newLine + newLine + streamInfo.getTitle()
                    : audioItem.title;
            int statusResourceId = R.string.metadata_status_offline;
            if (streamInfo.status != 0) {
                statusResourceId = R.string.metadata_status_online;
            }
            shoutcastInfo = getString(statusResourceId)
                    + newLine
                    + getString(R.string.metadata_current_listeners,
                    streamInfo.currentListeners, streamInfo.uniqueListeners)
                    + newLine
                    + getString(R.string.metadata_peak_listeners,
                    streamInfo.peakListeners)
                    + newLine
                    + getString(R.string.metadata_max_listeners,
                    streamInfo.maxListeners)
                    + newLine
                    + getString(R.string.metadata_bitrate,
                    streamInfo.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Lowercases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEvent() {
        String analyticsEvent = "Radio".toLowerCase();
        analyticsEvent += "_event";
        return analyticsEvent;
    }

    /**
     * Asks the PlaylistManager to rebuild the playlist from the four resource arrays. A Playlist
     * carrying only the id, shuffle mode, repeat OFF and activity class is placed in the shared
     * slot first; the array ids travel in the intent. The manager saves after expanding, and
     * PLAYLIST_EXPANDED or an ERROR broadcast stops the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent playlistManagerIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.class);

        Playlist.Builder builder = new Playlist.Builder(this);
        builder.id = PLAYLIST_IDENTIFIER;
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = getClass().getName();
        Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.setSharedPlaylist(builder.build());

        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615199728_5a613f53dd_track_files);

        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615199728_5a613f53dd_track_titles);

        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615199728_5a613f53dd_track_descriptions);

        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615199728_5a613f53dd_track_types);

        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistManagerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(playlistManagerIntent);
        startRefreshAnimation();
    }

    private boolean isPlayingThisPlaylist() {
        // Services are bound and this playlist is the one the service is playing.
        return this.audioService != null && this.playlist != null
                && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Shows the current playlist: it creates the adapter once, with this activity as both
     * listeners, and afterwards only swaps the playlist in. It then restores the scroll position.
     * Auto-play waits until a service exists, so without one the requests stay for
     * onServiceConnected.
     */
    private void refreshList() {

        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615199728_5a613f53dd));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            // An explicit launch row wins over the plain flag. Playback starts only when the
            // service is stopped, or paused on another list: a service paused on this same list
            // keeps its place. The row index is cleared whether or not it was played.
            if (autoPlayTrackIndex >= 0) {
                boolean serviceHasCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !serviceHasCurrentPlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else {
                // With neither request pending there is nothing to play, so the method returns
                // before autoPlayPending is touched.
                if (!autoPlayPending) {
                    return;
                }
                boolean serviceHasCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !serviceHasCurrentPlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Private preference file that holds PLAYLIST_MODE and REPEAT_MODE, written by setShuffleMode
     * and setRepeatMode.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * A saved preference wins, then the current playlist's mode, then the service's, then
     * SEQUENTIAL. Enum valueOf throws IllegalArgumentException if the saved string is not a
     * constant name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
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
     * Returns OFF; PlaylistManagerReceiver gives this to every loaded or expanded playlist, so
     * each starts with repeat off.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Before API 23 (M) no runtime grant for writing settings exists, so the result is true there.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing manager
     * counts as having telephony. It hides the ringtone item and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Reads the row saved by saveListPosition from the activity's own preferences, defaulting to
     * row 0.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            // Restore to the previous position in the list, if any.
            int listIndex = sharedPreferences.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, together with the playlist's state name and current
     * index. commit writes synchronously, so the values are stored before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // Save the index of the top positioned visible list item in the SharedPreferences.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            // If for some reason we don't have a position, just reset it.
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }

            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Without the menu item the request is only recorded; onCreateOptionsMenu then calls this
     * method again once refreshItem is set.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Leaves the time visible, so stopping in the middle of a blink does not leave it hidden.
     */
    private void stopBlinking() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up again when missing, because onStop sets it to null.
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
     * Pause shows only while the service is playing this playlist; otherwise play shows. One of
     * the two is visible, and the early return skips hiding pause.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the service is bound and playing this playlist. The title is rewritten
     * only when trackTitleView is null, as after playTrack or onStop; setTrackTitle then finds the
     * view again, so later calls leave the title alone.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 shows "0:00".
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Callbacks are removed before posting, so repeated calls keep a single
                    // progress chain instead of stacking several that each repost every second.
                    timeCurrentView.removeCallbacks(progressRunnable);
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the bound service and keeps the service's place
     * in it. If the service holds another object of the same playlist (the same id), the current
     * index is carried over. Without that, playback would jump to another row after a reload.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // If the service holds this very list, its own index is kept. If the ids differ,
                // the method returns before setPlaylist, so the service keeps playing its other
                // playlist untouched.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if the item at it is the item it
                    // plays. Otherwise the playing item is looked up in the new list, first by
                    // equality and then by uri. For example, if it sat at row 2 and the reload
                    // moved it to row 5, the new list's current index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // When no match is found (-1), the new list keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied over, so the new list shows the same play or pause
                // state.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist or had one of the same id; the service then
            // plays from the new object.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Loads the content ad into contentAdLayout after the base class's delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service object is taken from the binder's serviceRef. The steps below check
            // audioService for null before using it.
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;
            isLiveStream();
            refreshPlaybackUi();

            // A service paused on this playlist starts the blink at once, as the Paused broadcast
            // would.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Pull in the service playlist, if it is this one.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // If the service already holds this playlist, its object is adopted, so the row
                // highlight and the service share one index. If the service has no playlist or an
                // empty one, this activity's list is handed over. A service holding another
                // non-empty playlist is left as it is.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCacheUiEnabled());
                        isCacheUiEnabled();

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheUiEnabled());
                }
                isCacheUiEnabled();

                // Autoplay requested before the bind is carried out here. An explicit index wins
                // over the plain flag, and both are cleared.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // For example, a launch with AutoPlayTrack 3 while the service is stopped plays
                // row 3 and clears both requests. The same launch while the service plays another
                // list still clears them without playing.
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; onStop then skips unbinding audioConnection.
            serviceBound = false;
        }

    };

    /**
     * The running fetch is cancelled and the fields are cleared before super.onDestroy, so no info
     * dialog is prepared for a finished activity.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
        if (blinker != null) blinker.stop();
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // The cache file is set first and this activity's own cache file is merged into it
            // afterwards; the merge needs the target file in place.
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            boundToCacheService = true;

            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615199728_5a613f53dd_cache.dat");
            isCacheUiEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            boundToCacheService = false;
            cacheBinding = null;
            isCacheUiEnabled();
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            int itemId = v.getId();
            // Play hands this playlist to the service and starts the play action at the list's
            // current index, or row 0 without a playlist, with player type 3.
            if (itemId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int newCurrentTrack = 0;
                    if (playlist != null) {
                        newCurrentTrack = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", newCurrentTrack);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (itemId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());

                    startService(pauseIntent);
                }
            } else if (itemId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (itemId == R.id.prev) {
                // Prev and next go to the service only while it plays this list. Otherwise only
                // the list's own cursor moves and the rows are redrawn, so the next play starts
                // from there.
                if (isPlayingThisPlaylist()) {
                    Intent skipBackIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());

                    startService(skipBackIntent);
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
            } else if (itemId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent skipIntent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());

                    startService(skipIntent);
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
            } else if (itemId == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL is treated as on, so a tap always switches
                // between the two values.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (itemId == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. A null mode is read as
                // getRepeatMode (OFF), so the first tap gives ONE_TRACK.
                switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : getRepeatMode()) {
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
     * Writes the mode to this playlist and to the service's playlist, which may be the same
     * object, then saves it as PLAYLIST_MODE. getShuffleMode reads that preference first, so the
     * choice survives restarts. A null or empty toastText, as the options menu passes, shows
     * nothing.
     */
    private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = newShuffleMode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newShuffleMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newShuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Tells the service through setRepeatMode, sets this playlist's field and saves REPEAT_MODE. A
     * null or empty toastText shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Moves the list cursor first, so the service receives the playlist already pointing at the
     * row. The item comes from the adapter, so nothing plays before refreshList has set one up.
     * Without a bound service nothing is started.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;

        if (audioItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);

            startService(playIntent);

            // Clearing the view makes the next refreshPlaybackUi rewrite the title for the new
            // track.
            trackTitleView = null;

            // If the service was started but not bound, the same intent is used to bind, and
            // onServiceConnected refreshes the UI instead of this method.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            // The service is already bound, so refresh the UI.
            refreshPlaybackUi();
        }
    }

    /**
     * The view is looked up on demand, because onStop does not keep the reference and the controls
     * may be missing.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * statusText is stored even when no title view exists, so the text is still saved in
     * onSaveInstanceState.
     */
    private void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public final void onRowClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) from a row being removed, are
        // ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each item carries the playlist row as its item id and the action as its group, which is how
     * onContextItemSelected reads them back. Rows outside the playlist get no menu. The ringtone
     * entry also needs telephony.
     */
    @Override
    public final void onCreateRowContextMenu(ContextMenu menu, int position) {

        if (this.playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(MENU_GROUP_NOTIFICATION, position,
                        Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(MENU_GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // An item id of -1 carries no row, so the item goes to super.
        if (position != -1) {
            // position is the position in the playlist
            int groupId = item.getGroupId();
            if (groupId == MENU_GROUP_TRACK_INFO) {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        // Only the pending item is set here; onPrepareDialog of the progress
                        // dialog starts the actual fetch.
                        pendingItem = audioItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                return true;
            }
            switch (groupId) {
                // Sound items first make sure the app may write system settings, then ask for
                // storage permission, then call setAsSound; the flag is checked again in case the
                // menu was built under other settings.
                case MENU_GROUP_RINGTONE:
                    if (this.ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestSoundPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_RINGTONE, position);
                        } else {
                            requestWriteSettingsPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_RINGTONE, position);
                        }
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (this.notificationAllowed) {
                        if (canWriteSettings()) {
                            requestSoundPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_NOTIFICATION, position);
                        } else {
                            requestWriteSettingsPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_NOTIFICATION, position);
                        }
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (this.alarmAllowed) {
                        if (canWriteSettings()) {
                            requestSoundPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_ALARM, position);
                        } else {
                            requestWriteSettingsPermission(WRITE_EXTERNAL_STORAGE_PERMISSION_ALARM, position);
                        }
                    }
                    break;
                case MENU_GROUP_SHARE: {
                    if (this.shareAllowed) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);

                                // Falls back to listening to the station name when the built text
                                // is empty.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            StationNames.getStationName(this, this.accentColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                // Plays a row from the cache: a PendingIntent that plays this row through
                // AudioService is built and handed to the download, to be fired once it is ready.
                // It carries the playlist id, the manager's action prefix, the title when present,
                // and a second PendingIntent that reloads PLAYLIST_FILENAME. Each PendingIntent
                // gets its own code from RequestCodeGenerator.next().
                case MENU_GROUP_PLAY_CACHED: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                            int requestCode = RequestCodeGenerator.next();
                            Playlist currentPlaylist = this.playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.createLoadIntent(this,
                                    PLAYLIST_FILENAME);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoplayIntent != null) {
                                // With the cache service bound, download is called directly;
                                // otherwise the service is started with a DOWNLOAD intent carrying
                                // the same uri, autoplay flag and PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Caches a row without playing it, for downloadable non-stream items only, either
                // through the bound service or through a DOWNLOAD intent with AUTOPLAY false.
                case MENU_GROUP_CACHE: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                            if (audioCacheService == null) {
                                Intent startCacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                startCacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                startCacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(startCacheIntent);
                            } else {
                                audioCacheService.downloadIfMissing(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; without it the item is ignored.
                case MENU_GROUP_STOP_CACHING: {
                    if (this.playlist != null && audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Play and resume both go through playTrack, which points the list at the row and
                // starts the service there.
                case MENU_GROUP_PLAY:
                case MENU_GROUP_RESUME:
                    playTrack(position);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the service plays this playlist and the row is its
                // current item. A menu on any other row does nothing.
                case MENU_GROUP_PAUSE: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSameAs(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this,
                                this.audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }
                case MENU_GROUP_STOP: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSameAs(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this,
                                this.audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }
                // Resetting the cached size of the playing row stops playback first, so the
                // service is not reading the data being dropped. Other rows are reset only when
                // the cache service is bound. The rows are redrawn only if something was reset.
                case MENU_GROUP_CLEAR_CACHE: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean refresh = false;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(position)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes through the bound cache service, or with a DELETE intent when it is not
                // bound.
                case MENU_GROUP_DELETE_CACHE: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent clearCacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                clearCacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                startService(clearCacheIntent);
                            } else {
                                audioCacheService.deleteDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Groups not handled here, such as menus from the base class, go to super; every
                // handled group returns true.
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615199728_5a613f53dd_activity_title);

        // Inflates the radio controls into the stub. NO_ID keeps the id from the inflated layout
        // instead of replacing it. A failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Filled only once, while it still holds -1.
        if (accentColor == -1) {
            accentColor = StationNames.getTitleResId(this);
        }

        boolean gettingTrackInfo;
        // After recreation, a saved pending item means a fetch was under way, so gettingTrackInfo
        // is set. That makes the load below use maximum age 0 instead of one day.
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
            // Restores the title seen before recreation, without waiting for a service broadcast.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Only a fresh launch that did not come from a notification auto-plays: after a rotation
        // the saved state is non-null, so playback is not restarted.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // When the manager is idle, an expandable playlist is loaded from its file, and a fixed
        // one is built from the resource arrays and shown at once. When the manager is busy, its
        // broadcast will deliver the playlist, so only the flags and the refresh animation are set
        // up.
        if (!Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615199728_5a613f53dd_track_types,
                    R.array.Shoutcastradio_1615199728_5a613f53dd_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // The maximum age is 86,400,000 ms, which is 24 hours, unless an info dialog is
                // showing or being fetched, in which case it is 0.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.id = PLAYLIST_IDENTIFIER;
                Playlist.Builder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615199728_5a613f53dd_track_files,
                        R.array.Shoutcastradio_1615199728_5a613f53dd_track_titles,
                        R.array.Shoutcastradio_1615199728_5a613f53dd_track_descriptions,
                        R.array.Shoutcastradio_1615199728_5a613f53dd_track_types);
                resourceBuilder.source = Playlist.Source.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // A restored activity already read playlistExpandable and refreshNeeded from the
            // bundle, so they are computed only on a fresh start.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615199728_5a613f53dd_track_types,
                        R.array.Shoutcastradio_1615199728_5a613f53dd_track_files);
            }
            if (Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // Gives the controls theme-derived colors until onToolbarSwatchReady supplies the
        // toolbar's own.
        applyToolbarTheme(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // Share is always shown as an action when enabled and removed otherwise.
        if (shareActionEnabled) {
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

        // The refresh action stays only for expandable playlists. A refresh that began before the
        // menu existed starts its animation now that refreshItem is set.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved before the expand, so restoreListPosition in refreshList
            // can return to it when the expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The repeat items work only with a playlist; otherwise handled stays false and super
            // gets the item.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                String nowPlayingText = "";
                // While the service is active, its now-playing text is used unless it is empty or
                // equals no_track. The uri of a remote current item is appended after a space.
                if (audioService != null && audioService.isActive()) {
                    String serviceText = audioService.getNowPlayingText();
                    if (serviceText != null && serviceText.length() > 0
                            && !serviceText.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, serviceText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Without an active service, the list's current row is described instead,
                    // using the row format of buildNowPlayingText.
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                }
                // An empty result falls back to listening to the station name, so the share text
                // is never empty.
                String shareText = nowPlayingText.length() == 0
                        ? getString(R.string.listening_to, StationNames.getStationName(this, accentColor))
                        : nowPlayingText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // The shuffle items change the mode silently; handled stays false, so
            // super.onOptionsItemSelected also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // Stop is handled even without a service, in which case nothing is sent.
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
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again
        // from the resources, and SAVED reloads the file with a one-day maximum age. Other
        // statuses leave the list as it is.
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus playlistStatus = Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated once per dialog and kept, so onPrepareDialog and onSaveInstanceState
                // reach its inner views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
            }
            case DIALOG_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog, so the next
                // showDialog(DIALOG_PROGRESS) builds a fresh one. Nothing is removed when no task
                // is running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;

                            removeDialog(DIALOG_PROGRESS);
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

    /**
     * True for a non-null uri that differs from the last failing one; null gives false.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Runs every time a managed dialog is shown. For the info dialog it fills the title and shows
     * each of artist, album, year, shoutcast and description only when its text is non-empty. For
     * the progress dialog it starts the fetch that matches the pending item.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleView != null) {
                    // A missing or empty title shows track_has_no_title.
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title);

                    titleView.setText(title);
                }

                // An empty section hides its heading, divider and text together, so no bare
                // heading stays behind.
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

                        // Restore the previous scroll position of the dialog.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so that it runs after the dialog has laid out its
                        // content; scrolling earlier would do nothing.
                        if (scrollView != null) {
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
        } else if (id == DIALOG_PROGRESS) {
            // The pending item is copied into a final local, so the callbacks below keep it even
            // after the field is cleared.
            final AudioItem audioItem = pendingItem;

            if (audioItem != null) {

                // Streams use StreamInfoTask. A uri that failed last time skips the fetch and
                // shows the dialog with empty stream info.
                if (audioItem.type.isStream()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        pendingItem = audioItem;
                        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Callback() {
                            @Override
                            public void onStreamInfo(StreamInfo streamInfo) {
                                // A null result records the uri in lastBadHtml, so the next info
                                // request for that stream skips the network.
                                if (streamInfo == null) {
                                    lastBadHtml = audioItem.uri;
                                }
                                showTrackInfo(audioItem, streamInfo);
                            }
                        });
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, StreamInfo.empty());
                    return;
                }

                // Non-stream items share one callback: asset files are read by AssetInfoTask, and
                // any other uri by RemoteMetadataTask.
                this.pendingItem = audioItem;

                TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                    @Override
                    public void onTrackInfo(final String title, final String album, final String artist, final String year) {
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);

                                    // An empty fetched title falls back to the playlist title. The
                                    // shoutcast section is set empty, and the description comes
                                    // from the playlist item.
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
                            });
                        }
                    }
                };

                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    trackInfoTask = assetTask;
                    try {
                        String url = audioItem.uri;
                        String folder = playlist.folder;
                        // Assets are opened below the playlist folder when it is set: folder
                        // "audio" and uri "a.mp3" give "audio/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();

                        // When the asset cannot be opened, the fetch is dropped and the dialog
                        // shows the playlist fields with empty stream info.
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(audioItem, StreamInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }

                RemoteMetadataTask metadataTask = new RemoteMetadataTask(callback);
                trackInfoTask = metadataTask;
                metadataTask.execute(new String[]{audioItem.uri});
                return;
            }

            // With no pending item, as after a recreation that saved none, the progress dialog is
            // just removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
            }
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid row, not a stream, and
     * telephony for ringtones. Each failure shows its own toast. When all pass, the item, the
     * playlist folder and the RingtoneManager type are sent to SetRingtoneService, which does the
     * work.
     */
    private void setAsSound(int position, int type) {

        if (isExternalStorageMounted()) {

            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {

                    if (audioItem.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

                    ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                    ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);

                    startService(ringtoneIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                Toast.LENGTH_LONG).show();
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Callers pass only the three RingtoneManager types mapped in requestSoundPermission and
     * onRequestPermissionsResult; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The stored player type is read on every start, so a change made elsewhere is picked up
        // when the activity comes back.
        playerType = PodcastPreferences.getPlayerType(this);

        // The cache service is bound in the same guarded step as the audio service, so both binds
        // are made together and at most once until onStop resets the flags.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register broadcast receiver for playback changes, to handle stop and update progress bar, etc.
        if (audioServiceReceiver == null) {
            // One receiver takes state, now-playing text, position, track and error broadcasts;
            // AudioServiceReceiver drops all of them unless the service plays this playlist.
            IntentFilter intentFilter1 = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter1.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter1.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter1.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter1.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter1);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter2.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter2.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter2.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter2.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter2);
            }
        }

        // When the service is not yet bound this changes nothing, and onServiceConnected repeats
        // the refresh.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving, so its cursor and
        // modes survive until the next load.
        if (this.playlistExpandable && !Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.isBusySaving(this)) {
            savePlaylist();
        }

        // Cancelled so it cannot redraw rows after the services are unbound.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Only connections that completed are unbound. serviceBinding is reset as well, so the
        // next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (boundToCacheService) {
            unbindService(cacheConnection);
            boundToCacheService = false;
        }

        // Unregister broadcast receivers.
        if (this.audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached view references are dropped; the setters look them up again on the next
        // start.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * The current playlist object goes into the shared slot before SAVE is sent, because the
     * manager saves from that slot rather than from the intent.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.action.SAVE", null, this,
                Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.class);

        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.setSharedPlaylist(this.playlist);
        startService(playlistIntent);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The visible row is saved on every pause; restoreListPosition reads it back in refreshList.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keys must match those read in onCreate, including the spelling "LastBad7Html". The scroll
     * offset is read from the live view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }

        bundle.putString("LastBad7Html", lastBadHtml);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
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
     * Applies PlaylistManager results. A loaded or expanded playlist replaces the current one,
     * gets the default repeat mode and the preferred shuffle mode, is synced with the service and
     * shown. NOT_LOADED starts an expand from the resources. The ERROR_EXPANDING status stops the
     * refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean updateService = true;
            if (loaded) {
                // This parses as a || (b && c): the service is left alone when it is unbound, or
                // when it holds a different non-null playlist. A service with no playlist is
                // updated.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The loaded list is saved again right away, so the file holds the modes
                    // applied above.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCastEnabled();
                    isLiveStream();
                    refreshPlaybackUi();
                    if (audioService != null
                            && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    isCacheUiEnabled();
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            // Same steps as a load, but without a save, since the expand intent asked the manager
            // to save after expanding. The animation stops even when no playlist arrived.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.getSharedPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheUiEnabled();
                }
                stopRefreshAnimation();
                return;
            }
            // PLAYLIST_SAVED fails the first test, so only the ERROR broadcast reaches the status
            // check.
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status string that is not a
                    // PlaylistStatus name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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
            isCacheUiEnabled();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist are dropped, so this list's controls show only its
            // own playback.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title and the pause button and resets the time. Stopped
                // resets progress and clears the title unless it is no_track. Playing refreshes
                // everything, and Paused starts the blink.
                switch (AudioService.PlaybackState.valueOf(state)) {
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
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        isCastEnabled();
                        isLiveStream();
                        refreshPlaybackUi();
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
                // Every state change redraws the rows, so the row marks follow the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position extra defaults to 0 when missing; without a seek bar only the time text
            // moves.
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(formatTime(position));
                    return;
                }
                isLiveStream();
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                setTimeText(formatTime(position));
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                hasNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. Text that arrives while the service is stopped and
                // a real title is showing is blanked, so a stopped player does not show the last
                // track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // TRACK_CHANGED fails the first test, so only the ERROR broadcast shows its message as
            // the title; a missing message leaves the title as it is.
            if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615199728_5a613f53dd page) {
        page.trackInfoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615199728_5a613f53dd page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615199728_5a613f53dd page) {
        page.pendingItem = null;
    }
}
