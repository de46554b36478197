/*
 * Runs one radio station screen. It shows the station's streams as a list, drives playback through
 * a bound audio service, and mirrors that service's state in the play, pause and stop controls,
 * the title and the elapsed time. The playlist is built from resource arrays or loaded from a
 * saved JSON file through a playlist manager service, which answers by local broadcast. The reply
 * from the manager and the audio service connection can arrive in either order, and both paths run
 * the same auto-play check. Row context menus open a track-info dialog, share text, set a ringtone
 * (write-settings permission first, then storage permission), or manage cached downloads. Fields
 * such as the playlist, the bound services, the pending permission request and the track-info text
 * are shared across these callbacks, and the dialog text is saved with the instance state.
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
 * The activity is its own click listener for the control buttons and its own row click and row
 * context-menu listener for PlaylistAdapter, so one instance handles every user action on the
 * screen.
 */
public class Shoutcastradio_1615206047_4e0d7ee3af extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this screen shares one checker; isParentReachable asks it about
     * the "material" parent.
     */
    private static MivorioActivity.ParentChecker sParentChecker = new MivorioActivity.ParentChecker();
    private int toolbarColor;
    private String statusText;
    /**
     * Taken from the binder in audioConnection and set to null in onDestroy. Nearly every playback
     * action checks it for null first, because the service may still be binding.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Cleared in the cache connection's disconnect callback and in onStop; onStop unbinds the
     * cache connection only while this is true.
     */
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and cleared in onStop so a background cache scan does not outlive the visible
     * screen.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. It is saved with the instance state and
     * reapplied by a posted scroll when the dialog is prepared again.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the text of the track-info dialog. They are filled by fillTrackInfo or
     * by the track-info listener and saved in onSaveInstanceState, so the dialog can be rebuilt
     * after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while the progress dialog is up. It is saved as
     * "GettingTrackInfo", and a non-null value on restore counts as restoring the track-info
     * dialog.
     */
    AudioItem pendingItem;
    /**
     * Running metadata fetch. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    TrackInfoTask infoTask;
    /**
     * A stream URI compared by isNewHtml: when an item's URI equals it, no metadata fetch is
     * started and empty stream info is shown. It is volatile, so a write from another thread is
     * seen by the main thread.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch that did not come from a notification. It is consumed, whether or
     * not playback starts, once both the playlist and the audio service are available.
     */
    private boolean pendingInitialPlay;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Records that the refresh animation was requested before the refresh menu item existed.
     * onCreateOptionsMenu starts the animation then.
     */
    private boolean progressPendingStart;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for an
     * expandable playlist and is saved with the instance state.
     */
    private boolean refreshActionNeeded;
    /**
     * True while the track-info dialog is meant to be on screen. It is cleared by the dialog's OK
     * button or by cancelling it, and saved so the dialog is restored after recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheObserver cacheObserver;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved. onCreate fills it from StationNames, and the share actions use it
     * to get the station name when there is no track text.
     */
    int themeIndex = -1;
    /**
     * These two fields carry a ringtone request across the permission dialogs and the system
     * settings round trip. Codes 1, 2 and 3 mean ringtone, notification and alarm, and -1 in
     * either field means nothing is pending.
     */
    private int pendingPermissionCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences each time the screen starts.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is created lazily and reused by showToast, which replaces its text before each
     * show.
     */
    private Toast statusToast = null;
    /**
     * Both colors are overwritten by applyThemeColor, which onCreate calls before the controls are
     * shown.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is true from onServiceConnected until the service disconnects or onStop
     * unbinds. bindRequested stops onStart and playTrack from binding twice while a connection is
     * still pending. onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the row context menu: each item is added only when its flag is set, and the
     * ringtone item also needs telephony.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareShownAsAction = true;
    /**
     * Visibility that the blinker applies next; it flips after each tick.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created when the activity is constructed, so posted runnables run on the main thread. Task
     * listeners use it to change dialogs from background callbacks.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Row to auto-play, read from the "AutoPlayTrack" intent extra; -1 means none. It takes
     * precedence over pendingInitialPlay and is consumed once.
     */
    private int pendingAutoPlayTrack = -1;

    /**
     * Connecting the service sets up the UI from it and reconciles the screen's playlist with the
     * one the service holds, then applies the one-time auto-play request.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // serviceRef.get() can yield null, which is why the steps below test audioService
            // before using it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            isLiveRadio();
            updatePlaybackUi();
            // If the service is paused on this screen's playlist, the elapsed time starts blinking
            // at once instead of waiting for the next state broadcast.
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlinking();
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Three cases. If the service holds a non-empty playlist with the same content,
                // the screen adopts the service's object. If the service holds none or an empty
                // one, it gets this screen's playlist. If it holds a different non-empty playlist,
                // it is left alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // After adoption the screen and the service share one Playlist object, so
                    // index and state changes made by either are visible to both.
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isAudioCacheEnabled());
                        isAudioCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else
                {
                    // Without this, the service would have nothing to play when a row is chosen
                    // before any other sync happens.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isAudioCacheEnabled());
                }
                isAudioCacheEnabled();
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Playback may start only if the service is stopped, or is paused on another
                // playlist. For example, a service paused on this playlist gives samePlaylist true
                // and mayStart false, so the user's paused track is not restarted.
                boolean mayStart = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
                // Both one-shot flags are cleared even when mayStart is false, so auto-play is
                // attempted at most once per launch.
                if (pendingAutoPlayTrack >= 0)
                {
                    if (mayStart)
                        playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    pendingInitialPlay = false;
                    return;
                }
                // The same rule as in refreshTrackList: whichever of service binding and playlist
                // loading completes last starts track 0.
                if (pendingInitialPlay)
                {
                    if (mayStart)
                        playTrack(0);
                    pendingInitialPlay = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection to the download cache service; it selects and merges the cache files as soon as
     * it is bound.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // The common cache file is selected first and the per-station cache file is then
            // merged into it, so entries from both are known to the service.
            cacheService.setCacheFile("audio_cache.dat");
            cacheService.mergeCache("Shoutcastradio_1615206047_4e0d7ee3af_cache.dat");
            isAudioCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag and the observer are cleared. cacheService keeps its reference, so
            // later null checks on it still pass.
            cacheServiceBound = false;
            cacheObserver = null;
            isAudioCacheEnabled();
        }
    };

    // Toggles the elapsed time label to make it blink while paused
    private Blinker blinker = new Blinker(new Runnable()
    {
        // One blink step: shows or hides the elapsed-time label. Repeating it is left to Blinker.
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                TextView view;
                int visibility;
                // Both branches target the same view; only the visibility differs.
                if (timeBlinkVisible)
                {
                    view = currentTimeView;
                    visibility = View.VISIBLE;
                } else
                {
                    view = currentTimeView;
                    visibility = View.INVISIBLE;
                }
                view.setVisibility(visibility);
                // The flip comes after the visibility is applied, so consecutive ticks alternate
                // between showing and hiding.
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Polls the service position once a second while it plays and writes it to the seek bar, if
     * present, and to the time label. It reposts itself only while isPlaying() is true, so the
     * chain ends on its own at pause or stop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            // With no bound service there is nothing to poll and the chain stops.
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getPosition();
                    // -1 means the service has no position yet, so the label shows "0:00".
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // The delay is posted on the seek bar here and on the time label in the other
                    // branch, so removeCallbacks on the time label in updatePlaybackUi only
                    // cancels the second kind of post.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                    return;
                }
                // Radio layout without a seek bar: only the time label is updated.
                isLiveRadio();
                int position = audioService.getPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying())
                    currentTimeView.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Builds the "listening to" text for one item from its title, artist, album and year, with the
     * URI appended for remote items. An item with no title falls back to its URI, and a null item
     * gives the format string with empty text.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist;
                if (artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                boolean hasAlbum;
                if (album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                boolean hasYear;
                if (year != null && year.length() > 0)
                    hasYear = true;
                else
                    hasYear = false;
                // The parentheses appear only if at least one of artist, album or year is
                // non-empty. For example, title "Jazz" with album "Live" and nothing else gives
                // "Jazz (Live)".
                if (hasArtist || hasAlbum || hasYear)
                {
                    String fullTitle = title + " (";
                    // ", " goes only between parts that are present. Artist "A" and year "1999"
                    // with no album give "Song (A, 1999)".
                    if (hasArtist)
                    {
                        fullTitle = fullTitle + artist;
                        if (hasAlbum)
                            fullTitle = fullTitle + ", " + album;
                        if (hasYear)
                            fullTitle = fullTitle + ", " + year;
                    } else
                    if (hasAlbum)
                    {
                        fullTitle = fullTitle + album;
                        if (hasYear)
                            fullTitle = fullTitle + ", " + year;
                    } else
                    if (hasYear)
                        fullTitle = fullTitle + year;
                    title = fullTitle + ")";
                }
                // A remote item gets a space and then its URI, as in "Jazz (Live) " followed by
                // the URI; a local item keeps only the title.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else
            {
                // No title: the URI alone is used if it is non-empty, otherwise the text stays
                // empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Last step before setting a ringtone. It stores the request first, so the dialog, the
     * permission result and onActivityResult can finish it later. If storage permission is already
     * granted, it applies the sound at once and clears the request.
     */
    private void requestStoragePermissionAndSet(int permissionCode, int trackIndex)
    {
        // Must be set before any dialog or permission request, because those callbacks read these
        // fields rather than the parameters.
        pendingPermissionCode = permissionCode;
        pendingTrackIndex = trackIndex;
        // Not granted: either explain first with a dialog or request directly. The permission code
        // doubles as the request code, so onRequestPermissionsResult can map it back to a ringtone
        // type.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // The system says a rationale should be shown, so a confirm dialog comes before the
            // real request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        // Anything other than the positive button is treated as a refusal.
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionCode = -1;
                            pendingTrackIndex = -1;
                            return;

                        // Requests with the stored code, which still equals permissionCode unless
                        // another request replaced it meanwhile.
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Shoutcastradio_1615206047_4e0d7ee3af.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, pendingPermissionCode);
                            return;

                        // Any other button value clears the pending request, the same as a
                        // refusal.
                        default:
                            pendingPermissionCode = -1;
                            pendingTrackIndex = -1;
                            return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    // Dismissing the dialog with back or an outside touch also drops the pending
                    // request.
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale needed: ask directly. The flow continues in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, permissionCode);
            return;
        }
        // Permission already held: codes 1 to 3 pick the ringtone, notification or alarm type, and
        // other codes do nothing.
        switch (permissionCode)
        {
        case 1:
            setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2:
            setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3:
            setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            break;

        default:
            break;
        }
        // Cleared on this path because the request is finished with no callback to come.
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON for this station. The
     * answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
        // Age limit in milliseconds. onCreate and onRestart pass 86400000, which is 24 × 60 × 60 ×
        // 1000 (one day); onCreate passes 0 while the track-info dialog is showing or being
        // restored.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called from the stream metadata listener, possibly off the main thread. It clears the fetch
     * bookkeeping at once and then, on the main thread, swaps the progress dialog for the filled
     * track-info dialog.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info)
    {
        infoTask = null;
        pendingItem = null;
        // The posted runnable is what moves the dialog work onto the main thread; the fields above
        // are cleared before it runs.
        if (handler != null)
        {
            // removeDialog discards the cached progress dialog, so the next showDialog(3) builds a
            // new one and runs onPrepareDialog, which starts a new fetch.
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to both the screen's playlist and the service's playlist, which can
     * be separate objects, persists it, and shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        // The service playlist is updated separately below because it may be a different object
        // with the same content.
        if (playlist != null)
            playlist.shuffleMode = mode;
        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;
        // Stored as the enum constant's name, which getShuffleMode turns back into the enum with
        // valueOf. commit writes synchronously.
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern as setShuffleMode for the repeat mode: the service, the playlist and the
     * "REPEAT_MODE" preference are updated, and the toast is shown only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Fills the track-info fields for a stream. With real stream info, the title gains the
     * server's current song and a block of server status lines is built. Artist, album and year
     * are always blanked, so onPrepareDialog hides those sections for streams.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info)
    {
        String shoutcastText;
        // Compared by identity with StreamInfo.empty(), which showTrackInfo is given when the URI
        // was skipped by isNewHtml.
        if (info != null && info != StreamInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // The song title follows the item title after a blank line, for example "Station", an
            // empty line, then "Song"; with no song title only the item title is used.
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // Five lines: online or offline (any non-zero serverStatus counts as online), current
            // and unique listeners, peak listeners, maximum listeners, then bitrate.
            shoutcastText = new StringBuilder()
                    .append(getString(info.serverStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.bitrate))).toString();
        } else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Empty strings rather than null, so onPrepareDialog's length checks hide these sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One click listener serves both buttons; it tells them apart by the "which" value, and the
     * cancel listener covers dismissal without a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button is shown only when playing and this screen's playlist is the one loaded in
     * the service; otherwise play is shown.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause;
        if (playing && isPlaylistActive())
            showPause = true;
        else
            showPause = false;
        // Looked up lazily and cached, so the buttons are found even if this runs before onCreate
        // has wired them.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Constant answer for this screen: it reports no seek support.
     */
    private static boolean isSeekable()
    {
        return false;
    }

    /**
     * True only when a cache service is bound, the name is non-empty, and the file at the path the
     * service resolves for that name exists on disk.
     */
    private boolean cachedFileExists(String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Decides whether a stream's metadata is fetched. A null URI returns false, so such items go
     * straight to the dialog with empty stream info.
     */
    private boolean isNewHtml(String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * First step of the ringtone flow on systems where writing settings needs user consent. OK
     * opens the system page for this package with request code 50, and onActivityResult continues
     * to the storage step if consent was given.
     */
    private void requestWriteSettingsPermission(int permissionCode, int trackIndex)
    {
        pendingPermissionCode = permissionCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingPermissionCode = -1;
                    pendingTrackIndex = -1;
                    return;

                case DialogInterface.BUTTON_POSITIVE:
                    // Sends the user to the system settings page for this package, where the
                    // write-settings permission is switched on by hand.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                    // The request code 50 is what onActivityResult matches to resume the pending
                    // ringtone request.
                    startActivityForResult(intent, 50);
                    return;

                default:
                    pendingPermissionCode = -1;
                    pendingTrackIndex = -1;
                    return;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Hands the loaded playlist to the audio service, keeping its current track where possible
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing unless both the service and the new playlist exist. Otherwise, as a final
        // step, the service always receives the new playlist unless it holds a playlist with
        // different content.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.isLoggingEnabled();
                // Only when the service holds another object than this playlist does the index
                // need to be remapped.
                if (!servicePlaylist.isSameInstance(playlist))
                {
                    // A service playing another playlist is left untouched, so loading this
                    // screen's list never takes over a different station's playback.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    // The service's stored index can be stale, so it is checked against the item
                    // the service is actually playing before it is reused.
                    int index = servicePlaylist.getCurrentIndex();
                    // If the index is -1 or points at another item, the current item is searched
                    // for in the new list.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            // Lookup by item equality first, then by URI. For example, a track
                            // that was row 3 in the old list and is row 5 after reloading gives 5,
                            // and that becomes the new current index.
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(current.uri);
                        } else
                        {
                            index = -1;
                        }
                    }
                    // Only a valid index is applied; -1 leaves the new playlist's own current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The service's playback state is carried over to the new object, so it reports
                // the same state the service is in.
                newPlaylist.playbackState = audioService.getState();
            }
            // playerType 3 is the value this screen uses for every play request it sends, in both
            // intents and fields.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // The single toast is created on first use and reused afterwards.
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Constant answer for this screen: the content is live radio.
     */
    private static boolean isLiveRadio()
    {
        return true;
    }

    /**
     * Tints the control icons and text with the toolbar's text color. A value of -1 means no color
     * was supplied, so it is read from the theme in R.attr.toolbar_theme; if that attribute does
     * not resolve, primaryColor keeps its previous value.
     */
    private void applyThemeColor(int color)
    {
        // onCreate calls this with -1 before the toolbar colors are known, and
        // onToolbarSwatchReady passes the real text color later.
        if (color == -1)
        {
            int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeRes != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeRes));
                primaryColor = color;
            }
        } else
        {
            primaryColor = color;
        }
        // The secondary color starts as the primary one and is replaced by the theme's accent
        // color when the theme attribute resolves.
        secondaryColor = primaryColor;
        int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeRes != 0)
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeRes), primaryColor);
        // SRC_IN keeps each icon's shape and replaces its pixels with the tint color.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null)
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null)
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setTextColor(primaryColor);
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
            timeView.setTextColor(primaryColor);
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null)
            stopView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Checks in order, each ending with a long toast when it fails: external storage mounted,
     * playlist present, a valid index with an item, the item is not a stream, and telephony
     * present when the type is a phone ringtone. If all pass, SetRingtoneService does the work.
     */
    private void setAsRingtone(int trackIndex, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);
                else
                    item = null;
                if (item != null)
                {
                    // Live streams cannot be saved as a sound file, so all three sound types are
                    // refused for them.
                    if (item.trackType.isStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the phone-ringtone type needs telephony; notification and alarm sounds
                    // are allowed on devices without it.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The item, its playlist folder and the RingtoneManager type go to the
                    // service; results come back as RINGTONE_SET or ERROR broadcasts.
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Finds and caches the time label lazily; when the layout has no such view, nothing is
     * written.
     */
    private void setTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private static boolean showsNowPlayingText()
    {
        return true;
    }

    /**
     * Plays one row. It moves the screen's cursor, hands the playlist to the service with
     * auto-play off, and sends a play command with TRACK_INDEX. Nothing happens unless the adapter
     * has an item at that index and the service is bound; recyclerView must already exist.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The adapter's item is checked rather than the playlist, so a row index the adapter
        // cannot resolve is ignored.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // startService keeps the service running after this screen unbinds; binding alone
            // would not.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi, which sets the title only
            // when this view is null, refresh the now-playing text.
            trackTitleView = null;
            // Not yet bound: bind with the same intent and let onServiceConnected refresh the UI.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * statusText is kept alongside the label because the receivers compare against it and
     * onSaveInstanceState saves it.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private static boolean isAudioCacheEnabled()
    {
        return false;
    }

    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Maps a RingtoneManager type to its display label, for example TYPE_ALARM to alarm_sound; any
     * type other than alarm, ringtone or notification throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        int res;
        if (type != RingtoneManager.TYPE_ALARM)
        {
            switch (type)
            {
            case RingtoneManager.TYPE_RINGTONE:
                res = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                res = R.string.notification_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else
        {
            res = R.string.alarm_sound;
        }
        return getString(res);
    }

    /**
     * Gives "radio_event".
     */
    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild this station's playlist from the resource arrays and
     * save it as JSON. The refresh animation runs until a PLAYLIST_EXPANDED broadcast, or an ERROR
     * broadcast with ERROR_EXPANDING status, stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
        // The manager receives a playlist with only this station's id, source and modes, through
        // its static current playlist, before the intent is sent; the intent carries only resource
        // ids and the file name.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615206047_4e0d7ee3af/radio_playlist_85";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.setCurrentPlaylist(builder.build());
        // The four arrays supply each track's file, title, description and track type.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
        // The manager is also told to write the expanded playlist to the JSON file, so a later
        // loadPlaylist can read it.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // If the menu does not exist yet, this only sets progressPendingStart, and
        // onCreateOptionsMenu starts the animation later.
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist in the list and reapplies the saved scroll position. It then runs
     * the same one-time auto-play rule as the service connection, so playback starts whichever of
     * the two arrives last.
     */
    private void refreshTrackList()
    {
        if (recyclerView == null)
            return;
        // The first call creates the adapter with this activity as row click and context-menu
        // listener; later calls only swap its playlist.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615206047_4e0d7ee3af));
        } else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // Runs after every playlist swap, so refreshing or reloading keeps the list near the row
        // saved by saveListPosition.
        restoreListPosition();
        // Auto-play needs both a playlist and a bound service; otherwise the flags stay set for
        // onServiceConnected.
        if (playlist != null && audioService != null)
        {
            if (pendingAutoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(pendingAutoPlayTrack);
                pendingAutoPlayTrack = -1;
            } else
            {
                // Neither flag set: the list is updated but nothing plays.
                if (!pendingInitialPlay)
                    return;
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
            }
            pendingInitialPlay = false;
        }
    }

    /**
     * Fixed preferences file holding the shuffle and repeat modes, separate from the activity's
     * own getPreferences file, which stores the list position.
     */
    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order of precedence: the saved preference, then the screen's playlist, then the service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        // valueOf throws if the stored string is not a ShuffleMode constant name; setShuffleMode
        // only ever stores constant names.
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else
            if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Scrolls to the row stored as "listIndex" in this activity's private preferences, or to row 0
     * if none was stored.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) stored as 0, plus the
     * playlist's state name and current index. onPause and the refresh menu action call it.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // Using the first fully visible row means a partly scrolled-off row is not the one
            // restored.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1)
                position = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Forces the label visible after stopping, so a blink is never left in its hidden phase.
     */
    private void stopBlinking()
    {
        if (blinker != null && currentTimeView != null)
        {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares by content with isSameAs, not by identity, so a reloaded copy of the same playlist
     * still counts as active.
     */
    private boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below Android 6.0 (API 23) the write-settings permission is granted at install time, so it
     * is treated as held.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Resets the seek bar, finding it lazily if needed, and the time label to zero.
     */
    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * "phone" is the system's telephony service name.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephony = (TelephonyManager) getSystemService("phone");
        // A missing telephony manager counts as telephony present.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED; any other state, such as removed or read-only,
     * counts as unavailable.
     */
    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view to show progress. Before the menu exists it only
     * records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        boolean deferred;
        if (refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
            deferred = false;
        } else
        {
            deferred = true;
        }
        progressPendingStart = deferred;
    }

    /**
     * Also clears the deferred request, so a menu built later does not restart the animation.
     */
    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        progressPendingStart = false;
    }

    private void startBlinking()
    {
        if (blinker != null)
            blinker.start();
    }

    /**
     * Refreshes the title, time and play/pause buttons from the service, but only when the service
     * holds this screen's playlist, so another station's playback is not shown here.
     */
    private void updatePlaybackUi()
    {
        if (audioService != null && isPlaylistActive())
        {
            // Inactive service: only the time is reset; the title is left as it is.
            if (audioService.isActive())
            {
                // Title set only when the cached view is null, which happens after playTrack or
                // onStop cleared it.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    // The old post is removed before posting again, so repeated calls do not start
                    // parallel polling chains on the time label.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the current playlist to the station's JSON file through the manager; the manager
     * answers with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
        // The manager's static current playlist must be set before the intent is sent, because the
        // intent names only the file.
        Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Row tap: plays that row; the analytics name lookups come after it.
     */
    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, such as a row already removed from the adapter, are ignored.
        if (position < 0)
            return;
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action (6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share)
     * and the item id carries the row position; onContextItemSelected decodes both.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the row has an item, and then its title becomes
                // the menu header.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Phone ringtone needs both the feature flag and telephony; the other entries need
            // only their flags.
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615206047_4e0d7ee3af_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Parent activity class names come from a resource array rather than code.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Uses the shared static checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable()
    {
        return sParentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Request code 50 is the return from the write-settings page. The result code is ignored
     * because the permission is checked directly with canWriteSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Other request codes go to super only.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                // Consent given and a request pending: continue to the storage step with the saved
                // code and row; without consent, the request is dropped.
                if (pendingPermissionCode != -1 && pendingTrackIndex != -1)
                    requestStoragePermissionAndSet(pendingPermissionCode, pendingTrackIndex);
            } else
            {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Control buttons. Play, pause and stop always go to the service. Previous and next go to the
     * service only when it holds this screen's playlist, and otherwise move the list's own cursor.
     * Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play)
        {
            // Play first hands this screen's playlist to the service, so pressing play takes
            // playback over from another list.
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Starts at the playlist's current row, or row 0 when there is no playlist.
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else
        if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.prev)
        {
            // The service plays this list, so it handles the skip; the list cursor follows through
            // the shared playlist.
            if (isPlaylistActive())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            // Not playing this list: only the highlighted row moves, and the whole list is redrawn
            // to show it.
            if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
        if (id == R.id.next)
        {
            if (isPlaylistActive())
            {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
        if (id == R.id.indicator_shuffle)
        {
            // The current mode comes from getShuffleMode, so a saved preference decides the toggle
            // even if the playlist object holds another value.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else
        if (id == R.id.indicator_repeat)
        {
            // A missing playlist or a null repeat mode counts as OFF, so the first press turns on
            // ONE_TRACK.
            Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode)
            {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;

            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                return;

            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;

            default:
                break;
            }
        }
    }

    /**
     * Handles row menu choices. The group id selects the action and the item id is the row index,
     * with -1 passed to super. For example, choosing the alarm entry on row 4 gives group 3 and
     * item 4, leading to requestStoragePermissionAndSet(3, 4) and then setAsRingtone(4,
     * TYPE_ALARM).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Menus without a row index are not from this screen's list.
        if (itemId == -1)
            return super.onContextItemSelected(item);
        int groupId = item.getGroupId();
        // Track info only records the item and shows the progress dialog; onPrepareDialog for
        // dialog 3 starts the actual fetch.
        if (groupId == 6)
        {
            if (playlist != null)
            {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null)
                {
                    pendingItem = selectedItem;
                    showDialog(3);
                }
            }
            return true;
        }
        // Groups 1 to 3 need write-settings consent first, then the storage permission; each is
        // still gated by its feature flag.
        switch (groupId)
        {
        case 1:
            if (ringtoneEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermissionAndSet(1, itemId);
                else
                    requestWriteSettingsPermission(1, itemId);
            }
            break;

        case 2:
            if (notificationEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermissionAndSet(2, itemId);
                else
                    requestWriteSettingsPermission(2, itemId);
            }
            break;

        case 3:
            if (alarmEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermissionAndSet(3, itemId);
                else
                    requestWriteSettingsPermission(3, itemId);
            }
            break;

        // Shares the row's "listening to" text as plain text through the system chooser.
        case 4:
            if (shareEnabled)
            {
                Intent intent = null;
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null)
                    {
                        String nowPlayingText = getNowPlayingText(selectedItem);
                        // An empty result falls back to the station name from themeIndex.
                        String text = nowPlayingText.length() == 0
                                ? getString(R.string.listening_to, StationNames.getStationName(this, themeIndex)) : nowPlayingText;
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", text);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null)
                    startActivity(intent);
            }
            break;

        // Download then play. A play PendingIntent is built for the cache service to fire when the
        // download completes, carrying the row, the playlist id, the manager's action prefix, the
        // title and a nested PendingIntent that reloads the playlist JSON. Streams and
        // non-downloadable items are skipped.
        case 11:
            if (playlist != null)
            {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.trackType.isStream())
                {
                    // Each PendingIntent gets its own code from RequestCodes.next(), so the play
                    // and load PendingIntents are not treated as one by the system.
                    int requestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String title = selectedItem.title;
                    Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null)
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty())
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                    // The nested load intent lets the play request reload this station's playlist
                    // from its JSON file.
                    Intent loadIntent = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    // A null result shows the "unable to start audio service" toast instead of
                    // downloading.
                    PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (pendingIntent != null)
                    {
                        // Bound service: called directly. Otherwise a DOWNLOAD intent with
                        // AUTOPLAY true starts the cache service to do the same.
                        if (cacheService != null)
                        {
                            cacheService.download(selectedItem.uri, false, true, pendingIntent);
                        } else
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(downloadIntent);
                        }
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    } else
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        // Download only, with no auto-play; the bound service's downloadIfMissing is used when it
        // is available.
        case 12:
            if (playlist != null)
            {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.trackType.isStream())
                {
                    // Unbound: the DOWNLOAD intent carries AUTOPLAY false and no play intent.
                    if (cacheService == null)
                    {
                        Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    } else
                    {
                        cacheService.downloadIfMissing(selectedItem.uri);
                    }
                }
            }
            break;

        // Cancelling needs a bound cache service; otherwise the choice is ignored.
        case 13:
            if (playlist != null && cacheService != null)
            {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null)
                    cacheService.cancelDownload(selectedItem.uri);
            }
            break;

        // Both groups play the chosen row.
        case 14:
        case 15:
            playTrack(itemId);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            break;

        // Pause and stop act only when the row is the service's current track on this playlist, so
        // a menu on another row cannot pause unrelated playback.
        case 16:
            if (audioService != null && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if (audioService != null && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        // Restart from the beginning. The playing row is rewound in the service and its downloaded
        // size reset to 0. For any other row only the downloaded size is reset, which needs the
        // cache service. The list is redrawn if anything changed.
        case 18:
            if (audioService != null && playlist != null)
            {
                boolean changed = false;
                // Rewinding applies only to the row the service is playing from this screen's
                // playlist.
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.rewind();
                    if (cacheService != null)
                        cacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                    changed = true;
                } else
                if (cacheService != null)
                {
                    cacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                    changed = true;
                }
                if (changed)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        // Deletes the cached file, directly or through a DELETE intent when the cache service is
        // not bound.
        case 19:
            if (playlist != null)
            {
                AudioItem selectedItem = playlist.getItem(itemId);
                if (selectedItem != null)
                {
                    if (cacheService == null)
                    {
                        Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                        startService(deleteIntent);
                    } else
                    {
                        cacheService.deleteDownload(selectedItem.uri);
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
     * Sets up the controls, the list and the restored state, then chooses how to get the playlist.
     * If the manager is idle, an expandable playlist is loaded from JSON and a fixed one is built
     * from resources. If the manager is already working, its broadcast is awaited.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed before onStart, which registers the receivers with this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615206047_4e0d7ee3af_activity_title);
        // The stub is filled with the radio controls before the buttons are looked up, so
        // findViewById can find them.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // The inflated layout keeps the ids from its own XML.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null)
                controlsStub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // The layout must contain the recycler view; later code uses it without null checks.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Resolved once per instance; -1 marks it as not yet set.
        if (themeIndex == -1)
            themeIndex = StationNames.getTitleResId(this);
        boolean restoringTrackInfo;
        // restoringTrackInfo means the track-info dialog was showing or its fetch was in flight,
        // which later selects an age limit of 0 for loading.
        if (savedInstanceState != null)
        {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved in-flight item counts as restoring the dialog even if it was not yet
            // showing.
            if (pendingItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last now-playing text back on the controls before the service reconnects.
            if (statusText != null)
                setTrackTitle(statusText);
            // The refresh flags are restored here because the manager may still be working and its
            // broadcast may arrive before the menu exists.
            progressPendingStart = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
        {
            restoringTrackInfo = false;
        }
        // The launch intent can request one row to auto-play and can mark a launch from the
        // playback notification.
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null)
        {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else
        {
            fromNotification = false;
        }
        // A launch from the notification or a recreation never triggers the initial auto-play.
        pendingInitialPlay = savedInstanceState == null && !fromNotification;
        // If the manager is already loading, its broadcast will deliver the playlist, so no second
        // request is sent.
        if (!Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.isLoading(this))
        {
            // Whether the resource arrays describe a playlist that the manager must expand; that
            // decides between loading from JSON and building in place.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files);
            if (playlistExpandable)
            {
                refreshActionNeeded = true;
                // A one-day limit normally, or 0 while the track-info dialog is showing or being
                // restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else
            {
                // Not expandable: the playlist is built synchronously from the four resource
                // arrays, with the saved shuffle mode and repeat off, and shown at once. Auto-play
                // then waits for the service connection.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1615206047_4e0d7ee3af/radio_playlist_85";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_titles,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_descriptions,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshTrackList();
            }
        } else
        {
            // Manager busy: the flags are recomputed only on a fresh start, because a recreation
            // has restored them from the bundle.
            if (savedInstanceState == null)
            {
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files);
            }
            // Resumes the refresh animation for an expansion already in progress.
            if (Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        // Volume keys change media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // "window" is the window manager service name; the current rotation is recorded for later
        // comparison.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
        // -1 makes applyThemeColor read the color from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyThemeColor(-1);
    }

    /**
     * Managed dialogs: 2 is the track-info dialog and 3 is the progress dialog shown while details
     * are fetched. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case 2:
            // The inflated view is kept, so onPrepareDialog can fill it and onSaveInstanceState
            // can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    // OK and cancel both clear the flag, so a closed dialog is not restored after
                    // recreation.
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialogInterface)
                {
                    showingTrackInfo = false;
                }
            }).create();
            break;

        // Indeterminate progress dialog; cancelling it stops the fetch.
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialogInterface)
                {
                    // The task is cancelled and the dialog removed, so the next showDialog(3)
                    // builds a new dialog and starts a new fetch.
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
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
     * Inflates the radio menu. Share becomes an always-visible action with an icon, or is removed.
     * Refresh is kept only for expandable playlists, and a deferred refresh animation is started
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Shown as an action only when shareShownAsAction is set; otherwise the share item is
        // removed from the menu.
        if (shareShownAsAction)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        // The cached refreshItem is what startRefreshAnimation expands; it is set to null when the
        // item is removed.
        if (refreshActionNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPendingStart)
                startRefreshAnimation();
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finishes with the base class's three-argument overload.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Loads the content ad again into the same container when the base class signals a delayed ad
     * load.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any metadata fetch and drops the service reference before the base teardown. The
     * blinker is stopped after super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        // Stopped here so no blink callbacks continue after destruction.
        if (blinker != null) blinker.stop();
    }

    /**
     * Options menu. Shuffle items set the mode and return false, so the base class also sees them;
     * the remaining handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        case R.id.refresh:
            // The list position is saved first, so refreshTrackList scrolls back to it when the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            handled = true;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.share:
            // Share text priority: the service's now-playing text, with the URI for remote items;
            // then the playlist's current item; then the station name.
            String shareText = "";
            if (audioService != null && audioService.isActive())
            {
                String nowPlaying = audioService.getNowPlayingText();
                // The no_track placeholder is not shared as if it were a song.
                if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                    shareText = getString(R.string.listening_to, nowPlaying);
                AudioItem currentItem = audioService.getCurrentItem();
                // A remote item's URI is appended after a space, or stands alone when there is no
                // title text.
                if (currentItem != null && currentItem.isRemote())
                {
                    if (shareText.length() > 0)
                        shareText = shareText + " ";
                    shareText = shareText + currentItem.uri;
                }
            } else
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                shareText = getNowPlayingText(playlist.getCurrentItem());
            }
            // Empty text falls back to "listening to" plus the station name.
            String text = shareText.length() == 0
                    ? getString(R.string.listening_to, StationNames.getStationName(this, themeIndex)) : shareText;
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
            startActivity(intent);
            handled = true;
            break;

        // These two set the mode without a toast, unlike the shuffle indicator button.
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;

        // Stop is sent to the service only when it is bound, but the item counts as handled either
        // way.
        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position each time the screen loses focus, so it can be restored after
     * recreation.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        // Reset here; onRetainCustomNonConfigurationInstance sets it again when the activity is
        // being recreated.
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields, with each section shown only when its text is
     * non-empty. Dialog 3 starts the fetch that matches the pending item: stream metadata, asset
     * tags or URL tags.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // Filled only while the flag is set and the view exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, server status and description each follow the same rule:
                // heading, divider and text are all visible when the value is non-empty and all
                // gone otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Only the description section restores the scroll position, since it is
                        // the only section that can make the content long.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted so the scroll happens after the new text has been laid out.
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if (id == 3)
        {
            // Copied to a final local so the listeners below keep the item even after pendingItem
            // is cleared.
            final AudioItem item = pendingItem;
            if (item != null)
            {
                // Streams get server status, unless their URI matches lastBadHtml; all other items
                // get tag data.
                if (item.trackType.isStream())
                {
                    // The URI has not been marked bad, so the stream metadata task runs and calls
                    // showTrackInfo when done.
                    if (isNewHtml(item.uri))
                    {
                        pendingItem = item;
                        ShoutcastInfoTask.Listener shoutcastListener = new ShoutcastInfoTask.Listener() {

                            @Override
                            public void onShoutcastInfo(StreamInfo info)
                            {
                                showTrackInfo(item, info);
                            }
                        };
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(shoutcastListener);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[] { item.uri });
                        return;
                    }
                    // Marked URI: no request; the dialog opens with the item's own details only.
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                // Kept set during the fetch, so it is saved with the instance state if the
                // activity is recreated.
                pendingItem = item;
                TrackInfoTask.Listener trackListener = new TrackInfoTask.Listener() {

                    @Override
                    public void onTrackInfo(final String title, final String album, final String artist, final String year)
                    {
                        // Cleared in the listener itself and not in the posted runnable, so a
                        // recreation in between does not restore a fetch that has already
                        // finished.
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    removeDialog(3);
                                    // An empty or missing tag title falls back to the item's own
                                    // title; the other tags are used as returned.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Items packaged as app assets are read through a file descriptor; all other
                // non-stream items are read from their URI.
                if (item.isAsset())
                {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackListener);
                    infoTask = assetTask;
                    try
                    {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The path is relative to the playlist folder. For example, folder "music"
                        // and uri "a.mp3" give "music/a.mp3"; a null or empty folder leaves the
                        // uri unchanged.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException e)
                    {
                        // If the asset cannot be opened, the dialog still opens, with the item's
                        // own title and description and no tag data.
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Non-asset, non-stream items are read from their URI by the URL task.
                UrlTrackInfoTask urlTask = new UrlTrackInfoTask(trackListener);
                infoTask = urlTask;
                urlTask.execute(new String[] { item.uri });
                return;
            }
            // No pending item: the progress dialog is removed through a post, so the removal
            // happens after this prepare call returns.
            if (handler != null)
            {
                handler.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ringtone, notification and alarm storage requests from
     * requestStoragePermissionAndSet. The sound is set only if the first result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case 1:
            // An empty result array means the request was cancelled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        // The pending request is cleared after every result, including refusals and codes passed
        // to super.
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When the user returns to the screen, an expandable playlist is refreshed according to the
     * manager's stored status.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Fixed playlists built from resources need no refresh.
        if (playlistExpandable)
        {
            AdHelper.reset();
            // EXPANDED makes the manager expand again; SAVED makes it reload the JSON with the
            // one-day age limit.
            PlaylistStatus status = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: the in-flight item, the bad URI, the dialog flag,
     * scroll and text, the refresh flags and the title text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved only when a fetch is in flight; on restore it makes onCreate treat the track-info
        // dialog as restoring.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is shown; otherwise the last saved value
        // is not rewritten.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPendingStart);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service if it is neither bound nor pending, binds the cache service,
     * registers the three local receivers, then refreshes the controls. onStop undoes each of
     * these steps.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Reread each time the screen starts, so a changed preference applies after returning.
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind intent carries the START action and player type 3. bindRequested blocks a
        // second bind until onStop resets it.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound each time the screen starts; its connection callback sets the
        // cache files.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created only when null; onStop sets it back to null after
        // unregistering, so it is registered once per start.
        if (audioReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
        }
        // Covers a service that is already connected.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache scan, unbinds
     * both services, unregisters the receivers and drops cached views, so the next onStart starts
     * over.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Skipped while the manager is busy, so the save does not overlap its running work.
        if (playlistExpandable && !Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.isBusy(this))
            savePlaylist();
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both flags are reset so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        // Receivers are set back to null so onStart's null checks register them again.
        if (audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping these views makes the lazy lookups run again; the cleared title view also lets
        // updatePlaybackUi refresh the title.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Called with toolbar colors. A theme color of -1 leaves the controls background unchanged,
     * and a text color of -1 makes applyThemeColor read the color from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int themeColor, int textColor)
    {
        // Only a real theme color is stored and painted behind the controls.
        if (themeColor != -1)
        {
            toolbarColor = themeColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarColor);
        }
        // Always reapplied, so the icon tint follows the toolbar text color.
        applyThemeColor(textColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Handles playlist manager results. LOADED and EXPANDED replace the screen's playlist and sync
     * it with the service and the list. NOT_LOADED falls back to expanding from resources. An
     * ERROR with ERROR_EXPANDING status stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Checked against the exact LOADED action; the other actions are matched below.
            boolean loaded = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean updateService = true;
            if (loaded)
            {
                // Decided before the playlist is replaced: the service is updated only when it
                // exists and holds no playlist or one matching the old list. A null service gives
                // false, so the later setPlaylist call is never reached with null.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands the result over through its static current playlist rather
                // than the intent.
                Playlist loadedPlaylist = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The loaded playlist gets the current modes, is synced with the service, and
                    // is shown; refreshTrackList may start the one-time auto-play.
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    // Written back at once, so the saved JSON matches what is now shown.
                    savePlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isSeekable();
                    isLiveRadio();
                    updatePlaybackUi();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                    isAudioCacheEnabled();
                }
                return;
            }
            // Nothing saved or the file was unusable: rebuild the playlist from the resource
            // arrays.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            // Same steps as LOADED but without saving here, since expandPlaylist already asked the
            // manager to save.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isAudioCacheEnabled();
                }
                // The animation stops even when the manager returned no playlist.
                stopRefreshAnimation();
                return;
            }
            // Only ERROR broadcasts reach the status check; PLAYLIST_SAVED needs no action.
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status must name a PlaylistStatus constant, since valueOf throws otherwise.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            isAudioCacheEnabled();
        }
    }

    /**
     * Applies audio service broadcasts to the controls, ignoring all of them unless the service
     * holds this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Keeps another station's playback from changing this screen's controls.
            if (!isPlaylistActive())
                return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                // Preparing shows the pause button and zero time, and takes the title from the
                // service.
                case Preparing:
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null)
                        seekBar.setProgress(0);
                    setTimeText("0:00");
                    break;

                // Stopped resets time and buttons and blanks the title, unless it already shows
                // the no_track placeholder.
                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    // The no_track placeholder is kept; any real title is blanked.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;

                case Playing:
                    isSeekable();
                    isLiveRadio();
                    updatePlaybackUi();
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    break;

                // Paused shows the play button and starts the blink.
                case Paused:
                    updatePlayPauseButtons(false);
                    startBlinking();
                    break;

                default:
                    break;
                }
                // The whole list is redrawn after any state change, so the rows match the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            // The position extra is passed to TimeFormatter, the same as positions polled from the
            // service.
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                isLiveRadio();
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            // Empty text becomes the no_track placeholder. While stopped, new text is blanked
            // unless the title already shows that placeholder.
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                showsNowPlayingText();
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown as it is, unless the service is stopped.
                if (text != null && text.length() != 0)
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        text = "";
                } else
                {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // Only ERROR broadcasts reach here; the error message, when present, replaces the
            // title.
            if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }
        }
    }

    // Brings the cache state of each playlist entry in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask
    {

        /**
         * Owning screen. It must be set before the task runs, because doInBackground reads its
         * playlist and services on a background thread.
         */
        Shoutcastradio_1615206047_4e0d7ee3af activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Without a playlist or a cache service nothing is changed and the result is false.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null)
            {
                // Both settings are read once per run, so every row is judged against the same
                // values.
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    // The current item is taken only when the service holds this playlist;
                    // otherwise AudioItem.empty() stands in for it.
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        boolean sameTrack = item.isSameTrack(current);
                        // Rows unknown to the cache service skip the reconciliation and only get
                        // the playback state below.
                        if (activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // A row marked downloaded whose file is gone, or with caching off,
                            // loses its downloaded flag. A row in DOWNLOADED state without the
                            // flag gets the flag back if the file exists, and NONE otherwise.
                            if (cacheItem.downloaded)
                            {
                                if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName)))
                                {
                                    activity.cacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else
                            if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                // Reached only for the DOWNLOADED state without the downloaded
                                // flag.
                                if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName))
                                    activity.cacheService.setDownloaded(uri, true);
                                else
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                changed = true;
                            }
                            // The state is read from the CacheItem fetched before the updates
                            // above.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued rows start downloading when auto-download is on. Rows still
                            // marked PLAYING or STREAMING that are not the service's current track
                            // are set to STOPPED.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.trackType.isStream())
                                    activity.cacheService.downloadIfMissing(item.uri);
                            } else
                            if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!samePlaylist || !sameTrack))
                            {
                                activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current track is marked STREAMING, PLAYING or PAUSED to
                        // match the service; a stopped service leaves the row as it is.
                        if (samePlaylist && sameTrack)
                        {
                            AudioCacheService service;
                            CacheItem.CacheState playState;
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    service = activity.cacheService;
                                    playState = CacheItem.CacheState.STREAMING;
                                } else
                                {
                                    service = activity.cacheService;
                                    playState = CacheItem.CacheState.PLAYING;
                                }
                            } else
                            {
                                // Neither playing nor paused: this row keeps its state.
                                if (!activity.audioService.isPaused())
                                    continue;
                                service = activity.cacheService;
                                playState = CacheItem.CacheState.PAUSED;
                            }
                            service.setState(uri, playState);
                            changed = true;
                        }
                    }
                } else
                {
                    // No audio service: only the downloaded flags are reconciled, by the same
                    // rules as above, and no playback states are touched.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        if (activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.downloaded)
                            {
                                if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName))
                                    continue;
                                activity.cacheService.setDownloaded(uri, false);
                            } else
                            {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName))
                                    activity.cacheService.setDownloaded(uri, true);
                                else
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            } else
            if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            // True when any row was changed; onPostExecute then redraws the list.
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the main thread after the scan and redraws the list only when the scan changed
         * something.
         */
        @Override
        protected final void onPostExecute(Object value)
        {
            Boolean result = (Boolean) value;
            // Skipped after cancellation, so a task cancelled in onStop does not redraw the list.
            if (!isCancelled() && result && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
