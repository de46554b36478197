/*
 * Shows a radio playlist in a RecyclerView and controls playback through a bound AudioService,
 * with a bound AudioCacheService handling downloads. The playlist is built directly from
 * string-array resources, or, when those resources are expandable, by a separate playlist manager
 * service. That service loads, expands and saves the playlist as a JSON file and reports back
 * through local broadcasts to PlaylistManagerReceiver. Taps, control buttons, options items and
 * context items become intents started against the audio service. AudioServiceReceiver turns that
 * service's state broadcasts back into button, title, seek bar and elapsed-time updates. Many
 * steps depend on both the playlist and the service connection being ready, so pending auto-play,
 * refresh progress and permission requests are kept in fields and completed by whichever callback
 * arrives last.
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
 * Acts as the click listener for its own control buttons and as the PlaylistAdapter's item-click
 * and context-menu listener. Taps and long presses on list rows therefore come back into
 * onItemClick and onCreateContextMenu in this class, using the row's playlist position.
 */
public class Shoutcastradio_1615203506_3d7b34dd43 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabledByDefault = true;
    /**
     * One resolver is shared by every instance of this activity. isParentReachable queries it with
     * the "material" key.
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();
    /**
     * Holds the last text passed to setTrackTitle, even when the title view was not found. It is
     * saved as StatusText so onCreate can restore the title, and the receiver compares it with the
     * no_track string before clearing it.
     */
    private String statusText;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in every onPause.
     */
    private boolean retaining;
    /**
     * Vertical scroll offset of the track info dialog's scroll view. onSaveInstanceState captures
     * it from the live dialog, onPrepareDialog posts a scroll back to it, and showTrackInfo resets
     * it to 0 for each new item.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the sections of the track info dialog (id 2). fillTrackInfo fills
     * them, and the instance state carries them across recreation. A null or empty value hides the
     * heading, divider and text of that section; only the title falls back to a fixed string
     * instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog should be visible. The dialog's OK button and cancel
     * listener clear it. onPrepareDialog fills the dialog only when it is set, and onCreate uses
     * it to pick a max age of 0 rather than 24 hours for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Content view of dialog 2, kept after onCreateDialog so onPrepareDialog and
     * onSaveInstanceState can reach its child views.
     */
    private View trackInfoView;
    /**
     * Item whose info is being fetched behind progress dialog 3. A non-null value means a fetch is
     * pending: it is parcelled into the saved state under GettingTrackInfo, so onCreate and
     * onPrepareDialog(3) can start the fetch again after recreation.
     */
    AudioItem pendingItem;
    /**
     * The running info task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it with interruption.
     */
    TrackInfoTask infoTask;
    /**
     * Path of the last stream whose info lookup returned null or the empty StreamInfo. A later
     * request for the same path skips ShoutcastInfoTask and shows empty info at once. Declared
     * volatile so a write from one thread is seen by others, and saved as LastBad7Html.
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * applyTheme sets both fields: accentColor tints the play, pause and stop buttons and the
     * title and time text, and themeAccent is that accent blended with the toolbar theme's
     * background.
     */
    private int themeAccent = -536870913;
    private int accentColor = -536870913;
    /**
     * Refresh item from the current options menu. It is null before the menu is built or when the
     * refresh item was removed; showRefreshProgress and hideRefreshProgress expand and collapse
     * its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when refresh progress was requested while refreshMenuItem was still null.
     * onCreateOptionsMenu then shows the progress once the item exists. Saved as
     * StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the track
     * resources are expandable and restored from NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * True when Playlist.isExpandable reports that the track resources need the playlist manager.
     * In that case onCreate loads the list through the manager instead of building it in place,
     * onRestart refreshes it, and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * pendingPermissionType holds the sound type of a set-sound request that is waiting for a
     * permission: 1 ringtone, 2 notification, 3 alarm, the same numbers as the context menu groups
     * and the permission request codes. pendingPermissionRequest holds the playlist index of that
     * request. A value of -1 in each means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    private Playlist playlist;
    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 when there is none. The
     * service connection and refreshList each check it, so it plays once both the playlist and the
     * service exist; it is then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Set on a fresh launch that did not come from the notification. It asks for track 0 to start
     * once the playlist and the service are both ready, and is cleared after the first check that
     * has both.
     */
    private boolean autoPlayPending;
    /**
     * serviceBound follows the audio connection callbacks. bindRequested stops onStart from
     * binding a second time while a bind is in flight; playTrack sets it when it binds, and onStop
     * resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Service instance taken from the binder. It is null until the first connection and after
     * onDestroy, which is why most handlers check it before use.
     */
    private AudioService audioService;
    private boolean cacheBound;
    /**
     * Bound cache service. When it is null, the download and delete context actions send the same
     * request as an intent to AudioCacheService instead.
     */
    private AudioCacheService audioCacheService;
    /**
     * These flags decide which set-sound and share entries onCreateContextMenu offers.
     * onContextItemSelected checks the same flags again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true, the share item is forced into the action bar with its own icon; when false, it is
     * removed from the menu.
     */
    private boolean shareInActionBar = true;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSession cacheHolder;
    /**
     * Background pass that reconciles cache states with the playlist. onStop cancels it with
     * interruption.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Local broadcast receivers. onStart registers them once each (guarded by the null checks),
     * and onStop unregisters and nulls them.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Control views are found lazily by id and may be missing from the inflated controls layout.
     * Every user of these views checks for null first.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView currentTimeView;
    /**
     * Looked up in resetProgress and dropped in onStop. When it is null, progressTicker and the
     * POSITION_CHANGED handler update only the elapsed-time text.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * Blink phase for currentTimeView; it is flipped on every blink run.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Created while the activity is constructed, so posts run on that thread's looper. It is used
     * to move dialog changes out of the info-task callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Filled from AppLabel.getTitleResId in onCreate while still -1. It is passed to
     * AppLabel.getStationName to build the fallback share text.
     */
    int accentColorIndex = -1;
    private int toolbarColor;
    /**
     * Audio service connection. On connect it syncs the UI with the service, reconciles the two
     * playlists, and then runs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through ref. A null result from get() leaves
            // audioService null, which the checks below allow for.
            ServiceBinder binder = (ServiceBinder) service;
            Shoutcastradio_1615203506_3d7b34dd43.this.audioService = (AudioService) binder.ref.get();
            Shoutcastradio_1615203506_3d7b34dd43.this.serviceBound = true;
            // The service may already be playing this playlist from an earlier visit, so the
            // title, time and buttons are refreshed straight away.
            Shoutcastradio_1615203506_3d7b34dd43.this.updateProgressUi();
            // A paused track of this playlist makes the elapsed time blink, the same way a Paused
            // broadcast does.
            if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null && Shoutcastradio_1615203506_3d7b34dd43.this.isCurrentPlaylistPlaying()
                    && Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1615203506_3d7b34dd43.this.startBlinking();
            }

            // Reconciles the playlists. If the service holds a non-empty playlist that matches
            // this one, the activity adopts the service's object, so both sides share one current
            // index and the adapter shows it. If the service's playlist is null or empty, this
            // playlist is handed to the service instead. Both branches clear the service's
            // auto-play flag.
            if (Shoutcastradio_1615203506_3d7b34dd43.this.playlist != null && Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null) {
                Playlist servicePlaylist = Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Shoutcastradio_1615203506_3d7b34dd43.this.playlist.isSameAs(servicePlaylist)) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.playlist = servicePlaylist;
                        Shoutcastradio_1615203506_3d7b34dd43.this.audioService.playerType = 3;
                        Shoutcastradio_1615203506_3d7b34dd43.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1615203506_3d7b34dd43.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1615203506_3d7b34dd43.this.audioService.setPlaylist(Shoutcastradio_1615203506_3d7b34dd43.this.playlist);
                    Shoutcastradio_1615203506_3d7b34dd43.this.audioService.playerType = 3;
                    Shoutcastradio_1615203506_3d7b34dd43.this.audioService.setAutoPlay(false);
                }

                // Because && binds tighter than ||, canAutoPlay means stopped OR (paused AND
                // holding another playlist). For example, a paused track of this same playlist is
                // not restarted, while a stopped service always lets auto-play start.
                boolean samePlaylist = Shoutcastradio_1615203506_3d7b34dd43.this.playlist.isSameAs(Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPlaylist());
                boolean canAutoPlay = Shoutcastradio_1615203506_3d7b34dd43.this.audioService.isStopped() || Shoutcastradio_1615203506_3d7b34dd43.this.audioService.isPaused() && !samePlaylist;
                // An explicit track from the intent takes precedence over the default of track 0.
                // Both requests are cleared whether or not playback started, so each fires at most
                // once per launch.
                if (Shoutcastradio_1615203506_3d7b34dd43.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.playTrack(Shoutcastradio_1615203506_3d7b34dd43.this.autoPlayTrack);
                    }
                    Shoutcastradio_1615203506_3d7b34dd43.this.autoPlayTrack = -1;
                    Shoutcastradio_1615203506_3d7b34dd43.this.autoPlayPending = false;
                } else if (Shoutcastradio_1615203506_3d7b34dd43.this.autoPlayPending) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.playTrack(0);
                    }
                    Shoutcastradio_1615203506_3d7b34dd43.this.autoPlayPending = false;
                }
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag changes. audioService keeps its last reference until onDestroy clears
            // it.
            Shoutcastradio_1615203506_3d7b34dd43.this.serviceBound = false;
        }
    };
    /**
     * Cache service connection. On connect it selects the cache and names this activity's cache
     * file; on disconnect it drops cacheHolder along with the bound flag.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            Shoutcastradio_1615203506_3d7b34dd43.this.audioCacheService = (AudioCacheService) binder.ref.get();
            Shoutcastradio_1615203506_3d7b34dd43.this.cacheBound = true;
            // Both names are set on every connection, so a rebind after onStop selects them again.
            Shoutcastradio_1615203506_3d7b34dd43.this.audioCacheService.selectCache("audio_cache.dat");
            Shoutcastradio_1615203506_3d7b34dd43.this.audioCacheService.setCacheFile("Shoutcastradio_1615203506_3d7b34dd43_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Shoutcastradio_1615203506_3d7b34dd43.this.cacheBound = false;
            Shoutcastradio_1615203506_3d7b34dd43.this.cacheHolder = null;
        }
    };
    /**
     * Each run alternates currentTimeView between visible and invisible. BlinkController decides
     * when runs happen, and stopBlinking makes the view visible again afterwards.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1615203506_3d7b34dd43.this.currentTimeView != null) {
                if (Shoutcastradio_1615203506_3d7b34dd43.this.progressBlinkVisible) {
                    Shoutcastradio_1615203506_3d7b34dd43.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Shoutcastradio_1615203506_3d7b34dd43.this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                // The flag flips after it is applied. It starts false, so the first run hides the
                // time and the next run shows it.
                Shoutcastradio_1615203506_3d7b34dd43.this.progressBlinkVisible = !Shoutcastradio_1615203506_3d7b34dd43.this.progressBlinkVisible;
            }

        }
    });
    /**
     * Shows the service position once a second. It re-posts itself only while the service reports
     * isPlaying, so the chain ends by itself when playback pauses or stops. A position of -1 shows
     * 0:00.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null) {
                if (Shoutcastradio_1615203506_3d7b34dd43.this.seekBar != null) {
                    int position = Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.seekBar.setProgress(position);
                        Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1615203506_3d7b34dd43.this.seekBar.setProgress(position);
                        Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime("0:00");
                    }

                    if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService.isPlaying()) {
                        // The next tick is posted on the seek bar, so it runs on that view's UI
                        // thread queue.
                        Shoutcastradio_1615203506_3d7b34dd43.this.seekBar.postDelayed(this, 1000L);
                    }
                } else {
                    // Without a seek bar only the text changes. setCurrentTime looks up
                    // currentTimeView first, so the re-post below has a view whenever the layout
                    // contains one.
                    int position = Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime("0:00");
                    }

                    if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService.isPlaying()) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.currentTimeView.postDelayed(this, 1000L);
                    }
                }
            }

        }
    };

    @Override
    protected void setContentView() {
        // audio_main must contain the recycler, the music_controls stub and the ad container that
        // onCreate looks up.
        this.setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Possible parent activity class names, read from a string-array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared resolver with the "material" key.
        return parentChecker.isParentReachable(this, "material");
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
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1615203506_3d7b34dd43_activity_title);
    }

    private static String analyticsEvent() {
        // Lower-cases the analytics type and appends "_event", which gives "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Formats the item as its title followed by the parts that are present in parentheses, appends
     * the path for remote items, and wraps the result in the listening_to string. For example,
     * title "Song", artist "A", no album and year "1999" give "Song (A, 1999)"; if the item is
     * remote, a space and its path follow. With no title the path alone is used; with neither,
     * listening_to receives an empty string.
     */
    private String nowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                // Reached only for items that have a title, so the space before the path is always
                // added.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }

                    title = title + item.path;
                }

                nowPlaying = title;
            } else {
                String path = item.path;
                if (path != null && path.length() > 0) {
                    nowPlaying = item.path;
                }
            }
        }

        nowPlaying = this.getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Maps a RingtoneManager type to its user-facing label for toast messages. TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM have labels; any other value, 3 included, throws
     * IllegalArgumentException.
     */
    private String soundLabel(int soundType) {
        String label;
        switch(soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = this.getString(R.string.notification_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
            case RingtoneManager.TYPE_ALARM:
                label = this.getString(R.string.alarm_sound);
        }

        return label;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareInActionBar) {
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

        // showRefreshProgress expands the item's action view, so this call must come after
        // refreshMenuItem is assigned.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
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
        boolean handled = false;
        Playlist.ShuffleMode mode;
        Playlist.RepeatMode repeatMode;
        switch(item.getItemId()) {
            case R.id.share:
                // Share text is chosen in order: the service's live now-playing text (unless it is
                // empty or equals no_track) plus the stream path for remote items; then this
                // playlist's current item; and finally the station name.
                String text = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }

                    AudioItem aItem = this.audioService.getCurrentItem();
                    if (aItem != null && aItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + aItem.path;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.nowPlayingText(this.playlist.getCurrentItem());
                }

                if (text.length() == 0) {
                    text = this.getString(R.string.listening_to, AppLabel.getStationName(this, this.accentColorIndex));
                }

                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(sendIntent);
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    // Stop goes to the service as a command intent carrying its own stop action,
                    // the same way the stop button sends it.
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            // handled stays false for the shuffle items, so the base class also receives them
            // after the mode is stored.
            case R.id.shuffle_mode_off:
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                this.setShuffleMode(mode, null);
                break;
            case R.id.shuffle_mode_on:
                mode = Playlist.ShuffleMode.SHUFFLE;
                this.setShuffleMode(mode, null);
                break;
            // Repeat changes need a playlist. Without one, the item falls through to the base
            // class.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    this.setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Shows a fixed no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Saves the list scroll position first, then asks the manager to expand the
                // playlist again. The PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast later hides
                // the refresh progress.
                this.saveListState();
                this.startPlaylistExpand();
                analyticsEvent();
                this.getActivityTitleForAnalytics();
                handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Writes the mode to this playlist, to the service's playlist when it has one (the two may be
     * different objects), and under PLAYLIST_MODE in preferences, which currentShuffleMode reads
     * first. commit writes synchronously. The toast appears only for non-empty text, and the menu
     * passes null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * The service receives the mode through its setter and the local playlist receives it
     * directly. It is also stored under REPEAT_MODE, although each playlist built or loaded in
     * this class starts with repeat OFF.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setTitle(R.string.Shoutcastradio_1615203506_3d7b34dd43_activity_title);
        // The controls panel is a ViewStub replaced by radio_controls. NO_ID leaves the inflated
        // view's own id in place.
        ViewStub panelStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (panelStub != null) {
            panelStub.setLayoutResource(R.layout.radio_controls);
            panelStub.setInflatedId(View.NO_ID);
            View inflated = panelStub.inflate();
            if (inflated == null) {
                panelStub.setVisibility(View.GONE);
            }
        }

        // Each button may be absent from the inflated layout, so it is looked up and wired to
        // onClick only when found.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // The recycler view is used without a null check, so audio_main must contain
        // R.id.recycler.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.accentColorIndex == -1) {
            this.accentColorIndex = AppLabel.getTitleResId(this);
        }

        boolean fetchPending = false;
        // Restores a recreated activity. A saved pendingItem means an info fetch was interrupted;
        // onPrepareDialog(3) restarts it when the managed dialog is shown again.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key spelling must match the one written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                fetchPending = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // statusText is null on a first launch, so the title is set only for a recreation that
            // had one.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A relaunch from the notification, like a recreation, must not auto-play track 0.
        boolean fromBackStack = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromBackStack = intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayPending = savedInstanceState == null && !fromBackStack;
        // If the manager is not already loading, this either starts a load for expandable
        // resources or builds the playlist here from the four string arrays. If a load is already
        // running, the flags are recomputed on a fresh start and progress is shown while it
        // expands; the result then arrives through PlaylistManagerReceiver.
        if (!Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_types, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long expired = 0L;
                // 86,400,000 ms is 24 × 60 × 60 × 1000, one day. Showing the info dialog or a
                // pending fetch passes 0 instead.
                if (!this.showingTrackInfo && !fetchPending) {
                    expired = 86400000L;
                }

                this.startPlaylistLoad(expired);
            } else {
                // Built with the same key, source, repeat mode and id that startPlaylistExpand
                // uses, and shuffle comes from currentShuffleMode.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1615203506_3d7b34dd43/radio_playlist_48";
                Playlist.PlaylistExpander resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_files, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_titles, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_descriptions, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = this.currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                // The id is this class's name. The download context action sends it as
                // PLAYLIST_ID.
                resourceBuilder.id = this.getClass().getName();
                this.playlist = resourceBuilder.build();
                // A directly built playlist is ready at once, so the adapter and any pending
                // auto-play are handled now.
                this.refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_types, R.array.Shoutcastradio_1615203506_3d7b34dd43_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // The hardware volume keys control playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ContentAds.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

        // "window" is the WINDOW_SERVICE name.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 makes applyTheme derive the accent from the toolbar theme. onToolbarSwatchReady later
        // calls it with a real text color.
        this.applyTheme(-1);
    }

    /**
     * Asks the manager service to load the saved JSON file, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
     * triggers an expand.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.LOAD", (Uri)null, this, Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203506_3d7b34dd43_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    private void startPlaylistExpand() {
        // Publishes a freshly built resource playlist through the manager's static
        // setLoadedPlaylist slot and sends the four resource ids with an expand-and-save request.
        // Then it shows refresh progress until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1615203506_3d7b34dd43/radio_playlist_48";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = this.getClass().getName();
        // The same static slot is written by stagePlaylistSave and read through getLoadedPlaylist
        // in PlaylistManagerReceiver.
        Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.setLoadedPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203506_3d7b34dd43_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203506_3d7b34dd43_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203506_3d7b34dd43_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203506_3d7b34dd43_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203506_3d7b34dd43_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshProgress();
    }

    private void stagePlaylistSave() {
        // The SAVE intent carries only the file name; the playlist itself goes through the static
        // slot set just below.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.SAVE", (Uri)null, this, Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203506_3d7b34dd43_playlist.json");
        Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into it, then restores the
     * saved scroll row. It then settles pending auto-play with the same rule as the service
     * connection, so whichever of playlist and service is ready last starts playback.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615203506_3d7b34dd43));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListIndex();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Same test as canAutoPlay: stopped, or paused on another playlist.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else {
                // With no request pending there is nothing more to do, and autoPlayPending stays
                // false.
                if (!this.autoPlayPending) {
                    return;
                }

                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
            }

            this.autoPlayPending = false;
        }
    }

    // Keeps the service's playlist in step with a newly loaded one, carrying over the current track.
    private void setPlaylistFromBundle(Playlist newPlaylist) {
        // Does nothing until both the service and a new playlist exist.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // The receiver calls this with this.playlist already set to newPlaylist. If the
                // service holds that same object, the index carry-over below is skipped.
                if (!servicePlaylist.isSameInstance((Object) this.playlist)) {
                    // If the service plays a different playlist, it keeps it and newPlaylist is
                    // not handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // Finds the current track in the new list. The service list's index is kept
                    // when it still points at the service's current item; otherwise the item is
                    // looked up by identity and then by path, and the result is -1 if neither
                    // finds it.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.path);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one outside the new list leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copies the service's playback state onto the new playlist before handing it
                // over.
                newPlaylist.playbackState = this.audioService.getState();
            }

            // Also runs when the service had no playlist, which gives it this one.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    private void setTrackTitle(String title) {
        // Stored before the view lookup, so the text survives into the saved state even when the
        // view is missing.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Does nothing unless the service holds this playlist. An inactive service shows 0:00. An
     * active one gets the title (when the view is not yet cached), the current position, and a
     * fresh ticker while playing. The buttons are synced in both cases.
     */
    private void updateProgressUi() {
        if (this.audioService != null) {
            if (this.isCurrentPlaylistPlaying()) {
                if (!this.audioService.isActive()) {
                    this.setCurrentTime("0:00");
                } else {
                    // trackTitleView is nulled in playTrack and onStop, so this refills the title
                    // after either of them.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.setCurrentTime("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        if (this.currentTimeView != null) {
                            // Removing the ticker first keeps a single chain; without it, each
                            // call would add another once-a-second loop.
                            this.currentTimeView.removeCallbacks(this.progressTicker);
                            this.currentTimeView.postDelayed(this.progressTicker, 1000L);
                        }
                    }
                }

                this.updatePlayButtons(this.audioService.isPlaying());
            }
        }
    }

    private void showToast(String message) {
        // Reuses one Toast, so quick mode changes replace the message instead of queuing new
        // toasts. Empty messages are ignored.
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    private Toast toast = null;

    /**
     * -1 means derive: the contrast color of the toolbar theme's background becomes the accent,
     * and if the theme attribute is missing the previous accentColor stays. Any other value
     * becomes the accent directly. The controls are then tinted with it.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, themeResId));
                this.accentColor = color;
            }
        } else {
            this.accentColor = color;
        }

        this.themeAccent = this.accentColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.themeAccent = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, themeResId), this.accentColor);
        }

        ImageView imgButton = (ImageView) this.findViewById(R.id.play);
        if (imgButton != null) {
            imgButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        imgButton = (ImageView) this.findViewById(R.id.pause);
        if (imgButton != null) {
            imgButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView txt = (TextView)this.findViewById(R.id.track_title);
        if (txt != null) {
            txt.setTextColor(this.accentColor);
        }

        txt = (TextView)this.findViewById(R.id.time_current);
        if (txt != null) {
            txt.setTextColor(this.accentColor);
        }

        imgButton = (ImageView) this.findViewById(R.id.stop);
        if (imgButton != null) {
            imgButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 2:
                // Kept in a field because onPrepareDialog fills this view each time dialog 2 is
                // shown.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progDialog = new ProgressDialog(this);
                dialog = progDialog;
                progDialog.setMessage(this.getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                // Cancelling the progress cancels the task and clears pendingItem, so the fetch
                // does not restart after recreation. removeDialog makes the next showDialog(3)
                // build a fresh dialog.
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1615203506_3d7b34dd43.this.infoTask != null) {
                            Shoutcastradio_1615203506_3d7b34dd43.this.infoTask.cancel(true);
                            Shoutcastradio_1615203506_3d7b34dd43.this.infoTask = null;
                            Shoutcastradio_1615203506_3d7b34dd43.this.pendingItem = null;
                            Shoutcastradio_1615203506_3d7b34dd43.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fills only while showingTrackInfo is set. The title falls back to
            // track_has_no_title; each other section is shown with its text or hidden entirely.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, once the description has
                        // its height. This restores the offset saved across recreation, or 0 for
                        // new info.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1615203506_3d7b34dd43.this.trackInfoScrollY);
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
        } else if (id == 3) {
            // A null item means nothing is pending, as after the fetch was cancelled, so the
            // dialog's removal is posted rather than done during preparation.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                TrackInfoTask.resultListener listener;
                // A stream whose path matches the last failed lookup skips the task and shows
                // empty info at once. Otherwise ShoutcastInfoTask queries it, and a null or empty
                // result records the path in lastBadHtml.
                if (item.type.isStream()) {
                    if (this.isNewBadHtml(item.path)) {
                        this.pendingItem = item;
                        listener = new TrackInfoTask.resultListener() {
                            @Override
                            public final void onStreamInfoDisplay(StreamInfo info) {
                                if (info == null || info == StreamInfo.empty()) {
                                    Shoutcastradio_1615203506_3d7b34dd43.this.lastBadHtml = item.path;
                                }

                                Shoutcastradio_1615203506_3d7b34dd43.this.showTrackInfo(item, info);
                            }
                        };
                        ShoutcastInfoTask task = new ShoutcastInfoTask(listener);
                        this.infoTask = task;
                        task.execute(new String[]{item.path});
                    } else {
                        this.showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    this.pendingItem = item;
                    listener = new TrackInfoTask.resultListener() {
                        @Override
                        public final void onStreamInfoDisplay(StreamInfo info) {
                            Shoutcastradio_1615203506_3d7b34dd43.this.showTrackInfo(item, info);
                        }
                    };
                    // Asset paths are relative to the playlist folder when one is set. For
                    // example, folder "radio" and path "a.mp3" open "radio/a.mp3". An IOException
                    // clears the fetch state and shows the dialog with empty info.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.infoTask = assetTask;

                        try {
                            String assetName = item.path;
                            String folderName = this.playlist.folder;
                            if (folderName != null && !"".equals(folderName)) {
                                assetName = folderName + "/" + assetName;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(assetName);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Shoutcastradio_1615203506_3d7b34dd43.this.showTrackInfo(item, StreamInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Any other non-stream item is handed to RemoteInfoTask by its path.
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        this.infoTask = task;
                        task.execute(new String[]{item.path});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1615203506_3d7b34dd43.this.removeDialog(3);
                    }
                });
            }

        }

    }

    /**
     * True for a non-null path that differs from lastBadHtml. While lastBadHtml is null, every
     * non-null path counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Resolves the path through the cache service and checks the file on disk. It is false when
     * the service is not bound or the path is null or empty.
     */
    private boolean isCachedFilePresent(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Clears the task state at once, then swaps progress for info on the handler: it removes
     * dialog 3, fills the fields, resets the scroll, sets showingTrackInfo and shows dialog 2.
     * Posting makes these dialog calls run on the handler's looper, whatever thread delivered the
     * result.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1615203506_3d7b34dd43.this.removeDialog(3);
                    Shoutcastradio_1615203506_3d7b34dd43.this.fillTrackInfo(item, info);
                    Shoutcastradio_1615203506_3d7b34dd43.this.trackInfoScrollY = 0;
                    Shoutcastradio_1615203506_3d7b34dd43.this.showingTrackInfo = true;
                    Shoutcastradio_1615203506_3d7b34dd43.this.showDialog(2);
                    Shoutcastradio_1615203506_3d7b34dd43.this.isNewBadHtml(item.path);
                }
            });
        }

    }

    /**
     * With real stream info, the title gets the stream description after a blank line, and the
     * shoutcast section lists status, current and unique listeners, peak, maximum and bitrate on
     * separate lines. Otherwise only the item title is used and the shoutcast section is empty,
     * which hides it. Artist, album and year are cleared in both cases.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcast;
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            this.trackInfoTitle = info.description().length() > 0 ? item.title + lineSeparator + lineSeparator + info.description() : item.title;
            // A non-zero online field selects the online status string.
            shoutcast = this.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                    + this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator
                    + this.getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator
                    + this.getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator
                    + this.getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            this.trackInfoTitle = item.title;
            shoutcast = "";
        }

        this.trackInfoShoutcast = shoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play first hands this playlist to the service, then starts it at the
                    // playlist's current index. Without a playlist it sends index 0.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    int position = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    analyticsEvent();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service holds another playlist or is absent, prev and next only move
                // this playlist's current index and redraw the rows, without starting playback.
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass()));
                } else {
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getSkipAction(), (Uri)null, this, this.audioService.getClass()));
                } else {
                    if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // currentShuffleMode reads the saved preference first, so the toggle follows the
                // stored mode even if the playlist's field differs.
                if (this.currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. A missing playlist or mode
                // counts as OFF, so the first press turns on repeat of one track.
                Playlist.RepeatMode mode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch(mode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * The same listener handles OK and Cancel, so it must switch on which. cancelListener covers
     * dismissal by back or an outside touch.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is offered only on devices that report a phone; hasPhone treats a missing
            // TelephonyManager as one.
            if (this.ringtoneAllowed && this.hasPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Info goes through the managed progress dialog: showDialog(3) leads to
        // onPrepareDialog(3), which starts the fetch for pendingItem.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(index);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }

        switch(groupId) {
            case 1:
                if (this.ringtoneAllowed) {
                    // The write-settings grant is checked before startSetSound. Without it, the
                    // request is stored and the system settings screen is offered.
                    if (this.canWriteSettings()) {
                        this.startSetSound(1, index);
                    } else {
                        this.showWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (this.canWriteSettings()) {
                        this.startSetSound(2, index);
                    } else {
                        this.showWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (this.canWriteSettings()) {
                        this.startSetSound(3, index);
                    } else {
                        this.showWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    // Shares the row's formatted text. A null item or missing playlist shows the
                    // matching error toast instead.
                    int msgResId = 0;
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlaying = this.nowPlayingText(audioItem);
                            String text = nowPlaying.length() == 0 ? this.getString(R.string.listening_to, AppLabel.getStationName(this, this.accentColorIndex)) : nowPlaying;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            msgResId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        msgResId = R.string.error_no_playlist;
                    }

                    if (intent != null) {
                        this.startActivity(intent);
                    } else {
                        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 11:
                // Download and play, for downloadable non-stream items only. It builds a
                // PendingIntent asking AudioService to play this index of the playlist with this
                // id, which carries a second PendingIntent that reloads the playlist JSON, and
                // passes it to the cache download as the autoplay intent.
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", (Uri)null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.actionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent playlistLoadIntent = Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203506_3d7b34dd43_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                        PendingIntent pendingPlay = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlay != null) {
                            // A bound cache service receives a direct call; otherwise the same
                            // request is sent by intent to AudioCacheService.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.path, false, true, pendingPlay);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.path);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingPlay);
                                this.startService(downloadIntent);
                            }
                            analyticsEvent();
                            this.getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Download without playing, with the same item checks as above.
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.downloadIfMissing(audioItem.path);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.path);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.path);
                    }
                }
                break;
            case 14:
            case 15:
                // Both groups simply play the row.
                this.playTrack(index);
                analyticsEvent();
                this.getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds.
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                // Resets the row's recorded download size to 0, first stopping playback if the row
                // is the current track of the service's playlist. The rows are redrawn afterwards.
                if (this.audioService != null && this.playlist != null) {
                    boolean listChanged = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stop();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
                        }

                        listChanged = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
                        listChanged = true;
                    }

                    if (listChanged) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the row's download, directly or by intent depending on whether the cache
                // service is bound.
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteDownload(audioItem.path);
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.path);
                            this.startService(deleteIntent);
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
     * Stores the request, then asks before opening the system write-settings screen for this
     * package. onActivityResult with request code 50 picks the request up again.
     */
    private void showWriteSettingsPermission(final int soundType, final int itemIndex) {
        this.pendingPermissionType = soundType;
        this.pendingPermissionRequest = itemIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    // Anything but positive drops the pending request.
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType = -1;
                        Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionRequest = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        Shoutcastradio_1615203506_3d7b34dd43.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType = -1;
                        Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionRequest = -1;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType = -1;
                Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionRequest = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) WRITE_SETTINGS has no runtime grant, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : Settings.System.canWrite(this);
    }

    /**
     * The second gate is storage write permission. If it is granted, the sound is set now and the
     * request cleared. Otherwise it is requested with the sound type as the request code, so
     * onRequestPermissionsResult knows which sound to set, and a rationale dialog comes first when
     * the system asks for one.
     */
    private void startSetSound(int soundType, int itemIndex) {
        this.pendingPermissionType = soundType;
        this.pendingPermissionRequest = itemIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType = -1;
                                Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionRequest = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingPermissionType equals soundType here, since it was set at
                                // the top of this method.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203506_3d7b34dd43.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType);
                                break;
                            default:
                                Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType = -1;
                                Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionRequest = -1;
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionType = -1;
                        Shoutcastradio_1615203506_3d7b34dd43.this.pendingPermissionRequest = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
            }
        } else {
            // Maps the group numbers 1, 2 and 3 to RingtoneManager types.
            switch(soundType) {
                case 1:
                    this.setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
            }

            this.pendingPermissionType = -1;
            this.pendingPermissionRequest = -1;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen. If access is now granted, the stored request is
        // retried and moves on to the storage check; otherwise it is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionType != -1 && this.pendingPermissionRequest != -1) {
                    this.startSetSound(this.pendingPermissionType, this.pendingPermissionRequest);
                }
            } else {
                this.pendingPermissionType = -1;
                this.pendingPermissionRequest = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsSound(this.pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a stream, and a
     * phone for ringtones. Only then does it hand the item, folder and type to SetRingtoneService.
     * Each failed check shows its own toast.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        // A missing TelephonyManager counts as a phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override
    public final void onItemClick(int index) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (index < 0) {
            return;
        }

        this.playTrack(index);
        analyticsEvent();
        this.getActivityTitleForAnalytics();
    }

    private SharedPreferences getPrefs() {
        // Named preferences file shared by the shuffle and repeat settings. It is separate from
        // getPreferences, which holds the scroll and track state.
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Precedence: saved preference, then this playlist's mode, then the service's mode, then
     * SEQUENTIAL. valueOf throws if the stored name is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = this.getPrefs();
        String saved = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (saved != null) {
            mode = Playlist.ShuffleMode.valueOf(saved);
        }

        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private void restoreListIndex() {
        // Scrolls to the row saved by saveListState, or to row 0 when nothing was saved.
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }

    }

    /**
     * Stores the first fully visible row (0 when there is none) and, with a playlist, its playback
     * state and current index in this activity's own preferences. Called from onPause and before a
     * refresh.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }

    }

    private void stopBlinking() {
        // Visibility is restored after stopping, so the time never stays hidden in the middle of a
        // blink.
        if (this.blinkController != null && this.currentTimeView != null) {
            this.blinkController.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (this.blinkController != null) {
            this.blinkController.start();
        }
    }

    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * True whenever the service holds a playlist matching this one, whether it is playing, paused
     * or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Expands the refresh item's action view now if the menu exists. Otherwise it sets
     * progressActive so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }

        this.progressActive = pending;
    }

    private void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.progressActive = false;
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
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retaining = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ContentAds.reset();
            PlaylistStatus playlistStatus = Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.startPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        this.playbackMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // BIND_AUTO_CREATE creates the service if needed. The intent carries a START action
            // and the player type extra.
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", (Uri)null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
            // The cache bind shares the audio bind's guard, so both are requested together.
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (this.audioReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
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
            filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        this.updateProgressUi();
    }

    private void updatePlayButtons(boolean isPlaying) {
        // Play and pause swap places. Pause is visible only when playing and the service holds
        // this playlist.
        boolean showPause = isPlaying && this.isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }

            this.pauseButton.setVisibility(View.GONE);
        }
    }

    private void setCurrentTime(String time) {
        // Looks the view up once and caches it; onStop does not clear this one.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }

    }

    /**
     * Sets the current index. Then, only if the adapter has an item at that index and the service
     * exists, it hands this playlist to the service and sends a play intent for the index. Without
     * the service, only the index changes.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Nulling the view makes updateProgressUi fetch the new now-playing text.
            this.trackTitleView = null;
            // If the service is not bound yet, this binds with the same intent; the connection
            // callback then refreshes the UI.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                this.updateProgressUi();
            }
        }

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        ContentAds.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.isSaving(this)) {
            this.stagePlaylistSave();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.cacheBound) {
            this.unbindService(this.cacheServiceConnection);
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

        this.trackTitleView = null;
        this.seekBar = null;
        // Also resets progressActive, so no stale progress request survives the stop.
        this.hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            this.toolbarColor = swatchColor;
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyTheme(textColor);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the instance as being kept across the configuration change before the base class
        // builds its retained object.
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Walks the playlist and brings each cache entry in line with the cache settings, the files on
     * disk and the service's current track. It returns whether anything changed so onPostExecute
     * can redraw the rows. activity must be set before execution, since doInBackground
     * dereferences it.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615203506_3d7b34dd43 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean atLeastOneChanged = false;
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                boolean keepDownloads = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                boolean onSamePlaylist;
                AudioItem currentItem;
                int i;
                int count;
                AudioItem item;
                String path;
                boolean isCurrent;
                if (this.activity.audioService != null) {
                    onSamePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service holds another playlist, currentItem is AudioItem.empty(),
                    // so no row counts as current.
                    currentItem = onSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    i = 0;

                    // The loop also checks isCancelled, so a cancel from onStop ends it between
                    // items.
                    for (count = this.activity.playlist.size(); i < count && !this.isCancelled(); ++i) {
                        item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            path = item.path;
                            isCurrent = item.isSameTrack(currentItem);
                            if (this.activity.audioCacheService.contains(path)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(path);
                                // Pinned entries stay downloaded only while caching is enabled and
                                // the file exists; otherwise they are marked as not downloaded.
                                if (cacheItem.pinned) {
                                    if (!(keepDownloads && this.activity.isCachedFilePresent(cacheItem.filePath))) {
                                        this.activity.audioCacheService.setDownloaded(path, false);
                                        atLeastOneChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepDownloads && this.activity.isCachedFilePresent(cacheItem.filePath)) {
                                        this.activity.audioCacheService.setDownloaded(path, true);
                                    } else {
                                        this.activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                                    }

                                    atLeastOneChanged = true;
                                }

                                // Queued entries download when auto-download is on. A PLAYING or
                                // STREAMING mark on any row other than the service's current one
                                // becomes STOPPED.
                                CacheItem.CacheState itemState = cacheItem.state;
                                if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        this.activity.audioCacheService.downloadIfMissing(item.path);
                                    }
                                } else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) && (!onSamePlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setState(path, CacheItem.CacheState.STOPPED);
                                    atLeastOneChanged = true;
                                }
                            }

                            // The current row gets STREAMING, PLAYING or PAUSED from the service.
                            // In any other service state it is left unchanged through continue.
                            if (onSamePlaylist && isCurrent) {
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }

                                    newState = CacheItem.CacheState.PAUSED;
                                }

                                this.activity.audioCacheService.setState(path, newState);
                                atLeastOneChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the download marks are reconciled and no
                    // play states change.
                    i = 0;

                    for (count = this.activity.playlist.size(); i < count && !this.isCancelled(); ++i) {
                        item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            path = item.path;
                            if (this.activity.audioCacheService.contains(path)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(path);
                                if (cacheItem.pinned) {
                                    if (keepDownloads && this.activity.isCachedFilePresent(cacheItem.filePath)) {
                                        continue;
                                    }

                                    this.activity.audioCacheService.setDownloaded(path, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (keepDownloads && this.activity.isCachedFilePresent(cacheItem.filePath)) {
                                        this.activity.audioCacheService.setDownloaded(path, true);
                                    } else {
                                        this.activity.audioCacheService.setState(path, CacheItem.CacheState.NONE);
                                    }
                                }

                                atLeastOneChanged = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }

            return atLeastOneChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            // Redraws only when the task was not cancelled, something changed, and the recycler
            // still exists.
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Applies the manager's results. A load or an expand replaces the activity's playlist and,
     * when the service followed the old one, the service's too. A failed load turns into an
     * expand, and an expand error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean listChanged;
            Playlist.ShuffleMode shuffle;
            Playlist loadedPlaylist;
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced: true when the service has no playlist
                // or holds one matching the old one, so the service switches to the new copy.
                listChanged = Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null && (Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPlaylist() == null || Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615203506_3d7b34dd43.this.playlist));
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                shuffle = Shoutcastradio_1615203506_3d7b34dd43.this.currentShuffleMode();
                Playlist loadedPlaylist2 = Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist2 != null) {
                    Shoutcastradio_1615203506_3d7b34dd43.this.playlist = loadedPlaylist2;
                    // Repeat is reset to OFF and shuffle is taken from the preference on every
                    // load.
                    Shoutcastradio_1615203506_3d7b34dd43.this.playlist.repeatMode = repeat;
                    Shoutcastradio_1615203506_3d7b34dd43.this.playlist.shuffleMode = shuffle;
                    Shoutcastradio_1615203506_3d7b34dd43.this.setPlaylistFromBundle(Shoutcastradio_1615203506_3d7b34dd43.this.playlist);
                    Shoutcastradio_1615203506_3d7b34dd43.this.refreshList();
                    // Writes the loaded playlist back through the manager, which also puts it in
                    // the static slot.
                    Shoutcastradio_1615203506_3d7b34dd43.this.stagePlaylistSave();
                    if (listChanged) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.audioService.setPlaylist(Shoutcastradio_1615203506_3d7b34dd43.this.playlist);
                        Shoutcastradio_1615203506_3d7b34dd43.this.audioService.playerType = 3;
                    }

                    Shoutcastradio_1615203506_3d7b34dd43.this.updateProgressUi();
                    if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null && Shoutcastradio_1615203506_3d7b34dd43.this.isCurrentPlaylistPlaying()
                            && Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.startBlinking();
                    }
                }

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file, or one that was rejected, so the list is rebuilt from resources.
                Shoutcastradio_1615203506_3d7b34dd43.this.startPlaylistExpand();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                listChanged = Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null && (Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPlaylist() == null || Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615203506_3d7b34dd43.this.playlist));
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                shuffle = Shoutcastradio_1615203506_3d7b34dd43.this.currentShuffleMode();
                loadedPlaylist = Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1615203506_3d7b34dd43.this.playlist = loadedPlaylist;
                    Shoutcastradio_1615203506_3d7b34dd43.this.playlist.repeatMode = repeat;
                    Shoutcastradio_1615203506_3d7b34dd43.this.playlist.shuffleMode = shuffle;
                    Shoutcastradio_1615203506_3d7b34dd43.this.setPlaylistFromBundle(Shoutcastradio_1615203506_3d7b34dd43.this.playlist);
                    Shoutcastradio_1615203506_3d7b34dd43.this.refreshList();
                    if (listChanged) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.audioService.setPlaylist(Shoutcastradio_1615203506_3d7b34dd43.this.playlist);
                        Shoutcastradio_1615203506_3d7b34dd43.this.audioService.playerType = 3;
                    }
                }

                // Hidden even when no playlist was published, so the progress always ends.
                Shoutcastradio_1615203506_3d7b34dd43.this.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                ;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (error != null) {
                    // valueOf throws if the status name is not a PlaylistStatus constant.
                    PlaylistStatus st = PlaylistStatus.valueOf(error);
                    switch(st) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1615203506_3d7b34dd43.this.hideRefreshProgress();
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Ignores every broadcast unless the service holds this playlist. It then maps state
         * changes to the buttons, blinking, title and time display.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Shoutcastradio_1615203506_3d7b34dd43.this.isCurrentPlaylistPlaying()) {
                int position;
                String text;
                if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                    text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                    switch(AudioService.PlaybackState.valueOf(text)) {
                        // Preparing shows the new title, switches to pause and resets the time to
                        // 0:00 before playback begins.
                        case Preparing:
                            if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null) {
                                Shoutcastradio_1615203506_3d7b34dd43.this.setTrackTitle(Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getNowPlayingText());
                            }

                            Shoutcastradio_1615203506_3d7b34dd43.this.updatePlayButtons(true);
                            Shoutcastradio_1615203506_3d7b34dd43.this.stopBlinking();
                            if (Shoutcastradio_1615203506_3d7b34dd43.this.seekBar != null) {
                                Shoutcastradio_1615203506_3d7b34dd43.this.seekBar.setProgress(0);
                            }

                            Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            Shoutcastradio_1615203506_3d7b34dd43.this.resetProgress();
                            Shoutcastradio_1615203506_3d7b34dd43.this.updatePlayButtons(false);
                            Shoutcastradio_1615203506_3d7b34dd43.this.stopBlinking();
                            // Stopped clears the title unless it already shows no_track.
                            if (Shoutcastradio_1615203506_3d7b34dd43.this.statusText != null && !Shoutcastradio_1615203506_3d7b34dd43.this.statusText.equals(Shoutcastradio_1615203506_3d7b34dd43.this.getString(R.string.no_track))) {
                                Shoutcastradio_1615203506_3d7b34dd43.this.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            Shoutcastradio_1615203506_3d7b34dd43.this.updateProgressUi();
                            Shoutcastradio_1615203506_3d7b34dd43.this.updatePlayButtons(true);
                            Shoutcastradio_1615203506_3d7b34dd43.this.stopBlinking();
                            break;
                        case Paused:
                            Shoutcastradio_1615203506_3d7b34dd43.this.updatePlayButtons(false);
                            Shoutcastradio_1615203506_3d7b34dd43.this.startBlinking();
                            break;
                        default:
                            break;
                    }

                    // The rows are redrawn after every state change.
                    RecyclerView.Adapter adapter = Shoutcastradio_1615203506_3d7b34dd43.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Shoutcastradio_1615203506_3d7b34dd43.this.seekBar != null) {
                        // The seek position extra defaults to 0 when it is absent.
                        position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1615203506_3d7b34dd43.this.seekBar.setProgress(position);
                        Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1615203506_3d7b34dd43.this.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. Non-empty text that arrives while the service
                    // is stopped blanks the title, unless the title already shows no_track.
                    if (text != null && text.length() != 0) {
                        if (Shoutcastradio_1615203506_3d7b34dd43.this.audioService != null && Shoutcastradio_1615203506_3d7b34dd43.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1615203506_3d7b34dd43.this.statusText != null && !Shoutcastradio_1615203506_3d7b34dd43.this.statusText.equals(Shoutcastradio_1615203506_3d7b34dd43.this.getString(R.string.no_track))) {
                            text = "";
                        }
                    } else {
                        text = Shoutcastradio_1615203506_3d7b34dd43.this.getString(R.string.no_track);
                    }

                    Shoutcastradio_1615203506_3d7b34dd43.this.setTrackTitle(text);
                } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                    ;
                } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                    text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                    // An error message replaces the title; a missing message leaves it unchanged.
                    if (text != null) {
                        Shoutcastradio_1615203506_3d7b34dd43.this.setTrackTitle(text);
                    }
                }

            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                ;
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
                ;
            }

        }
    }

    /** The accessors the pieces call: StreamInfoResultListener's result goes to showTrackInfo. */
    static void showStreamInfo(Shoutcastradio_1615203506_3d7b34dd43 page, AudioItem item, StreamInfo info) {
        // Goes through showTrackInfo, so infoTask and pendingItem are cleared and the dialog
        // change is posted to the handler.
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as in showTrackInfo): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615203506_3d7b34dd43 page) {
        // Drops the reference without cancelling, unlike the progress dialog's cancel listener.
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615203506_3d7b34dd43 page) {
        // onPrepareDialog reads this value when it posts the scroll for dialog 2.
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615203506_3d7b34dd43 page) {
        // A null pendingItem also keeps onSaveInstanceState from storing GettingTrackInfo, so no
        // fetch restarts after recreation.
        page.pendingItem = null;
    }
}
