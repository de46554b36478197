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
import android.os.Message;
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
 * Serves as the click listener for the bottom-bar buttons and as the adapter's row click and
 * context menu listener, so every user action on the list or controls enters through onClick,
 * onItemClick, onCreateContextMenu or onContextItemSelected.
 */
public class Shoutcastradio_1615203304_71a812e350 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // ===========================================================
    // Constants
    // ===========================================================

    private static ParentResolver parentChecker = new ParentResolver();

    // ===========================================================
    // Fields
    // ===========================================================

    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null only between onStart and onStop; the null check in onStart keeps it from being
     * registered twice with the LocalBroadcastManager.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cancelled and cleared in onStop together with the service unbinding, so a running sync never
     * outlives the bound cache service it reads.
     */
    private CacheSyncTask cacheSyncTask;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * True only on a fresh launch that did not come from a notification; whichever of
     * onServiceConnected or refreshList sees both a playlist and a bound service first tries to
     * start track 0 and clears it, so playback is attempted at most once.
     */
    private boolean autoPlayPending;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected or onStop; onStop only
     * unbinds when this is true.
     */
    private boolean serviceBound = false;
    /**
     * Marks that bindService was already called and the connection callback is still pending, so
     * onStart does not issue a second bind before onServiceConnected runs.
     */
    private boolean bindRequested = false;
    private boolean cacheBound = false;
    /**
     * These flags start false, so onCreateContextMenu offers no ringtone, notification or alarm
     * entries and onContextItemSelected ignores groups 1 to 3 unless they are set true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Controls the per-row share entry (group 4) in the context menu.
     */
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the toolbar.
     */
    private boolean shareMenuAllowed = true;
    /**
     * Visibility the blink runnable applies next; it is flipped after each toggle, so consecutive
     * runs alternate visible and invisible.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Starts at -1 and is filled once in onCreate from StationNames.getTitleResId; the share paths
     * pass it to StationNames.getStationName for the fallback text.
     */
    int accentColorIndex = -1;
    /**
     * Sound type of a permission flow in progress: 1 ringtone, 2 notification, 3 alarm, or -1 when
     * none is pending; it also serves as the permission request code.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist position the pending permission flow applies to, or -1; onRequestPermissionsResult
     * reads it before resetting both fields.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Created when the activity is constructed, so posts from background callbacks run on that
     * thread; showTrackInfo and the info error paths rely on it for all dialog work.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index requested by the launching intent's AutoPlayTrack extra, or -1; it takes
     * priority over the track 0 auto-play and is cleared after the first attempt.
     */
    private int autoPlayTrack = -1;
    private int accentColor = 0xdfffffff;
    private int toolbarColor;
    private int themeAccent = 0xdfffffff;

    /**
     * Taken from the binder in onServiceConnected and cleared only in onDestroy; because
     * serviceRef.get() may return null, every use checks it first.
     */
    private AudioService audioService;
    /**
     * Set by cacheServiceConnection; context actions fall back to sending intents to
     * AudioCacheService when it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * The activity's list; after a connection or load it may be the very same instance the service
     * holds, which is what isPlaylistActive and transferPlaylistToService test for.
     */
    private Playlist playlist;
    /**
     * Cached title view; playTrack and onStop null it so the next refreshNowPlaying fetches the
     * view again and rewrites the now-playing title.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    /**
     * Looked up lazily only in the Stopped branch of AudioServiceReceiver; progressTicker and the
     * position broadcast fall back to updating just the time text while it is null.
     */
    private SeekBar seekBar;
    private ImageButton stopButton;
    private ImageButton pauseButton;
    private ImageButton playButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Holds the refresh action only when onCreateOptionsMenu kept it; startProgress and
     * stopProgress expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the menu existed; onCreateOptionsMenu replays it,
     * and it is saved in the bundle so a rotation during a refresh keeps the spinner.
     */
    private boolean progressActive;
    /**
     * Whether the refresh action belongs in the options menu; true when the playlist can be
     * expanded by the manager, and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable for this activity's resource arrays; it decides whether the
     * manager loads and saves the playlist or it is built inline from resources.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * Last text given to setTrackTitle; saved in the bundle and compared with no_track to decide
     * when a stopped state blanks the title.
     */
    private String statusText;

    private CacheSession cacheHolder;

    // ===== Get Track Info progress dialog =================================
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, read from its ScrollView in onSaveInstanceState and
     * reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are written by showTrackInfo and read by onPrepareDialog for dialog 2;
     * an empty or null value hides that section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line stream status text built by showTrackInfo, or empty when no stream info was
     * obtained.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the busy dialog is up; saved as GettingTrackInfo, and
     * its presence on restore makes onCreate force a playlist reload.
     */
    AudioItem pendingItem;
    /**
     * True while dialog 2 is meant to be visible; the dialog's OK and cancel handlers clear it,
     * and it is saved in the bundle.
     */
    boolean showingTrackInfo;
    /**
     * Background task fetching track info; cancelled when the busy dialog is cancelled and in
     * onDestroy, and cleared by showTrackInfo when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * Url compared by isNewHtml; volatile because the field may be touched off the main thread.
     */
    volatile String lastBadHtml;

    // ===========================================================
    // Listeners
    // ===========================================================


    private ServiceConnection audioServiceConnection =
        new ServiceConnection() {

            // Runs when the audio service bind completes, so this is where the activity reconciles
            // its playlist with the service's and performs any pending auto-play.
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is expected to be a ServiceBinder whose serviceRef points back at the
                // service.
                ServiceBinder b = (ServiceBinder) binder;
                audioService = (AudioService) b.serviceRef.get();
                serviceBound = true;
                // Returns early unless the service is already playing this playlist, so at this
                // point it only updates the bar when the service held the same list before
                // binding.
                refreshNowPlaying();
                if (audioService != null && isPlaylistActive() &&
                        audioService.getState() == AudioService.PlaybackState.Paused) {
                    // A service paused on this list makes the elapsed time blink right away, as
                    // the Paused broadcast would.
                    if (blinkController != null) blinkController.start();
                }
                // transfer possibly updated playlist from activity to service
                if (playlist != null && audioService != null) {
                    // Service-side list before any transfer; null or empty means the service has
                    // nothing to play yet.
                    Playlist wasPlaylist = audioService.getPlaylist();
                    if (wasPlaylist == null || wasPlaylist.size() == 0) {
                        // An empty service simply adopts the activity's list.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    } else if (playlist.isSameAs(wasPlaylist)) {
                        // When both describe the same list, the service's instance wins so the
                        // current index and state the service already tracks are kept, and the
                        // adapter is pointed at that same instance.
                        playlist = wasPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(wasPlaylist);
                    }
                    // An explicit track from the launching intent takes priority over the default
                    // auto-play of track 0. Both flags are cleared so that refreshList cannot
                    // start playback a second time.
                    // As in refreshList, auto-play starts only when the service is stopped, or
                    // paused on another list.
                    boolean canAutoPlay = audioService.isStopped()
                            || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    // Example: an intent with AutoPlayTrack 4 and a stopped service plays track 4;
                    // a service playing or paused on this list leaves playback alone, but the
                    // flags are still cleared.
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                        // Returning here skips the track 0 branch, so an explicit track is never
                        // followed by a second play of track 0.
                        return;
                    }
                    else if (autoPlayPending) {
                        // Select item and start playing the first track
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; audioService keeps its reference until onDestroy.
                serviceBound = false;
            }
        };

    // ===========================================================
    // Listeners
    // ===========================================================

    private ServiceConnection cacheServiceConnection =
        new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Same binder contract as the audio connection, but this result is not
                // null-checked before the calls below.
                ServiceBinder b = (ServiceBinder) binder;
                audioCacheService = (AudioCacheService) b.serviceRef.get();
                cacheBound = true;
                // The cache file name is set before the merge, so the activity-specific cache file
                // is merged into the shared one.
                audioCacheService.setCacheFile("audio_cache.dat");
                audioCacheService.mergeCache("Shoutcastradio_1615203304_71a812e350_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // cacheHolder is dropped with the connection because its state belongs to the
                // service instance that went away.
                cacheHolder = null; // invalidate its state
            }
        };

    /**
     * The runnable alternates the elapsed time between visible and invisible; startBlinking runs
     * it while paused, and stopBlinking halts it and forces the view visible again.
     */
    private BlinkController blinkController =
        new BlinkController(new Runnable() { // Toggles the elapsed time display
                @Override
                public void run() {
                    // Does nothing until setTimeText has looked up the time view.
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                        progressBlinkVisible = !progressBlinkVisible;
                    }
                }
            }
        );

    /** Updates the seek bar and elapsed time once a second while playing */
    private Runnable progressTicker =
        new Runnable() {
            // Self-rescheduling tick: each run refreshes the display and posts itself one second
            // later, but only while the service reports playing, so pausing or stopping ends the
            // chain.
            @Override
            public void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        // A position of -1 means the service has no position yet; the bar then
                        // shows 0:00.
                        int position = audioService.getPosition();
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setTimeText(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setTimeText("0:00");
                        }
                        if (audioService.isPlaying()) {
                            // Posted on the seek bar view; refreshNowPlaying removes pending ticks
                            // from the time view before starting a new chain.
                            seekBar.postDelayed(progressTicker, 1000);
                        }
                    } else {
                        // Without a seek bar only the time text is updated, and the next tick is
                        // posted on the time view instead.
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

    // ===========================================================
    // Methods
    // ===========================================================

    private boolean isPlaylistActive() {
        // True only when the service's current playlist matches this activity's list; most display
        // updates and the receivers are gated on it so another screen's playback does not change
        // this one.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Builds the share line for an item: title, then artist, album and year in parentheses joined
     * by commas, then the url for remote items, all wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String itemTrack = "";
        if (item != null) {
            String title = item.title;
            // Example: title "Jazz", artist empty, album "Live", year "2001" gives "Jazz (Live,
            // 2001)"; with no artist, album or year no parentheses are added.
            if (title != null && title.length() > 0) {
                itemTrack = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    itemTrack = itemTrack + " (";
                    if (haveArtist) {
                        itemTrack = itemTrack + artist;
                        if (haveAlbum) {
                            itemTrack = itemTrack + ", " + album;
                        }
                        if (haveYear) {
                            itemTrack = itemTrack + ", " + year;
                        }
                    } else if (haveAlbum) {
                        itemTrack = itemTrack + album;
                        if (haveYear) {
                            itemTrack = itemTrack + ", " + year;
                        }
                    } else if (haveYear) {
                        itemTrack = itemTrack + year;
                    }
                    itemTrack = itemTrack + ")";
                }
                // Remote items also carry their url so the shared text points at the stream, e.g.
                // "Jazz (Live) " followed by the url.
                if (item.isRemote()) {
                    if (itemTrack.length() > 0) {
                        itemTrack += " ";
                    }
                    itemTrack += item.url;
                }
            } else {
                // Without a title the url alone is used; with neither, the text passed to
                // listening_to is empty.
                String url = item.url;
                if (url != null && url.length() > 0) {
                    itemTrack = item.url;
                }
            }
        }
        // The result always goes through listening_to, so even a null item yields that string
        // formatted with an empty argument.
        itemTrack = getString(R.string.listening_to, itemTrack);
        return itemTrack;
    }

    /**
     * Records the pending request first, because the dialog and the system permission callback run
     * later and read these fields back. soundType is 1, 2 or 3 (ringtone, notification, alarm) and
     * doubles as the permission request code. Every path that does not end in a system request
     * resets both fields to -1.
     */
    private void ensureStoragePermission(final int soundType, final int pos) {
        pendingPermissionType = soundType;
        pendingPermissionRequest = pos;
        // Assume thisActivity is the current activity
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only a missing grant leads to a dialog or system request; the granted branch below acts
        // at once.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The platform asks for a rationale after an earlier refusal; the dialog's OK button
            // then makes the real request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                showPermissionDialog(
                    msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // The request code comes from the field, so
                                    // onRequestPermissionsResult receives the same 1, 2 or 3
                                    // chosen at the start.
                                    ActivityCompat.requestPermissions(Shoutcastradio_1615203304_71a812e350.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingPermissionType);
                                    break;
                                }

                                // Cancel and any other button abandon the flow, so the pending
                                // fields are reset just as when the user backs out.
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    pendingPermissionType = -1;
                                    pendingPermissionRequest = -1;
                                    break;
                                }

                                default: {
                                    pendingPermissionType = -1;
                                    pendingPermissionRequest = -1;
                                    break;
                                }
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
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundType);
            }
        } else {
            // Permission has already been granted
            switch (soundType) {
                // The three sound types map directly onto RingtoneManager constants; any other
                // value does nothing here but still clears the pending fields.
                case 1: {
                    setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(pos, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON if it is newer than maxAgeMs;
     * PlaylistManagerReceiver handles the loaded and not-loaded outcomes, the latter by expanding
     * from resources.
     */
    private void requestPlaylistLoad(long maxAgeMs) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1615203304_71a812e350_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203304_71a812e350_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(loadIntent);
    }

    /**
     * Result callback of the info tasks and error paths; it clears infoTask and pendingItem
     * immediately, so a state save after this no longer marks a fetch as in progress.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        // All dialog work is posted to the activity's handler so it runs on the thread that
        // created the activity, whatever thread delivered the result.
        if (handler != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The busy dialog is discarded, not just dismissed, so the next
                        // showDialog(3) builds a new one.
                        removeDialog(3); // no busy dialog
                        String title;
                        String shoutcast;
                        // Identity comparison with StreamInfo.empty(), the value the callers pass
                        // when nothing was fetched; either case shows just the item title with no
                        // status section.
                        if (info == null || info == StreamInfo.empty()) {
                            title = item.title;
                            shoutcast = "";
                        }
                        else {
                            String newline = System.getProperty("line.separator");
                            // Example: item title "Jazz" with stream name "Jazz 24" becomes
                            // "Jazz", two line breaks, then "Jazz 24"; an empty name leaves the
                            // item title alone.
                            if (info.getName().length() > 0) {
                                title = item.title + newline + newline + info.getName();
                            }
                            else {
                                title = item.title;
                            }
                            // Five lines: online or offline status, current and unique listeners,
                            // peak, maximum and bitrate, each from a formatted resource string.
                            shoutcast =
                                getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newline +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
                                newline +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                newline +
                                getString(R.string.metadata_max_listeners, info.maxListeners) +
                                newline +
                                getString(R.string.metadata_bitrate, info.bitrate);
                        }
                        trackInfoTitle = title;
                        trackInfoShoutcast = shoutcast;
                        // Artist, album and year are blanked, so those sections of dialog 2 stay
                        // hidden for every item shown through here.
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;
                        // A fresh result always opens at the top; only a restored dialog uses a
                        // saved offset.
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        // Managed dialog 2; onPrepareDialog copies the fields above into its views
                        // before it appears.
                        showDialog(2);
                        isNewHtml(item.url);
                    }
                });
        }
    }

    /**
     * Writes the mode onto both the activity's list and the service's current list, so it takes
     * effect whichever one is driving playback, then persists it under PLAYLIST_MODE for
     * getShuffleMode.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) playlist.shuffleMode = mode;
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) audioPlaylist.shuffleMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode called right after sees the new
                // value.
                editor.commit();
            }
        }
        // Menu selections pass null and stay silent; the indicator buttons pass a message to
        // confirm the change.
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /**
     * The service is updated through setRepeatMode rather than by writing its playlist's field;
     * the activity's copy gets the field directly and the value is persisted under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) playlist.repeatMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) showToast(toastText);
    }

    /**
     * Both buttons share one click listener, so callers switch on which; closing the dialog by
     * back or outside touch goes to the cancel listener instead.
     */
    private void showPermissionDialog(
        String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener
    ) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * The share and refresh items are removed rather than hidden when not allowed, so later
     * findItem calls return null for them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (!shareMenuAllowed) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        // The refresh item is kept only when the playlist can be expanded; a progress request made
        // before the menu existed is replayed now that the item can show it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) startProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Delegates to the base activity's three-argument variant with the inflater already used
        // here.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Shows pause only when the service is playing this activity's list; in any other case play is
     * shown, so another list's playback leaves this screen offering play.
     */
    private void updatePlayControls(boolean isPlaying) {
        if (isPlaying && isPlaylistActive() ) {
            if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
            if (playButton != null) playButton.setVisibility(View.GONE);
            if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
            if (pauseButton != null) pauseButton.setVisibility(View.VISIBLE);
        } else {
            if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
            if (playButton != null) playButton.setVisibility(View.VISIBLE);
            if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
            if (pauseButton != null) pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True for any non-null url unequal to lastBadHtml; with lastBadHtml null every non-null url
     * counts as new.
     */
    private boolean isNewHtml(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * Used when the app may not change system settings; the pending fields are stored first
     * because the settings screen returns through onActivityResult with request code 50, which
     * resumes with ensureStoragePermission.
     */
    private void requestWriteSettings(final int soundType, final int pos) {
        pendingPermissionType = soundType;
        pendingPermissionRequest = pos;
        String msg = getString(R.string.write_settings_permission_request);
        showPermissionDialog(
            msg,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // Targets this app's own package entry on the system write-settings
                            // screen.
                            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                            startActivityForResult(intent, 50);
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE: {
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                        }
                        default: {
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                        }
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

    /**
     * Empty or null text shows nothing; the single Toast is created on first use and then reused.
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
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for ringtones a device with a phone; the first failure shows its own long toast
     * and stops.
     */
    private void setAsSound(int position, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream has no file to use as a sound, so it is refused with the
                    // sound's name in the message.
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The work itself happens in SetRingtoneService, given the item, the playlist
                    // folder and the RingtoneManager type; its result broadcasts go to
                    // SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a RingtoneManager type to its display name; any type other than alarm, ringtone or
     * notification throws IllegalArgumentException.
     */
    private String soundTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Left empty, so nothing happens when the user leaves via home.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * A primary color of -1 leaves the controls background unchanged; the accent is always passed
     * on to applyAccent, where -1 has its own meaning.
     */
    @Override
    protected void onToolbarSwatchReady(int primary, int accent) {
        if (primary != -1) {
            toolbarColor = primary;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyAccent(accent);
    }

    /**
     * An accent of -1 derives one from the toolbar theme: the contrast color of the theme
     * background; if the theme attribute does not resolve, accentColor keeps its previous value.
     */
    private void applyAccent(int accent) {
        if (accent == -1) {
            int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (resId != 0) {
                int id = ThemeUtils.getThemeBackgroundColor(this, resId);
                int hc = ThemeUtils.getContrastColor(id);
                accent = hc;
                accentColor = hc;
            }
        } else {
            accentColor = accent;
        }
        // Derive the themed accent (accentColor mixed with the toolbar theme).
        themeAccent = accentColor;
        int resId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (resId != 0) {
            int activeTheme = ThemeUtils.getThemeBackgroundColor(this, resId);
            themeAccent = ThemeUtils.blendColors(activeTheme, accentColor);
        }

        // Tint bottom-bar icons and time/track text.
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) playIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) pauseIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) trackTitle.setTextColor(accentColor);
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) time.setTextColor(accentColor);
        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null) stopIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Public no-argument constructor as the platform needs to create the activity.
     */
    public Shoutcastradio_1615203304_71a812e350() {
    }

    @Override
    protected String getActivityTypeForAnalytics() {return "Radio";}

    @Override
    protected String getActivityTitleForAnalytics() {return this.getString(R.string.Shoutcastradio_1615203304_71a812e350_activity_title);}

    @Override
    protected boolean isToolbarEnabled() {return true;}

    @Override
    protected boolean isDetailActivity() {return false;}

    @Override
    protected boolean getHandleCustomWindowColor() {return false;}

    @Override
    public String[] getParentClassNamesArray() {return this.getResources().getStringArray(R.array.activity_000_classes);}

    /**
     * Delegates to the shared ParentResolver with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {return parentChecker.isParentReachable(this, "material");}

    /**
     * Inflates audio_main, which must provide the stub, buttons, recycler and ad layout ids looked
     * up in onCreate.
     */
    @Override
    protected void setContentView() {setContentView(R.layout.audio_main);}

    /**
     * Order matters: views and buttons are set up first, saved state is restored before the
     * playlist decision reads it, and the playlist is either requested from the manager or built
     * inline; applyAccent runs last once the control views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203304_71a812e350_activity_title);

        // The controls come from a stub; setInflatedId(View.NO_ID) makes the inflated root keep
        // the id from its own layout.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) musicControlsStub.setVisibility(View.GONE);
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);


        // recyclerView is dereferenced without a check, so audio_main must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The contents of the list will not affect the layout of the
        // RecyclerView so set this flag to improve performance
        recyclerView.setHasFixedSize(true);
        // Use the default linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Filled only the first time; an instance that already has an index keeps it.
        if (accentColorIndex == -1) accentColorIndex = StationNames.getTitleResId(this);

        boolean showingInfo = false;
        boolean haveSavedState = (savedInstanceState != null);
        if (haveSavedState) {
            // Restore saved values
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingItem means a track info fetch was running, which is treated like an
            // open info dialog and forces a playlist reload below.
            if (pendingItem != null) {
                showingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text is put straight back into the title bar.
            if (statusText != null) setTrackTitle(statusText);
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If we came here from a notification, skip the auto-start
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The notification path sets fromNotification, which suppresses the default track 0
            // auto-play but not an explicit AutoPlayTrack.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: a first launch from the launcher gives true; a rotation (saved state present)
        // or a notification tap gives false.
        autoPlayPending = !haveSavedState && !fromNotification;

        // If the manager is already loading, no new request is made; its broadcast will deliver
        // the list.
        if (!Shoutcastradio_1615203304_71a812e350_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203304_71a812e350_track_types, R.array.Shoutcastradio_1615203304_71a812e350_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long timeSinceLastSave;
                // A max age of 0 forces a fresh reload when the info dialog was open or being
                // fetched; otherwise a file saved within the last 24 hours (86400000 ms) is
                // accepted.
                if (showingTrackInfo || showingInfo) {
                    timeSinceLastSave = 0; // force reload
                } else {
                    timeSinceLastSave = 86400000L; // 24 hours
                }
                requestPlaylistLoad(timeSinceLastSave);
            } else {
                // Build the playlist from resources
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // Inline path: the playlist is built synchronously from the resource arrays with
                // the saved shuffle mode and repeat off, then shown at once.
                builder.path = "Shoutcastradio_1615203304_71a812e350/radio_playlist_40";
                Playlist.PlaylistExpander expander = builder.withResources(this, R.array.Shoutcastradio_1615203304_71a812e350_track_files, R.array.Shoutcastradio_1615203304_71a812e350_track_titles, R.array.Shoutcastradio_1615203304_71a812e350_track_descriptions, R.array.Shoutcastradio_1615203304_71a812e350_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = getClass().getName();
                // refreshList may also start auto-play here if the service connection has already
                // arrived.
                playlist = expander.build();
                refreshList();
            }
        } else {
            // While loading, a fresh start recomputes the expandable flags; a restored one keeps
            // the values from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1615203304_71a812e350_track_types,
                        R.array.Shoutcastradio_1615203304_71a812e350_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the refresh spinner, or records it for when
            // the menu appears.
            if (Shoutcastradio_1615203304_71a812e350_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Allow hardware volume keys to control this application
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Loads the content ad into the layout container; onDelayedAdLoad repeats this later.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The window manager is fetched by its service name string and the rotation stored for
        // later use.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }

        // -1 makes applyAccent derive the accent from the toolbar theme until onToolbarSwatchReady
        // supplies one.
        applyAccent(-1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes every key onCreate reads back; the scroll offset is stored only while the info dialog
     * is showing, so onCreate otherwise gets its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is read from the live dialog view, and also kept in the field for the next
        // prepare.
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
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the framework is retaining state for a configuration change; onPause resets
        // it.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Fills dialog 2 from the track info fields and, for dialog 3, starts the background fetch
     * whose result ends in showTrackInfo, which replaces the busy dialog with dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Nothing is filled if the dialog is no longer wanted or its view has not been
                // inflated by ensureTrackInfoDialog.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String title;
                    // An empty title falls back to track_has_no_title so the dialog never shows a
                    // blank heading.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    }
                    else {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleText.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section follows the same rule: a non-empty value shows heading, divider and
                // text; otherwise all three are GONE so no empty section remains.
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
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Scroll to the saved offset once layout is complete.
                        final ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog has laid out; scrolling
                        // before layout would have no content height to move within.
                        if (trackInfoScrollView != null) {
                            trackInfoScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    trackInfoScrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
                break;
            }

            case 3: { // "Getting Track Info..."
                // Copied to a final local because the callbacks below run later and must show info
                // for this item even if pendingItem changes.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Streams are queried with ShoutcastInfoTask on their url; a url equal to
                    // lastBadHtml skips the network and shows the item with no stream info.
                    if (item.type.isStream()) {
                        if (isNewHtml(item.url)) {
                            pendingItem = item;
                            ShoutcastInfoTask task = new ShoutcastInfoTask(
                                new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        StreamInfo info;
                                        // A null message is treated as no info, so the dialog
                                        // still opens with just the title.
                                        if (msg != null) {
                                            info = (StreamInfo) msg.obj;
                                        } else {
                                            info = StreamInfo.empty();
                                        }
                                        showTrackInfo(item, info);
                                        return false;
                                    }
                                }
                            );
                            infoTask = task;
                            task.execute(new String[] {item.url});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    }
                    else {
                        pendingItem = item;
                        Handler.Callback callback = new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                StreamInfo info;
                                if (msg != null) {
                                    info = (StreamInfo) msg.obj;
                                }
                                else {
                                    info = StreamInfo.empty();
                                }
                                showTrackInfo(item, info);
                                return false;
                            }
                        };
                        // Asset items are opened from the APK's assets, under the playlist folder
                        // when one is set: folder "radio" and file "a.mp3" give "radio/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            infoTask = task;
                            String path = null;
                            try {
                                String file = item.url;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder == null || "".equals(folder)) {
                                    path = file;
                                } else {
                                    path = folder + "/" + file;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[] {afd});
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3); // no busy dialog
                                                showTrackInfo(item, StreamInfo.empty());
                                            }
                                        });
                                }
                            }
                        }
                        else {
                            // Any other item is treated as remote and its url passed to
                            // RemoteInfoTask.
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            infoTask = task;
                            task.execute(new String[] {item.url});
                        }
                    }
                } else {
                    // With no item the busy dialog has nothing to wait for, so its removal is
                    // posted to the handler rather than done inside this prepare callback.
                    if (handler != null) {
                        handler.post(
                        new Runnable() {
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
    }

    /**
     * Inflates a new view each time the dialog is created and stores it in trackInfoView, which
     * onPrepareDialog fills and onSaveInstanceState reads the scroll offset from.
     */
    private Dialog ensureTrackInfoDialog() {
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        return new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Both OK and cancel clear showingTrackInfo, so a later state save does not
                    // reopen the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                })
                .create();
    }

    /**
     * Indeterminate progress dialog shown during the info fetch; cancelling it stops the task and
     * discards the dialog, so showTrackInfo will not follow for that request.
     */
    private Dialog ensureBusyDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.getting_track_info));
        dialog.setIndeterminate(true);
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // If no task is running, cancelling only dismisses the dialog.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                }
        );
        return dialog;
    }

    /**
     * Builds managed dialogs by id: 2 is the track info dialog and 3 the busy dialog; other ids go
     * to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                dialog = ensureTrackInfoDialog();
                break;
            }
            case 3: {
                dialog = ensureBusyDialog();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays: a template playlist with
     * path, modes and owner is handed over through the manager's static slot, the intent carries
     * the array ids, and saving afterward is requested.
     */
    private void expandPlaylist() {

        // The application context is used for the intent, so it does not reference this activity
        // instance.
        Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615203304_71a812e350_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1615203304_71a812e350/radio_playlist_40";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = getClass().getName();
        Shoutcastradio_1615203304_71a812e350_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203304_71a812e350_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203304_71a812e350_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615203304_71a812e350_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203304_71a812e350_track_types);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203304_71a812e350_playlist.json");
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast calls
        // stopProgress.
        startProgress();
    }

    /**
     * Creates the adapter on first call and otherwise swaps in the current playlist, restores the
     * saved scroll position, then tries any pending auto-play once a service is bound.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1615203304_71a812e350
            );
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreScroll();
        if (playlist != null && audioService != null) {
            // Auto-play needs the service stopped, or paused on another list; example: paused on
            // this same list, nothing plays and the flag is still cleared, so the user's pause is
            // not overridden.
            if (autoPlayTrack >= 0) {
                Playlist audioPlaylist = audioService.getPlaylist();
                boolean same = playlist.isSameAs(audioPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else {
                if (autoPlayPending) {
                    Playlist audioPlaylist = audioService.getPlaylist();
                    boolean same = playlist.isSameAs(audioPlaylist);
                    if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

    /**
     * A fixed-name preferences file holding shuffle and repeat modes, unlike getPreferences, which
     * the list position uses and which is private to this activity class.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev315366.app303886." +
                                         "AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        // A saved name that is not a ShuffleMode constant makes valueOf throw
        // IllegalArgumentException.
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Scrolls to the first fully visible row recorded by saveListState, or to row 0 if none was
     * saved.
     */
    private void restoreScroll() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Called in onPause and before a refresh so restoreScroll can bring the list back to the same
     * place after the adapter changes.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is completely visible, as with an empty list or one taller than the
            // screen; row 0 is saved instead.
            if (index == -1) {
                // No completely visible item; fall back to the first one.
                index = 0;
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * Write-settings permission exists from API 23 (M); older versions always allow it.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as having a phone, so only an explicit PHONE_TYPE_NONE
     * blocks ringtone setting.
     */
    private boolean hasPhone() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Request code 50 is the return from the write-settings screen; with the grant now present,
     * the flow continues to the storage permission for the same sound and position, otherwise it
     * is abandoned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                    ensureStoragePermission(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the sound types passed by ensureStoragePermission; the stored
     * position is used before both pending fields are reset, whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Binds both services once per start and registers the three local receivers; each step is
     * guarded so a repeated onStart without onStop does not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);

        // Bind to the service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent =
                    new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            // The bind intent carries the START action and player type 3 as an extra.
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same step, so cacheBound and serviceBound are
            // normally set together.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Audio broadcasts cover state, now-playing text, position, track changes and errors;
        // AudioServiceReceiver handles them.
        if (audioReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Updates the bar immediately if the service is already connected; otherwise
        // onServiceConnected does it.
        refreshNowPlaying();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Position is saved on every pause, so restoreScroll after a restart or refresh returns to
        // it.
        saveListState();
        configChanging = false;
    }

    /**
     * On return from the background an expandable playlist is reconciled with the manager: an
     * EXPANDED status expands again, a SAVED status reloads a file up to 24 hours old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // Refresh the ads.
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203304_71a812e350_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Unwinds onStart: the playlist is saved unless the manager is already saving, the sync task
     * is cancelled, both services unbound, all receivers unregistered and cached views dropped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Make sure the manager has made the playlist persistent
            if (!Shoutcastradio_1615203304_71a812e350_PlaylistManager.isSaving(this)) {
                savePlaylistToDisk();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            // bindRequested is reset together with serviceBound so the next onStart binds again.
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
        // Cached views are dropped so the next refresh looks them up again.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    public void onDestroy() {
        // A still-running info task is cancelled so it does not deliver a result after the
        // activity is gone.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The playlist is handed to the manager through its static setter before the SAVE intent,
     * which carries only the file name.
     */
    private void savePlaylistToDisk() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1615203304_71a812e350_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203304_71a812e350_playlist.json");
        Shoutcastradio_1615203304_71a812e350_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Play always hands the activity's list to the service and starts the current index; previous
     * and next go to the service only while it is playing this list, otherwise they just move the
     * local selection.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Setting the playlist before the PLAY intent makes the service play this list
                    // even if it held another.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int position = 0;
                    if (playlist != null) {
                        // Starts from the current index, or from 0 when there is no playlist.
                        position = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    analyticsEvent();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(
                        new Intent(audioService.getStopAction(), null, this,
                                   audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        // Only the list's selection moves here, and the adapter redraws to show
                        // it; nothing is played.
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
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getSkipAction(), null, this,
                        audioService.getClass()));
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
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the saved or current
                // mode, with a toast for the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; no playlist counts as
                // OFF.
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
     * Builds the event name from the activity type: "Radio" becomes "radio_event".
     */
    private static String analyticsEvent() {
        return ("Radio").toLowerCase() + "_event";
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeat items apply only when a playlist exists; share builds text from the service's
     * now-playing data if it is active, else from the selected item, else from the station name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.share) {
            String itemTrack = "";
            // Example: an active service showing "Song X" on a remote item gives the listening_to
            // text for "Song X", a space, then the stream url; a title equal to no_track is not
            // used.
            if (audioService != null && audioService.isActive()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    itemTrack = getString(R.string.listening_to, title);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null) {
                    if (audioItem.isRemote()) {
                        if (itemTrack.length() > 0) {
                            itemTrack += " ";
                        }
                        itemTrack += audioItem.url;
                    }
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                itemTrack = describeItem(playlist.getCurrentItem());
            }
            // Nothing collected yet: the station name for accentColorIndex is used, so the shared
            // text is never empty.
            if (itemTrack.length() == 0) {
                itemTrack = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, itemTrack);
            startActivity(sendIntent);
            handled = true;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                // Stop the music service
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (id == R.id.refresh) {
            saveListState();
            expandPlaylist();
            analyticsEvent();
            getActivityTitleForAnalytics();
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Negative positions are ignored; otherwise the tapped row starts playing.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);
        analyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Receives the outcome broadcasts of SetRingtoneService, registered in onStart and removed in
     * onStop.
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

    /**
     * If the refresh item is not available yet, progressActive stays true so onCreateOptionsMenu
     * starts the spinner later; once shown, the pending flag is cleared.
     */
    private void startProgress() {
        progressActive = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        }
    }

    /**
     * Collapses the spinner if present and clears any pending request, so a later menu creation
     * does not show it again.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Stopping also makes the time visible again, since the blink may have left it hidden; nothing
     * happens before the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each entry's item id is the row position and its group id selects the action in
     * onContextItemSelected; group 6 (track info) is added only when the item exists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int i) {
        if (playlist != null) {
            if (playlist.isValidIndex(i)) {
                AudioItem item = playlist.getItem(i);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, i, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // Ringtone is offered only on devices with a phone, matching the check in
                // setAsSound.
                if (ringtoneAllowed && hasPhone()) {
                    menu.add(1, i, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, i, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, i, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, i, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The item id carries the playlist position; -1 goes to the base class. Groups 1 to 4 and 6
     * come from onCreateContextMenu, the others are handled here as well.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            boolean logEvent = false;
            switch (item.getGroupId()) {
                case 1: {
                    if (ringtoneAllowed) {
                        // Two-step chain: the app must be allowed to write system settings first,
                        // then storage permission is checked before the sound is set.
                        if (canWriteSettings()) ensureStoragePermission(1, itemId);
                        else requestWriteSettings(1, itemId);
                    }
                    break;
                }

                case 2: {
                    if (notificationAllowed) {
                        if (canWriteSettings()) ensureStoragePermission(2, itemId);
                        else requestWriteSettings(2, itemId);
                    }
                    break;
                }

                case 3: {
                    if (alarmAllowed) {
                        if (canWriteSettings()) ensureStoragePermission(3, itemId);
                        else requestWriteSettings(3, itemId);
                    }
                    break;
                }

                case 4: {
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        String msg = "";
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                msg = describeItem(audioItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                }

                // Stores the item and shows the busy dialog; onPrepareDialog then starts the info
                // fetch for it.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }

                // Both groups play the chosen row and log an analytics event.
                case 14:
                case 15: {
                    playTrack(itemId);
                    logEvent = true;
                    break;
                }

                // Pause and stop (16 and 17) act only when the row is the current track of the
                // list the service is playing; any other row is ignored.
                case 16: {
                    if (audioService != null && playlist != null) {
                        Playlist audioPlaylist = audioService.getPlaylist();
                        boolean same = playlist.isSameAs(audioPlaylist);
                        if (same && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }

                case 17: {
                    if (audioService != null && playlist != null) {
                        Playlist audioPlaylist = audioService.getPlaylist();
                        boolean same = playlist.isSameAs(audioPlaylist);
                        if (same && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }

                // Resets the cached download size to 0; if the row is the one playing, playback is
                // stopped first. Without a bound cache service a non-current row changes nothing
                // and the list is not redrawn.
                case 18: {
                    if (audioService != null && playlist != null) {
                        Playlist audioPlaylist = audioService.getPlaylist();
                        boolean same = playlist.isSameAs(audioPlaylist);
                        boolean changed = false;
                        if (same && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // Downloads only files, never streams; a bound cache service is called directly,
                // otherwise a DOWNLOAD intent starts the service without auto-play.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadIfMissing(audioItem.url);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.url);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                // Cancelling needs the bound cache service; without it this entry does nothing.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.url);
                        }
                    }
                    break;
                }

                // Downloads the file and then plays it: a PendingIntent carrying the PLAY intent
                // for this row, the playlist id, the manager prefix, the title and a nested
                // PendingIntent to reload the playlist is given to the cache service to fire when
                // done.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                            // RequestCodes.next gives each PendingIntent its own request code, so
                            // two downloads do not resolve to the same PendingIntent and overwrite
                            // each other's extras.
                            int autoPlayCode = RequestCodes.next();
                            String url = audioItem.url;
                            Playlist cachePlaylist = playlist;
                            String title = audioItem.title;
                            Intent autoPlay =
                                new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            autoPlay.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                            autoPlay.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (cachePlaylist != null)
                                autoPlay.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                    cachePlaylist.playlistId);
                            autoPlay.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615203304_71a812e350_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoPlay.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1615203304_71a812e350_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203304_71a812e350_playlist.json");
                            autoPlay.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent smartPlayer = PendingIntent.getService(this, autoPlayCode, autoPlay, 0);
                            // A null PendingIntent means playback could not be arranged, and the
                            // user is told the audio service could not start.
                            if (smartPlayer != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(url, false, true, smartPlayer);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", url);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", smartPlayer);
                                    startService(downloadIntent);
                                }
                                logEvent = true;
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }

                // Deletes the cached copy, directly through the bound service or with a DELETE
                // intent when unbound.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteDownload(audioItem.url);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.url);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }

                // Unknown groups go to the base class, which returns its own answer; every handled
                // group returns true.
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            if (logEvent) {
                analyticsEvent();
                getActivityTitleForAnalytics();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up the time view on first use and keeps it for later calls and for blinking.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Selects the row on the activity's list, then needs both an adapter item and a service; the
     * service gets the list and a PLAY intent, is started so playback outlives the bind, and is
     * bound if not yet.
     */
    private void playTrack(int id) {
        if (playlist != null) {
            playlist.setCurrentIndex(id);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem playItem = null;
        if (adapter != null) {
            // The item is taken from the adapter, so a position beyond its contents yields no item
            // and nothing plays.
            playItem = adapter.getItem(id);
        }
        if (playItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", id);
            // Binding alone does not start the service
            startService(playIntent);
            trackTitleView = null; // To refresh the title
            // Binding here too makes onServiceConnected run the usual refresh; when already bound
            // the bar is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Remembers the text in statusText so it survives recreation and can be compared by the state
     * handlers.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Returns early unless the service is bound and playing this list; otherwise it updates title,
     * time and the tick chain, then the play and pause buttons.
     */
    private void refreshNowPlaying() {
        if (audioService == null || !isPlaylistActive()) {
            return;
        }
        if (audioService.isActive()) {
            // The title is rewritten only when the view is not cached; playTrack and onStop clear
            // the cache to force it.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            if (position != -1) {
                setTimeText(TimeFormatter.format(position));
            } else {
                setTimeText("0:00");
            }
            // While playing, start the update chain; it renews itself.
            if (audioService.isPlaying()) {
                if (currentTimeView != null) {
                    // Removing pending ticks first keeps a single one-second chain even when this
                    // runs repeatedly while playing.
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000);
                }
            }
        }
        else {
            setTimeText("0:00");
        }
        updatePlayControls(audioService.isPlaying());
    }

    /** Hands the given playlist to the service, keeping the service's current track selected. */
    private void transferPlaylistToService(Playlist newPlaylist) {
        // A null service or playlist changes nothing.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.ensureInitialized();
                // Index matching runs only when the service holds a different instance; if it
                // already holds the activity's list, only the state is copied.
                if (!audioPlaylist.isSameInstance((Object) playlist)) {
                    // A different list is left in place: the method returns before setPlaylist, so
                    // the service keeps playing its own list.
                    if (!audioPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's index is trusted only if its item is the one the service
                    // reports as current; otherwise the current item is looked up in the new list
                    // by item, then by url. Example: current item at index 7 of the new list moves
                    // the selection to 7.
                    int index = audioPlaylist.getCurrentIndex();
                    if (
                        index == -1 ||
                        !AudioItem.areSame(
                            audioPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.url);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that was not found (-1) or is out of range leaves the new list's
                    // selection unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the new list reflects whether the service was
                // playing, paused or stopped.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Turns audio service broadcasts into bar updates; everything is ignored unless the service is
     * playing this list, so another screen's playback leaves this one unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateToken = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant; a null or unknown token
                // makes valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateToken);
                switch (state) {
                    // Preparing already shows pause and resets the time, so the bar reacts before
                    // sound starts.
                    case Preparing: {
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        updatePlayControls(true);
                        stopBlinking();
                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    }

                    case Playing: {
                        refreshNowPlaying();
                        updatePlayControls(true);
                        stopBlinking();
                        break;
                    }

                    case Stopped: {
                        // The seek bar is looked up here if needed so a stop always resets it to
                        // 0.
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayControls(false);
                        stopBlinking();
                        // Stopping blanks the title unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }

                    // Paused shows the play button and blinks the elapsed time until another state
                    // arrives.
                    case Paused: {
                        updatePlayControls(false);
                        startBlinking();
                        break;
                    }

                    default:
                        break;
                }
                // Every state change redraws the list so row indicators follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts update the seek bar when present and always the time text; a
                // missing extra reads as 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows no_track; a non-empty text that arrives while
                // stopped is blanked unless the title already shows no_track.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                }
                setTrackTitle(title);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Error messages replace the title; a null message leaves it unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) setTrackTitle(message);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do
        }
    }

    /**
     * Background pass that reconciles each playlist item's cache record with the files on disk and
     * with what the audio service is doing; the activity field must be set before execute, since
     * it is used without a null check.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Shoutcastradio_1615203304_71a812e350 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean updated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean trackMatches = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, items are compared with
                    // AudioItem.empty() instead of the service's item.
                    AudioItem serviceItem = trackMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // Checking isCancelled on each iteration lets onStop's cancel end the pass
                    // between items.
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem playlistItem = activity.playlist.getItem(index);
                        if (playlistItem != null) {
                            String url = playlistItem.url;
                            boolean trackIsCurrent = playlistItem.isSameTrack(serviceItem);
                            if (activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // Kept items whose file is absent, or any kept item while caching
                                // is disabled, are marked not downloaded.
                                if (cacheItem.keep) {
                                    boolean pruneStatus = cacheEnabled;
                                    if (pruneStatus) {
                                        pruneStatus = false;
                                        if (activity.audioCacheService != null
                                                && cacheItem.path != null && cacheItem.path.length() > 0) {
                                            if (new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists()) {
                                                pruneStatus = true;
                                            }
                                        }
                                    }
                                    if (!pruneStatus) {
                                        activity.audioCacheService.setDownloaded(url, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean pruneStatus = cacheEnabled;
                                    if (pruneStatus) {
                                        pruneStatus = false;
                                        if (activity.audioCacheService != null
                                                && cacheItem.path != null && cacheItem.path.length() > 0) {
                                            if (new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists()) {
                                                pruneStatus = true;
                                            }
                                        }
                                    }
                                    if (pruneStatus) {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, QUEUED downloadable non-stream items are
                                // requested again; PLAYING or STREAMING records on rows other than
                                // the service's current track become STOPPED.
                                if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (playlistItem.isDownloadable() && !playlistItem.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(playlistItem.url);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!trackMatches || !trackIsCurrent) {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing,
                            // PAUSED while paused; a stopped service leaves its record as
                            // reconciled above.
                            if (trackMatches && trackIsCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the disk checks run; no playing, queued
                    // or paused state is touched.
                    int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem playlistItem = activity.playlist.getItem(index);
                        if (playlistItem != null) {
                            String url = playlistItem.url;
                            if (activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.keep) {
                                    boolean pruneStatus = cacheEnabled;
                                    if (pruneStatus) {
                                        pruneStatus = false;
                                        if (activity.audioCacheService != null
                                                && cacheItem.path != null && cacheItem.path.length() > 0) {
                                            if (new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists()) {
                                                pruneStatus = true;
                                            }
                                        }
                                    }
                                    if (!pruneStatus) {
                                        activity.audioCacheService.setDownloaded(url, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean pruneStatus = cacheEnabled;
                                    if (pruneStatus) {
                                        pruneStatus = false;
                                        if (activity.audioCacheService != null
                                                && cacheItem.path != null && cacheItem.path.length() > 0) {
                                            if (new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists()) {
                                                pruneStatus = true;
                                            }
                                        }
                                    }
                                    if (pruneStatus) {
                                        activity.audioCacheService.setDownloaded(url, true);
                                    } else {
                                        activity.audioCacheService
                                        .setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(updated);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            // Results of a cancelled pass are dropped; otherwise the list redraws only if some
            // record changed.
            if (!isCancelled()) {
                if (updated && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Receives the playlist manager's outcomes: loaded and expanded lists replace the activity's
     * playlist, a failed load falls back to expanding from resources, and an expansion error stops
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no list or
                // holds one matching the old list, in which case it gets the new list below.
                boolean sameTrack = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Every loaded list starts with repeat off and the saved shuffle mode, whatever
                // the file held.
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615203304_71a812e350_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // The service is updated first, then the list and bar are redrawn and the list
                    // saved back, so the file matches what is shown.
                    transferPlaylistToService(playlist);
                    // After the adapter refreshes, the list index position is restored
                    refreshList();
                    // Make the playlist persistent
                    savePlaylistToDisk();
                    if (sameTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshNowPlaying();
                    // Loading while the service is paused on this list starts the blink, as the
                    // Paused broadcast would.
                    if (audioService != null && isPlaylistActive() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Get (or replace) the current playlist with one from the resource file.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, without the save step, since the expand request already
                // asked the manager to save.
                boolean sameTrack = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615203304_71a812e350_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    transferPlaylistToService(playlist);
                    // After the adapter refreshes, the list index position is restored
                    refreshList();
                    if (sameTrack) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops after any expansion result, even when no list was delivered.
                stopProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Currently we ignore this one
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusToken = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusToken != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // acts here, clearing the spinner started by expandPlaylist.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusToken);
                    switch (status) {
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
}
