/*
 * Shows a radio station's playlist in a RecyclerView and drives playback through a bound
 * AudioService and a bound AudioCacheService. onStart binds both services and registers three
 * local broadcast receivers, and onStop undoes all of it. The playlist is either built at once
 * from resource arrays or, when expandable, requested from the PlaylistManager service, whose
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast hands it back; syncWithService and refreshList
 * then make the service and the adapter share it. Buttons and context menu entries send action
 * intents to the service, track info runs as a lookup behind PROGRESS_DIALOG and ends in
 * TRACK_INFO_DIALOG, and ringtone requests pass through write-settings and storage permission
 * steps held in the pending fields. Shuffle, repeat and list position persist in
 * SharedPreferences.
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
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for the control buttons, which onCreate wires to play, pause and
 * stop. It also acts as the row listener for PlaylistAdapter, which refreshList builds with this
 * activity passed in three listener positions. Managed dialogs, option and context menus,
 * permission results and lifecycle callbacks all read and write the same fields, so the order in
 * which Android calls these methods decides what state each one sees.
 */
public class Shoutcastradio_1615201515_6e7aa522b8 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Static, so every instance shares one resolver. isParentReachable is its only caller, and it
     * always passes the "material" argument.
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();
    private int toolbarColor;
    /**
     * Holds the last text passed to setTrackTitle. It is written to the saved state under
     * StatusText. The Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with the no_track
     * string to decide whether the title line should be blanked.
     */
    private String statusText;
    private boolean cacheBound;
    /**
     * onStart creates and registers each receiver only while its field is null. onStop unregisters
     * them and sets the fields back to null, so each start cycle registers exactly one of each.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * onStop cancels and drops it. While it runs, it reads the playlist and both service fields
     * through its owner reference from the AsyncTask background thread.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog, inflated once in onCreateDialog. onPrepareDialog
     * fills its sections and onSaveInstanceState reads the scroll offset from it, so both depend
     * on the dialog having been created first.
     */
    private View trackInfoView;
    /**
     * Text and scroll offset shown by the track info dialog. The info callbacks fill them before
     * showDialog(TRACK_INFO_DIALOG), and onPrepareDialog reads them. They are saved and restored
     * across recreation, so a recreated dialog shows the same text. A null or empty section is
     * hidden rather than shown blank.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(PROGRESS_DIALOG) because
     * onPrepareDialog takes the item from here. It is saved under GettingTrackInfo, and a restored
     * non-null value makes onCreate load the playlist with a max age of 0. The callbacks and the
     * cancel handler clear it once the fetch ends.
     */
    AudioItem pendingItem;
    /**
     * Background lookup currently running for the dialog. The progress dialog's cancel handler and
     * onDestroy call cancel(true) on it, and each callback path sets it back to null.
     */
    TrackInfoTask infoTask;
    /**
     * Holds a stream uri: the last one whose stream info lookup came back null or empty.
     * isDifferentFromLastBad compares against it, so the same stream is not queried again straight
     * away. It survives recreation under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * Chooses where the playlist comes from. When true, the PlaylistManager service supplies it
     * (load first, expand if loading fails), onStop saves it back and onRestart reloads it. When
     * false, onCreate builds it straight from the resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh start that did not come from a notification. Whichever of refreshList
     * and onServiceConnected first has both a playlist and a service starts track 0 if the service
     * is idle. It then clears this flag, so the automatic start happens once.
     */
    private boolean firstLaunch;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh animation is wanted before the options menu exists. onCreateOptionsMenu
     * sees it and starts the animation once refreshMenuItem is available. It is saved under
     * StartProgressWhenActionReady, so the spinner request survives recreation.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from
     * playlistExpandable, so only an expandable playlist offers a refresh.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment info is ready until the dialog's OK or cancel. onPrepareDialog fills
     * the dialog only while it is set, and a restored true value makes onCreate load the playlist
     * with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * The list this activity shows. After onServiceConnected adopts the service's copy it can be
     * the same object the service holds, or it can be a separate but equal one. isSameAs compares
     * content, so the code handles both cases.
     */
    private Playlist playlist;
    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSession cacheHolder;
    /**
     * Views looked up lazily with findViewById and then cached. onStop drops trackTitleView and
     * seekBar so the next use looks them up again. playTrackAt drops trackTitleView so that
     * updateNowPlayingUi refreshes the title.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Starts at -1, and onCreate replaces it with StationNames.getTitleResId. The value is later
     * passed to StationNames.getStationName to build share text when no track title is available.
     */
    int trackIndexOrDefault = -1;
    /**
     * Ringtone request waiting on a permission step, or -1 for none. The type is 1, 2 or 3: the
     * same values serve as context menu group ids and as permission request codes. That lets
     * onRequestPermissionsResult map the code back to TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM. Both fields are cleared together on each exit path.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    private PlayerType playbackMode = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * Tint for the player controls and text; applyThemeColor replaces it as soon as onCreate calls
     * it. secondaryColor is derived from it through the toolbar theme's accent.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound becomes true only in onServiceConnected. bindRequested is set when a bind has
     * been asked for and stops onStart from binding again while that connection is pending. onStop
     * clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Capability switches for the context menu. Each one controls whether onCreateTrackContextMenu
     * adds its entry, and onContextItemSelected checks it again before acting on that entry.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * Read by onCreateOptionsMenu. True pins the share item to the toolbar with its icon; false
     * removes the item.
     */
    private boolean showShareAction = true;
    /**
     * Phase of the blinking time display. hideTimer's runnable applies it and then flips it.
     * Starting from false, the first tick hides the time, the second shows it, and so on.
     */
    private boolean blinkVisible = false;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper. The track info callbacks use it to touch dialogs and fields on that
     * thread.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index passed in the launching intent under AutoPlayTrack, or -1. It takes precedence
     * over firstLaunch. It is reset to -1 as soon as refreshList or onServiceConnected has
     * considered it, whether or not playback started.
     */
    private int autoPlayTrack = -1;
    /**
     * Ids of the managed dialogs, shared by showDialog, removeDialog, onCreateDialog and
     * onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    private static boolean defaultFlag = true;
    
    /**
     * Connection to AudioService. On connect it reconciles the activity's playlist with whatever
     * the service already holds and performs any pending automatic start. On disconnect it only
     * clears the bound flag; audioService keeps pointing at the last instance.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder binder)
        {
            // The binder must be a ServiceBinder, and the service comes out of its serviceRef.
            // Each later use below checks audioService for null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refreshes title, time and buttons at once if the service is already on this
            // playlist; otherwise updateNowPlayingUi returns without doing anything.
            updateNowPlayingUi();
            if (audioService != null && isPlayingThisPlaylist())
            {
                // A session already paused on this playlist gets the same blinking time display
                // that the Paused broadcast starts.
                if (audioService.getState() == AudioService.PlaybackState.Paused)
                {
                    if (hideTimer != null)
                    {
                        hideTimer.start();
                    }
                }
            }
            if (playlist != null && audioService != null)
            {
                Playlist nowPlaying = audioService.getPlaylist();
                // An empty or absent service playlist is replaced by this one. The hand-over uses
                // player type 3 and setAutoPlay(false), as the other hand-overs in this class do.
                if (nowPlaying == null || nowPlaying.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSameAs(nowPlaying))
                {
                    // When the service already holds an equal playlist, the activity adopts the
                    // service's instance. Current index and player state then live in one shared
                    // object, and the adapter is pointed at it so the rows show that state.
                    playlist = nowPlaying;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(nowPlaying);
                    }
                }

                // An automatic start is allowed only when the service is stopped, or paused on
                // some other playlist. Example: paused on this same playlist gives false, so a
                // user's pause survives a reconnect; stopped gives true whatever playlist it
                // holds.
                boolean nowPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !nowPlayingThisPlaylist);
                // A requested track beats the first-launch default of track 0. Both requests are
                // consumed even when canAutoPlay is false, so a later reconnect does not try
                // again.
                if (autoPlayTrack >= 0)
                {
                    if (canAutoPlay)
                    {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    firstLaunch = false;
                }
                else if (firstLaunch)
                {
                    if (canAutoPlay)
                    {
                        playTrackAt(0);
                    }
                    firstLaunch = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName component)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it calls selectCache with the shared
     * audio_cache.dat name and then mergeCache with this activity's own cache file name, in that
     * order. On disconnect it clears the bound flag and cacheHolder.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder binder)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615201515_6e7aa522b8_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName component)
        {
            cacheBound = false;
            cacheHolder = null;
        }
    };
    /**
     * Blinks the current-time text while playback is paused. It starts when the service reports
     * Paused, and it stops with the text forced visible on Preparing, Playing and Stopped, and
     * again in onDestroy. The runnable does nothing until currentTimeView has been looked up.
     */
    private BlinkTimer hideTimer = new BlinkTimer(
        new Runnable()
        {
            @Override
            public final void run()
            {
                if (currentTimeView != null)
                {
                    currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });

    /**
     * Polls the service position once a second. It reposts itself only while isPlaying() is true,
     * so the chain ends on its own after a pause or stop, and updateNowPlayingUi starts it again.
     * A position of -1 means none is available and shows as 0:00.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService == null)
            {
                return;
            }
            // With a seek bar, the progress follows the position too. Without one, only the text
            // is updated and the repost goes through the time view instead.
            if (seekBar != null)
            {
                int ms = audioService.getPosition();
                if (ms != -1)
                {
                    seekBar.setProgress(ms);
                    setCurrentTimeText(TimeFormatter.format(ms));
                }
                else
                {
                    seekBar.setProgress(ms);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                int ms = audioService.getPosition();
                if (ms != -1)
                {
                    setCurrentTimeText(TimeFormatter.format(ms));
                }
                else
                {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Builds share text for an item. A title is followed by the non-empty artist, album and year
     * in brackets. Example: title Jazz, artist Ann, year 1999 and no album give "Jazz (Ann,
     * 1999)". Without a title the uri alone is used, and a null item yields empty inner text. The
     * result always passes through the listening_to format string.
     */
    private String buildTrackTitle(AudioItem audioItem)
    {
        String trackTitle = "";
        if (audioItem != null)
        {
            if (audioItem.title != null && audioItem.title.length() > 0)
            {
                String title = audioItem.title;
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The bracket list joins only the parts that are present, with a comma between
                // them and none at the end. For example, album and year alone give "(Album,
                // 1999)".
                if (hasArtist || hasAlbum || hasYear)
                {
                    trackTitle = title + " (";
                    if (hasArtist)
                    {
                        trackTitle += artist;
                        if (hasAlbum)
                        {
                            trackTitle += ", " + album;
                        }
                        if (hasYear)
                        {
                            trackTitle += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        trackTitle += album;
                        if (hasYear)
                        {
                            trackTitle += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        trackTitle += year;
                    }
                    trackTitle += ")";
                }
                else
                {
                    trackTitle = title;
                }
                // A remote item appends its uri after a space.
                if (audioItem.isRemote())
                {
                    if (trackTitle.length() > 0)
                    {
                        trackTitle += " ";
                    }
                    trackTitle += audioItem.uri;
                }
            }
            else if (audioItem.uri != null && audioItem.uri.length() > 0)
            {
                trackTitle = audioItem.uri;
            }
        }
        trackTitle = getString(R.string.listening_to, trackTitle);
        return trackTitle;
    }

    /**
     * Last step before setting a ringtone: it makes sure WRITE_EXTERNAL_STORAGE is granted. The
     * request is stored in the pending fields first because the permission result carries only the
     * request code, which here is the ringtone type itself (1, 2 or 3). With the permission
     * already granted, it maps the type to the RingtoneManager constant and clears the pending
     * fields. Any other type does nothing.
     */
    private void checkStoragePermissionAndSet(int ringToneType, int trackIndex)
    {
        pendingPermissionType = ringToneType;
        pendingPermissionTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(Shoutcastradio_1615201515_6e7aa522b8.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When Android says a rationale should be shown, the request waits behind a confirm
            // dialog. OK asks for the permission; Cancel, any other button, or dismissing the
            // dialog drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    Shoutcastradio_1615201515_6e7aa522b8.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615201515_6e7aa522b8.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                        }
                    });
            }
            else
            {
                // No rationale is needed, so the permission is requested directly, with the
                // ringtone type as request code.
                ActivityCompat.requestPermissions(Shoutcastradio_1615201515_6e7aa522b8.this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringToneType);
            }
        }
        else
        {
            switch (ringToneType)
            {
            case 1:
                setRingtoneOfType(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneOfType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneOfType(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, accepting a copy no older
     * than maxAgeMilliSecs. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to PlaylistManagerReceiver, and the second one falls back to expandPlaylist.
     * onCreate and onRestart pass one day; onCreate passes 0 while track info is being shown or
     * fetched.
     */
    private void loadPlaylist(long maxAgeMilliSecs)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.LOAD", null, Shoutcastradio_1615201515_6e7aa522b8.this,
            Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201515_6e7aa522b8_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Final step of a stream info lookup. It clears infoTask and pendingItem at once, so state
     * saved from now on no longer restarts the lookup, and it posts the dialog work to the main
     * thread. A null or empty StreamInfo shows only the item's title and description. Otherwise
     * the song title is added and a server status block is built for the Shoutcast section.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo)
    {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The progress dialog is removed rather than dismissed, so the next
                    // showDialog(PROGRESS_DIALOG) builds it afresh through onCreateDialog.
                    removeDialog(PROGRESS_DIALOG);
                    String shoutcastMetaData = "";
                    if (streamInfo == null || streamInfo == StreamInfo.empty())
                    {
                        trackInfoTitle = audioItem.title;
                    }
                    else
                    {
                        String newLine = System.getProperty("line.separator");
                        // An empty song title leaves just the item title; otherwise a blank line
                        // separates the two.
                        if (streamInfo.getSongTitle().length() > 0)
                        {
                            trackInfoTitle = audioItem.title + newLine + newLine + streamInfo.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = audioItem.title;
                        }
                        // Status, listeners, peak, maximum and bitrate each take one line, joined
                        // with the platform line separator. A status of 0 reads as offline; any
                        // other value reads as online.
                        shoutcastMetaData = getString(
                                streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine;
                        shoutcastMetaData += getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newLine;
                        shoutcastMetaData += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newLine;
                        shoutcastMetaData += getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newLine;
                        shoutcastMetaData += getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    }
                    // Stream items have no tag data here, so artist, album and year are blanked,
                    // and onPrepareDialog then hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = shoutcastMetaData;
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isDifferentFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to both the activity's playlist and the service's, which may be
     * separate objects. It persists the mode under PLAYLIST_MODE, which getPlaybackOrder reads
     * before anything else. A null or empty message keeps it silent, as the options menu does; the
     * shuffle button passes text for a toast.
     */
    private void setPlaybackOrder(Playlist.ShuffleMode shuffleMode, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat: the service gets setRepeatMode, the local playlist's field is set,
     * and the mode name is stored under REPEAT_MODE. Playlists delivered by the manager are reset
     * to OFF in PlaylistManagerReceiver.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Shows an OK/Cancel dialog in which both buttons call the same listener, which tells them
     * apart by the which argument. The cancel listener covers back press and taps outside, so each
     * way out reaches one of the two listeners.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Shoutcastradio_1615201515_6e7aa522b8.this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows pause instead of play only when the argument is true and the service holds this
     * playlist. Callers pass isPlaying(), true for Preparing and Playing, or false for Stopped and
     * Paused, so true means sound is playing or about to. Example: a Playing broadcast shows
     * pause, while playback of another playlist always shows play.
     */
    private void updatePlayPauseButtons(boolean paused)
    {
        boolean playing = (paused && isPlayingThisPlaylist());
        
        if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
        {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }

        if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
        {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    // True when the given file name exists in the audio cache.
    private boolean hasCachedFile(String fileName)
    {
        // Returns false without touching the file system when the cache service is unbound or the
        // name is null or empty.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * True when the given uri is non-null and differs from lastBadHtml. Example: with lastBadHtml
     * null, any non-null uri passes; after a failed lookup for uri U, U itself is refused until
     * another stream fails. A null uri is always refused.
     */
    private boolean isDifferentFromLastBad(String htmlResponse)
    {
        if (htmlResponse != null && !htmlResponse.equals(lastBadHtml))
        {
            return true;
        }
        return false;
    }

    /**
     * First permission step on Android M and later. After confirmation it opens the system
     * write-settings screen for this package with request code 50. onActivityResult then checks
     * canWriteSettings again and, if it now passes, carries the stored type and track on to the
     * storage permission step.
     */
    private void requestWriteSettingsPermission(int ringToneType, int trackIndex)
    {
        pendingPermissionType = ringToneType;
        pendingPermissionTrack = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
            });
    }

    // Brings the service's playlist in line with the given one, keeping the current track.
    private void syncWithService(Playlist newPlaylist)
    {
        // Does nothing without a service or a new playlist. When the service's playlist is an
        // equal but separate object, the current index is carried over. The service's own index is
        // kept if its item still matches the service's current item; otherwise the current item is
        // searched in the new list, first by item and then by uri. A service playlist that is not
        // equal is left alone.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                // When the service already holds this very object, no index reconciliation is
                // needed and only the player state is copied.
                if (!servicePlaylist.isSameInstance((Object) playlist))
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service index is 4, but after a re-expansion position 4 holds
                    // another item. The current item is looked up instead, found at 6, and 6
                    // becomes the new list's index. An index of -1, or one outside the new list,
                    // is not applied.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service state is copied into the new playlist, and the service then takes
                // the new object, so from here on both sides share it.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Reuses one Toast object and only changes its text, so rapid button taps replace the message
     * shown. Empty or null text shows nothing.
     */
    private void showToast(String aStatusText)
    {
        if (aStatusText == null || aStatusText.length() <= 0)
        {
            return;
        }
        if (statusToast == null)
        {
            statusToast = Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, "", Toast.LENGTH_SHORT);
        }
        if (statusToast != null)
        {
            statusToast.setText(aStatusText);
            statusToast.show();
        }
    }

    /**
     * Tints the play, pause and stop buttons and colors the title and time text. An argument of -1
     * means the toolbar theme's text color; if that theme attribute is absent, primaryColor keeps
     * its previous value. Any other argument becomes primaryColor directly. secondaryColor
     * defaults to primaryColor and takes the theme's accent when the attribute exists. onCreate
     * passes -1; onToolbarSwatchReady passes the status bar color.
     */
    private void applyThemeColor(int aThemeColor)
    {
        int titleTextColor = -1;
        if (aThemeColor == titleTextColor)
        {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(Shoutcastradio_1615201515_6e7aa522b8.this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
            {
                titleTextColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(Shoutcastradio_1615201515_6e7aa522b8.this, toolbarTheme));
                primaryColor = titleTextColor;
            }
        }
        else
        {
            primaryColor = aThemeColor;
        }
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(Shoutcastradio_1615201515_6e7aa522b8.this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
        {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(Shoutcastradio_1615201515_6e7aa522b8.this, toolbarTheme), primaryColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null)
        {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
        {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
        {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null)
        {
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks, in order: mounted external storage, a playlist, a valid index, a non-stream item
     * and, for the ringtone type only, a phone device. Each failure shows a long toast, and the
     * storage and stream toasts name the type. On success it hands the item, the playlist's audio
     * folder and the type to SetRingtoneService, which reports back through RINGTONE_SET or ERROR
     * broadcasts.
     */
    private void setRingtoneOfType(int trackIndex, int aRingtoneType)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(aRingtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null)
        {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(trackIndex))
            {
                audioItem = playlist.getItem(trackIndex);
            }
            if (audioItem != null)
            {
                // Stream items are refused for all three types.
                if (audioItem.type.isStream())
                {
                    Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(aRingtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                // When isPhoneDevice is false, only the ringtone type is refused. Notification and
                // alarm sounds still go ahead.
                if (!isPhoneDevice())
                {
                    if (aRingtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Intent intent = new Intent(Shoutcastradio_1615201515_6e7aa522b8.this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", aRingtoneType);
                startService(intent);
            }
            else
            {
                Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the time view on first use, caches it, and reuses it on later calls. If the layout
     * has no such view, the call does nothing.
     */
    private void setCurrentTimeText(String aText)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(aText);
        }
    }

    /**
     * Sets the playlist's current index, then asks the service to play that position. The index is
     * set before the adapter lookup, so it changes even when the adapter has no item there and the
     * method returns early. Without a service reference nothing is sent. When not bound, the same
     * play intent is used to bind, and the connection callback refreshes the UI; otherwise the UI
     * is refreshed right away.
     */
    private void playTrackAt(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        
        AudioItem audioItem = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
        if(audioItem == null) return;

        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes updateNowPlayingUi read the service's
            // now-playing text again.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Stores the text in statusText, which the saved state and the Stopped handling rely on, and
     * shows it if the title view exists.
     */
    private void setTrackTitle(String trackName)
    {
        statusText = trackName;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(trackName);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException; callers here pass only the three RingtoneManager constants.
     */
    private String getRingtoneTypeName(int aRingtoneType)
    {
        String typeName;
        switch (aRingtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(aRingtoneType));
        }
        return typeName;
    }

    /**
     * Returns "radio_event": the word Radio in lower case followed by the suffix.
     */
    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. It first stores
     * a new playlist, carrying path, source, saved shuffle mode, repeat OFF and owner class, as
     * the manager's current playlist. The EXPAND intent then passes the array ids and asks for a
     * save afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.EXPAND", null, Shoutcastradio_1615201515_6e7aa522b8.this.getApplicationContext(),
            Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Shoutcastradio_1615201515_6e7aa522b8.this);
        builder.path = "Shoutcastradio_1615201515_6e7aa522b8/radio_playlist_13";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClass = getClass().getName();
        Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615201515_6e7aa522b8_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615201515_6e7aa522b8_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615201515_6e7aa522b8_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615201515_6e7aa522b8_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201515_6e7aa522b8_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Points the list at the current playlist. The adapter is created on the first call and
     * retargeted on later ones, then the saved scroll position is restored. If a service is also
     * known, it performs the same one-time automatic start as onServiceConnected. When neither
     * autoPlayTrack nor firstLaunch applies, the else branch returns before the flag reset.
     */
    private void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(
                new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615201515_6e7aa522b8));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null)
        {
            // When called from onCreate, audioService is still null, so for a playlist built from
            // resources the automatic start is left to onServiceConnected.
            if (autoPlayTrack >= 0)
            {
                boolean nowPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !nowPlayingThisPlaylist))
                {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (firstLaunch)
            {
                boolean nowPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !nowPlayingThisPlaylist))
                {
                    playTrackAt(0);
                }
            }
            else return;
            firstLaunch = false;
        }
    }

    /**
     * Named preference file holding the shuffle and repeat modes. It is separate from
     * getPreferences, which is keyed on this activity class and holds the list position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", android.content.Context.MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaybackOrder()
    {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        // valueOf accepts only a ShuffleMode constant name, and setPlaybackOrder stores exactly
        // that through name(). An absent key falls through to the other sources.
        Playlist.ShuffleMode playbackOrder = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (playbackOrder == null)
        {
            if (playlist != null)
            {
                playbackOrder = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                playbackOrder = audioService.getShuffleMode();
            }
            else
            {
                playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }
    
    /**
     * Scrolls to the first fully visible row saved by saveListState, or to row 0 when nothing was
     * saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first completely visible row, using 0 when no row is fully visible; an empty
     * list, for example, reports -1. The playlist's player state and current index are stored with
     * it, and commit writes them synchronously.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1)
            {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Treats the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; without a
     * TelephonyManager the answer is true. Only the ringtone type depends on this check.
     */
    private boolean isPhoneDevice()
    {
        TelephonyManager telManager = (TelephonyManager) Shoutcastradio_1615201515_6e7aa522b8.this.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Below Android M, writing system settings needs no runtime grant, so true is returned; from M
     * on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            allowed = Settings.System.canWrite(Shoutcastradio_1615201515_6e7aa522b8.this);
        }
        return allowed;
    }
    
    /**
     * Only MEDIA_MOUNTED counts; a read-only or removed card returns false.
     */
    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }
    
    /**
     * If the options menu has not created the refresh item yet, the request is kept in
     * refreshInProgress and replayed by onCreateOptionsMenu. Otherwise the item's action view is
     * expanded now and the flag is cleared.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Collapses the refresh item if present and always clears the pending flag, so a stopped
     * refresh is not replayed when the menu is rebuilt.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }
    
    /**
     * Used on Stopped: progress and time text both go back to zero.
     */
    private void resetSeekBar()
    {
        if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null) seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }
    
    /**
     * Brings title, time, progress polling and buttons in line with the service, but only when the
     * service holds this playlist. An inactive service just shows 0:00. The title is read from the
     * service only when the title view reference was dropped, so a title set by broadcasts is not
     * overwritten on each call.
     */
    private void updateNowPlayingUi()
    {
        if (audioService == null || !isPlayingThisPlaylist()) return;
        
        if (!audioService.isActive())
        {
            setCurrentTimeText("0:00");
        }
        else
        {
            if (trackTitleView == null)
            {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int ms = audioService.getPosition();
            if (ms != -1)
            {
                setCurrentTimeText(TimeFormatter.format(ms));
            }
            else
            {
                setCurrentTimeText("0:00");
            }
            // The progress poll starts only while playing. Each call replaces a pending callback,
            // so one chain runs.
            if (audioService.isPlaying() && currentTimeView != null)
            {
                currentTimeView.removeCallbacks(progressUpdater);
                currentTimeView.postDelayed(progressUpdater, 1000);
            }
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Compares content with isSameAs rather than identity, so a separate but equal playlist object
     * still counts. Returns false without a service or a playlist.
     */
    private boolean isPlayingThisPlaylist()
    {
        if (audioService != null && playlist != null)
        {
            return playlist.isSameAs(audioService.getPlaylist());
        }
        return false;
    }
    
    /**
     * Sets the activity's playlist as the manager's current playlist, then sends the SAVE intent
     * with the JSON file name. The PLAYLIST_SAVED reply needs no handling here.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.SAVE", null, Shoutcastradio_1615201515_6e7aa522b8.this,
                Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201515_6e7aa522b8_playlist.json");
        Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Row taps with a negative position are ignored; any other position starts that track through
     * playTrackAt.
     */
    @Override
    public final void onTrackSelected(int track)
    {
        if (track < 0)
        {
            return;
        }
        playTrackAt(track);
        String analyticsEvent = Shoutcastradio_1615201515_6e7aa522b8.getAnalyticsEventName();
        String contentId = Shoutcastradio_1615201515_6e7aa522b8.this.getActivityTitleForAnalytics();
    }

    /**
     * Encodes the action in the group id and the track index in the item id, which
     * onContextItemSelected decodes. Group 6 is track info and is added only for a real item.
     * Groups 1, 2 and 3 are the ringtone, notification and alarm entries, and 4 is share, each
     * gated by its capability flag. An invalid index gives an empty menu.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int track)
    {
        if (playlist != null && playlist.isValidIndex(track))
        {
            AudioItem audioItem = playlist.getItem(track);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, track, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry additionally depends on isPhoneDevice, the same check
            // setRingtoneOfType repeats before starting the service.
            if (canSetRingtone && isPhoneDevice())
            {
                menu.add(1, track, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound)
            {
                menu.add(2, track, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound)
            {
                menu.add(3, track, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare)
            {
                menu.add(4, track, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615201515_6e7aa522b8_activity_title);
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
     * Parent activities come from the activity_000_classes string array.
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
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    /**
     * Empty body with no call to super, so nothing happens here when the user leaves the activity.
     */
    @Override
    protected void onUserLeaveHint()
    {
    }
    
    /**
     * Request 50 comes from the write-settings screen opened by requestWriteSettingsPermission.
     * The result code is ignored and canWriteSettings is checked again instead. If it now passes
     * and a request is pending, the flow continues to the storage permission step; a refusal drops
     * the pending request. super runs afterwards in every case.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        switch (request)
        {
        case 50:
            boolean canWriteSettings = canWriteSettings();
            if (canWriteSettings)
            {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1)
                {
                    checkStoragePermissionAndSet(pendingPermissionType, pendingPermissionTrack);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
            break;
        }
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and starts the current
     * index, or 0 without a playlist. Pause and stop send the service's action intents. Previous
     * and next go through the service only when it is playing this playlist. Otherwise they move
     * the local index and redraw the rows, or show a no-playlist toast.
     */
    @Override
    public void onClick(View v)
    {
        if (v == null)
        {
            return;
        }
        switch (v.getId())
        {
        case R.id.play:
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int track = (playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", track);
                serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(serviceIntent);
                String analyticsEvent = Shoutcastradio_1615201515_6e7aa522b8.getAnalyticsEventName();
                String analyticsCategory = Shoutcastradio_1615201515_6e7aa522b8.this.getActivityTitleForAnalytics();
            }
            break;
        case R.id.pause:
            if (audioService != null)
            {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;
        case R.id.stop:
            if (audioService != null)
            {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;
        case R.id.prev:
            // isPlayingThisPlaylist is true only with a non-null audioService, so the service
            // calls in this branch always have a target.
            boolean playingThisPlaylist = isPlayingThisPlaylist();
            if (playingThisPlaylist)
            {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            else if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.next:
            playingThisPlaylist = isPlayingThisPlaylist();
            if (playingThisPlaylist)
            {
                Intent serviceIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            else if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        // Toggles shuffle: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, each
        // with a toast.
        case R.id.indicator_shuffle:
            Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            break;
        case R.id.indicator_repeat:
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. An absent playlist or mode
            // counts as OFF, so the first tap gives ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
            {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            }
            break;
        }
    }

    /**
     * Decodes a context menu entry: the item id is the track and the group id the action. An id of
     * -1 goes straight to super. Groups 1 to 3 set a ringtone type, going on Android M and later
     * through the write-settings step before the storage step. Group 4 shares, 6 fetches track
     * info, and 11 to 19 drive downloads, cache records and playback of the track. Handled groups
     * return true even when their checks skip the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int track = item.getItemId();
        if (track == -1)
        {
            return super.onContextItemSelected(item);
        }
        int id = item.getGroupId();
        switch (id)
        {
        case 1:
            if (canSetRingtone)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean canWriteSettings = canWriteSettings();
                    if (!canWriteSettings)
                    {
                        requestWriteSettingsPermission(1, track);
                    }
                    else
                    {
                        checkStoragePermissionAndSet(1, track);
                    }
                }
                else
                {
                    checkStoragePermissionAndSet(1, track);
                }
            }
            break;
        case 2:
            if (canSetNotificationSound)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean canWriteSettings = canWriteSettings();
                    if (!canWriteSettings)
                    {
                        requestWriteSettingsPermission(2, track);
                    }
                    else
                    {
                        checkStoragePermissionAndSet(2, track);
                    }
                }
                else
                {
                    checkStoragePermissionAndSet(2, track);
                }
            }
            break;
        case 3:
            if (canSetAlarmSound)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean canWriteSettings = canWriteSettings();
                    if (!canWriteSettings)
                    {
                        requestWriteSettingsPermission(3, track);
                    }
                    else
                    {
                        checkStoragePermissionAndSet(3, track);
                    }
                }
                else
                {
                    checkStoragePermissionAndSet(3, track);
                }
            }
            break;
        case 4:
            if (canShare)
            {
                // The share text comes from buildTrackTitle; only an empty result falls back to
                // the station name.
                Intent shareIntent = null;
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(track);
                    if (audioItem != null)
                    {
                        String trackTitle = buildTrackTitle(audioItem);
                        if (trackTitle.length() == 0)
                        {
                            trackTitle = getString(R.string.listening_to, StationNames.getStationName(Shoutcastradio_1615201515_6e7aa522b8.this, trackIndexOrDefault));
                        }
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
                    }
                    else
                    {
                        Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
            }
            break;
        case 6:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(track);
                if (audioItem != null)
                {
                    // The info is not fetched here. pendingItem is stored and the progress dialog
                    // shown, and onPrepareDialog then starts the lookup for that item.
                    pendingItem = audioItem;
                    showDialog(PROGRESS_DIALOG);
                }
            }
            break;
        case 19:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(track);
                if (audioItem != null)
                {
                    // Without a bound cache service the deletion goes as an intent to
                    // AudioCacheService; with one, the service is called directly. Group 12 below
                    // splits the same way.
                    if (audioCacheService == null)
                    {
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                    else
                    {
                        audioCacheService.deleteDownload(audioItem.uri);
                    }
                }
            }
            break;
        case 18:
            if (audioService != null && playlist != null)
            {
                boolean changed = false;
                // For the track the service is on, playback is stopped before the downloaded size
                // is reset to 0, and the rows are redrawn even without a cache service. Any other
                // track changes only when the cache service is bound.
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(track))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stop();

                    if (audioCacheService != null)
                    {
                        audioCacheService.setDownloadedSize(playlist.getUri(track), 0);
                    }
                    changed = true;
                }
                else
                {
                    if (audioCacheService != null)
                    {
                        audioCacheService.setDownloadedSize(playlist.getUri(track), 0);
                        changed = true;
                    }
                }
                if (changed)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 17:
            // Stop here, and pause in group 16, act only on the track that is current in the
            // service's copy of this playlist.
            if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(track))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;
        case 13:
            if (playlist != null && audioCacheService != null)
            {
                AudioItem audioItem = playlist.getItem(track);
                if (audioItem != null)
                {
                    audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;
        case 16:
            if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(track))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            break;
        case 12:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(track);
                // Only downloadable, non-stream items are downloaded. AUTOPLAY false asks for the
                // download alone.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream())
                {
                    if (audioCacheService == null)
                    {
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                    else
                    {
                        audioCacheService.downloadIfMissing(audioItem.uri);
                    }
                }
            }
            break;
        case 11:
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(track);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream())
                {
                    // Download, then play. A PLAY PendingIntent carries the track, player type,
                    // playlist id, manager prefix, title and a second PendingIntent that reloads
                    // the playlist file. Each PendingIntent gets its own RequestCodes.next()
                    // value. PendingIntents with the same request code and an equal intent resolve
                    // to the same token, so distinct codes keep them apart.
                    int requestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String cacheKey = audioItem.title;
                    Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", track);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null)
                    {
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                    }
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.getPrefix());
                    if (cacheKey != null && !cacheKey.isEmpty())
                    {
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", cacheKey);
                    }
                    Intent loadIntent = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615201515_6e7aa522b8_playlist.json");
                    int loadId = RequestCodes.next();
                    PendingIntent loadPendingIntent = PendingIntent.getService(this, loadId, loadIntent, 0);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                    PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    // The download with automatic playback starts only with a non-null
                    // PendingIntent; otherwise a toast reports the failure.
                    if (autoPlayIntent != null)
                    {
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                        }
                        String analyticsEvent = Shoutcastradio_1615201515_6e7aa522b8.getAnalyticsEventName();
                        String analyticsCategory = Shoutcastradio_1615201515_6e7aa522b8.this.getActivityTitleForAnalytics();
                    }
                    else
                    {
                        Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        // Groups 14 and 15 both play the track.
        case 14:
        case 15:
            playTrackAt(track);
            String analyticsEvent = Shoutcastradio_1615201515_6e7aa522b8.getAnalyticsEventName();
            String analyticsCategory = Shoutcastradio_1615201515_6e7aa522b8.this.getActivityTitleForAnalytics();
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the views, restores saved state, reads the launch intent and then obtains the
     * playlist. When the manager is idle, an expandable playlist is requested with loadPlaylist,
     * and a non-expandable one is built from the resource arrays and shown at once. When the
     * manager is busy, only the refresh state is set up and the list is left to the manager's
     * broadcasts. Services are not bound yet, so any automatic start waits for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(Shoutcastradio_1615201515_6e7aa522b8.this);
        setTitle(R.string.Shoutcastradio_1615201515_6e7aa522b8_activity_title);
        // setInflatedId(NO_ID) leaves the inflated controls with the id from their own layout
        // rather than a replacement; a failed inflate hides the stub.
        ViewStub audioControls = (ViewStub) findViewById(R.id.music_controls);
        if (audioControls != null)
        {
            audioControls.setLayoutResource(R.layout.radio_controls);
            audioControls.setInflatedId(View.NO_ID);
            if (audioControls.inflate() == null)
            {
                audioControls.setVisibility(View.GONE);
            }
        }
        if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null) playButton.setOnClickListener(this);

        if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null) pauseButton.setOnClickListener(this);

        if(stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if(stopButton != null) stopButton.setOnClickListener(this);

        // recyclerView is used right away, so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (trackIndexOrDefault == -1)
        {
            trackIndexOrDefault = StationNames.getTitleResId(Shoutcastradio_1615201515_6e7aa522b8.this);
        }
        boolean fromTrackInfo = false;
        // Saved state brings back the track info dialog data, the refresh flags and the title. A
        // non-null pendingItem marks a lookup that was still running.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                fromTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null)
        {
            // AutoPlayTrack defaults to -1, meaning no requested track. fromNotification keeps a
            // launch from the notification out of firstLaunch.
            int playTrack = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlayTrack = playTrack;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        firstLaunch = (savedInstanceState == null && !fromNotification);

        if (!Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(Shoutcastradio_1615201515_6e7aa522b8.this, R.array.Shoutcastradio_1615201515_6e7aa522b8_track_types, R.array.Shoutcastradio_1615201515_6e7aa522b8_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A saved playlist up to one day old is accepted; 0 is used when the track info
                // dialog was showing or being fetched.
                long maxAge = TimeUnit.DAYS.toMillis(1);
                if (showingTrackInfo || fromTrackInfo)
                {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Shoutcastradio_1615201515_6e7aa522b8.this);
                builder.path = "Shoutcastradio_1615201515_6e7aa522b8/radio_playlist_13";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(Shoutcastradio_1615201515_6e7aa522b8.this, R.array.Shoutcastradio_1615201515_6e7aa522b8_track_files,
                    R.array.Shoutcastradio_1615201515_6e7aa522b8_track_titles, R.array.Shoutcastradio_1615201515_6e7aa522b8_track_descriptions,
                    R.array.Shoutcastradio_1615201515_6e7aa522b8_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaybackOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClass = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        }
        else
        {
            // While a manager job runs, the expandable flag is computed only on a fresh start;
            // after recreation the restored values stand.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(Shoutcastradio_1615201515_6e7aa522b8.this, R.array.Shoutcastradio_1615201515_6e7aa522b8_track_types,
                    R.array.Shoutcastradio_1615201515_6e7aa522b8_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.isExpanding(Shoutcastradio_1615201515_6e7aa522b8.this))
            {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
        // -1 tells applyThemeColor to take the color from the toolbar theme.
        applyThemeColor(-1);
    }
    
    /**
     * Builds the managed dialogs. The track info dialog is built once and reused. Its OK and
     * cancel both clear showingTrackInfo, so a later onPrepareDialog or saved state no longer
     * treats it as showing. The progress dialog's cancel stops the running lookup and removes the
     * dialog, but only when a task is running.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case TRACK_INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;
        case PROGRESS_DIALOG:
            dialog = new ProgressDialog(this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            String message = getString(R.string.getting_track_info);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(PROGRESS_DIALOG);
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
     * Inflates the menu, then keeps or removes the share and refresh items. The refresh item is
     * stored for the animation helpers, and a refresh requested before the menu existed is started
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (showShareAction)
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
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Start showing the ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops any running info lookup and drops the service reference. The blink timer is stopped
     * after super.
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
        if (hideTimer != null) hideTimer.stop();
    }
    
    /**
     * Handles the menu actions. Refresh saves the scroll position first, so refreshList can
     * restore it when the expanded list arrives. Share prefers the service's now-playing text
     * whenever the service is active, even on another playlist, then falls back to the current
     * playlist item and then the station name. The shuffle items are applied but leave handled
     * false, so super also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        String message = "";
        switch (item.getItemId())
        {
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            String analyticsEvent = Shoutcastradio_1615201515_6e7aa522b8.getAnalyticsEventName();
            String analyticsCategory = Shoutcastradio_1615201515_6e7aa522b8.this.getActivityTitleForAnalytics();
            handled = true;
            break;
        case R.id.share:
            if (audioService != null && audioService.isActive())
            {
                String trackTitle = audioService.getNowPlayingText();
                // The no_track placeholder is never shared as a title, and a remote current item
                // still adds its uri.
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                {
                    message = getString(R.string.listening_to, trackTitle);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote())
                {
                    if (message.length() > 0)
                    {
                        message += " ";
                    }
                    message += audioItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                AudioItem audioItem = playlist.getCurrentItem();
                message = buildTrackTitle(audioItem);
            }
            if (message.length() == 0)
            {
                message = getString(R.string.listening_to, StationNames.getStationName(Shoutcastradio_1615201515_6e7aa522b8.this, trackIndexOrDefault));
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            startActivity(intent);
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.goto_current_track:
            Toast.makeText(Shoutcastradio_1615201515_6e7aa522b8.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.shuffle_mode_on:
            setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }
    
    /**
     * Saves the list position each time the activity leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Runs on each showDialog. For TRACK_INFO_DIALOG it fills each section from the trackInfo
     * fields, showing heading, divider and text together only when the text is non-empty. For
     * PROGRESS_DIALOG it starts the lookup for pendingItem, choosing the task by item type. Its
     * callbacks remove the progress dialog before showing the result.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
        case TRACK_INFO_DIALOG:
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    String title;
                    // An empty title falls back to the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        title = trackInfoTitle;
                    }
                    else
                    {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleView.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null)
                    {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null)
                    {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null)
                    {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null)
                    {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null)
                    {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null)
                    {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a post, after the new text has
                        // been laid out; only a visible description restores it.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null)
                    {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case PROGRESS_DIALOG:
            final AudioItem audioItem = pendingItem;
            if (audioItem != null)
            {
                // Streams are queried for stream info unless this uri was the last one to fail. In
                // that case the dialog shows empty info straight away.
                if (audioItem.type.isStream())
                {
                    boolean eligible = isDifferentFromLastBad(audioItem.uri);
                    if (eligible)
                    {
                        pendingItem = audioItem;
                        StreamInfoTask2.Listener listener = new StreamInfoTask2.Listener()
                        {
                            @Override
                            public final void onStreamInfo(StreamInfo streamInfo)
                            {
                                // A null or empty answer records the uri in lastBadHtml, so the
                                // next request for the same stream skips the lookup.
                                if (streamInfo == null || streamInfo == StreamInfo.empty())
                                {
                                    lastBadHtml = audioItem.uri;
                                }
                                showTrackInfo(audioItem, streamInfo);
                            }
                        };
                        StreamInfoTask2 obtainStreamInfo = new StreamInfoTask2(listener);
                        infoTask = obtainStreamInfo;
                        obtainStreamInfo.execute(new String[] { audioItem.uri });
                    }
                    else
                    {
                        showTrackInfo(audioItem, StreamInfo.empty());
                    }
                }
                else
                {
                    pendingItem = audioItem;
                    // File items use this listener, which clears infoTask and pendingItem and
                    // posts the dialog update. A null or empty title falls back to the item's
                    // title, and null tags become empty strings.
                    AudioInfoTask.Listener listener = new AudioInfoTask.Listener()
                    {
                        @Override
                        public final void onTrackInfo(final String title, final String artist, final String album, final String year)
                        {
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(PROGRESS_DIALOG);
                                        trackInfoTitle = (title != null && title.length() > 0 ? title : audioItem.title);
                                        trackInfoArtist = (artist != null ? artist : "");
                                        trackInfoAlbum = (album != null ? album : "");
                                        trackInfoYear = (year != null ? year : "");
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = audioItem.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(TRACK_INFO_DIALOG);
                                    }
                                });
                            }
                        }
                    };
                    // Asset items are opened from the assets, under the playlist's audio folder
                    // when one is set. Example: folder music and uri a.mp3 open music/a.mp3. An
                    // IOException shows the dialog with title and description only.
                    if (audioItem.isAsset())
                    {
                        AudioInfoTask infoTask2 = new AudioInfoTask(listener);
                        infoTask = infoTask2;
                        try
                        {
                            String assetFile = audioItem.uri;
                            String assetFolder = playlist != null ? playlist.audioFolder : null;
                            if (assetFolder != null && !"".equals(assetFolder))
                            {
                                assetFile = assetFolder + "/" + assetFile;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetFile);
                            infoTask2.execute(new AssetFileDescriptor[] { fd });
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(PROGRESS_DIALOG);
                                        trackInfoTitle = audioItem.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = audioItem.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(TRACK_INFO_DIALOG);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Other file items go through StreamInfoTask with the same listener, given
                        // the uri.
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        infoTask = streamTask;
                        String fileName = audioItem.uri;
                        streamTask.execute(new String[] { fileName });
                    }
                }
            }
            else if (mainHandler != null)
            {
                // Without a pending item there is nothing to look up, for example after recreation
                // with no saved item, so the progress dialog is removed in a post.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(PROGRESS_DIALOG);
                    }
                });
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Request codes 1 to 3 are the ringtone types used in checkStoragePermissionAndSet; on a
     * grant, the stored track is set as that type. A denial or an empty result does nothing. The
     * pending fields are cleared after each result, including codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setRingtoneOfType(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setRingtoneOfType(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setRingtoneOfType(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * When returning to an expandable playlist, ads are reset and the manager's saved status
     * decides the refresh. EXPANDED runs the expansion again, SAVED reloads the file with a
     * one-day limit, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = TimeUnit.DAYS.toMillis(1);
                loadPlaylist(maxAge);
            }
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
     * Records that the instance is being retained across a configuration change; onPause clears
     * the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * The keys here mirror the reads in onCreate. The scroll offset is taken from the live dialog
     * only while it is showing; otherwise TrackInfoScrollY is not written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
            {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService and AudioCacheService once per start, with bindRequested keeping a
     * pending bind from being repeated. The cache bind sits in the same block, so it happens only
     * together with a new player bind. Receivers are then registered for player, ringtone and
     * playlist broadcasts. The final UI refresh has an effect only if a service is already
     * connected.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound)
        {
            if (!bindRequested)
            {
                bindRequested = true;
                // The START action with player type 3 travels only in the bind intent.
                // BIND_AUTO_CREATE creates the service if it is not running.
                Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, Shoutcastradio_1615201515_6e7aa522b8.this, AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updateNowPlayingUi();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is busy saving or
     * expanding, and the cache task is cancelled. Both services are unbound if bound, all
     * receivers are unregistered, cached views are dropped and the refresh animation stops.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound)
        {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Applies the extracted colors. A toolbar color other than -1 paints the controls bar, and the
     * status bar color goes to applyThemeColor, where -1 means the theme's own text color.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int statusBarColor)
    {
        if (toolbarColor != -1)
        {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
            {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColor(statusBarColor);
    }


    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Turns player broadcasts into UI updates, and ignores each broadcast unless the service holds
     * this playlist. State changes adjust title, buttons, progress and the blink timer, then
     * redraw the rows. Position changes update the seek bar and time, and now-playing text and
     * errors replace the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
            {
                String newState = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant, because valueOf accepts
                // nothing else.
                switch (AudioService.PlaybackState.valueOf(newState))
                {
                // Preparing shows pause, stops the blink and resets progress. Paused shows play
                // and starts the blink. Stopped resets progress and blanks a real title. Playing
                // restarts polling through updateNowPlayingUi.
                case Preparing:
                    if (audioService != null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
                    if (hideTimer != null && currentTimeView != null)
                    {
                        hideTimer.stop();
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null)
                    {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    if (hideTimer != null && currentTimeView != null)
                    {
                        hideTimer.stop();
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle("");
                    }
                    break;
                case Playing:
                    updateNowPlayingUi();
                    updatePlayPauseButtons(true);
                    if (hideTimer != null && currentTimeView != null)
                    {
                        hideTimer.stop();
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    updatePlayPauseButtons(false);
                    if (hideTimer != null)
                    {
                        hideTimer.start();
                    }
                    break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string. While the service is stopped, real text
                // is replaced by blank whenever the current title is anything other than no_track,
                // as the Stopped handler does.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
                    {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
            {
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorText != null)
                {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's replies. A loaded or expanded playlist replaces the
     * activity's playlist with repeat OFF and the saved shuffle mode, is synced with the service,
     * and the list is refreshed. A load also saves the playlist back and updates the player UI. A
     * failed load triggers an expansion, and ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist is replaced, so it compares against the old list. A
                // service without a playlist also counts, so it receives the new one.
                boolean nowPlayingThisPlaylist = (audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playbackOrder = getPlaybackOrder();
                Playlist loadedPlaylist = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playbackOrder;
                    syncWithService(playlist);

                    refreshList();

                    // After loading, the adjusted playlist is sent back to the manager to be
                    // saved.
                    savePlaylist();
                    if (nowPlayingThisPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlayingUi();
                    if (audioService != null && isPlayingThisPlaylist())
                    {
                        if (audioService.getState() == AudioService.PlaybackState.Paused)
                        {
                            if (hideTimer != null)
                            {
                                hideTimer.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean nowPlayingThisPlaylist = (audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playbackOrder = getPlaybackOrder();
                Playlist loadedPlaylist = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playbackOrder;
                    syncWithService(playlist);

                    refreshList();

                    if (nowPlayingThisPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The animation stops even when the manager delivered no playlist.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // This local statusText hides the field. The extra must name a PlaylistStatus
                // constant for valueOf.
                String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusText != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status)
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
    
    /**
     * Background pass that reconciles the cache service's records with the playlist and the
     * player. doInBackground returns true when any record changed, and onPostExecute then redraws
     * the rows unless the pass was cancelled. The loops check isCancelled before each track, so
     * onStop's cancel ends the pass early.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1615201515_6e7aa522b8 owner;
        
        @Override
        protected final Object doInBackground(Object ... params)
        {
            Playlist currentPlaylist = owner.playlist;
            boolean result = false;
            // Without a playlist or a cache service there is nothing to reconcile, and false is
            // returned.
            if (currentPlaylist == null || owner.audioCacheService == null)
            {
                if (owner.playlist != null)
                {
                    AudioCacheService cacheService = owner.audioCacheService;
                }
                return result;
            }
            // isCacheEnabled decides whether downloaded files count at all; isAutoDownloadEnabled
            // lets queued records start downloading.
            boolean keepStreamingAudio = CachePrefs.isCacheEnabled();
            boolean processQueue = CachePrefs.isAutoDownloadEnabled();
            if (owner.audioService != null)
            {
                boolean playingThisPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                // When the service is on another playlist, AudioItem.empty() is compared instead.
                // Every PLAYING or STREAMING record is then set to STOPPED, because
                // playingThisPlaylist is false.
                AudioItem nowPlaying = (playingThisPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty());
                int numTracks = owner.playlist.size();
                for (int track = 0; track < numTracks && !isCancelled(); track++)
                {
                    AudioItem audioItem = owner.playlist.getItem(track);
                    if (audioItem != null)
                    {
                        String key = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(nowPlaying);
                        if (owner.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = owner.audioCacheService.getItem(key);
                            if (cacheItem.downloaded)
                            {
                                // A record counts as downloaded only while isCacheEnabled is
                                // on and its local file exists. Otherwise the flag is cleared.
                                boolean hasLocalFile = (keepStreamingAudio && owner.hasCachedFile(cacheItem.localFile));
                                if (!hasLocalFile)
                                {
                                    owner.audioCacheService.setDownloaded(key, false);
                                    result = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                // A DOWNLOADED state without the downloaded flag is settled by the
                                // file. A file present sets the flag; no file resets the state to
                                // NONE. Both count as a change.
                                boolean hasLocalFile = (keepStreamingAudio && owner.hasCachedFile(cacheItem.localFile));
                                if (hasLocalFile)
                                {
                                    owner.audioCacheService.setDownloaded(key, true);
                                }
                                else
                                {
                                    owner.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                result = true;
                            }
                            // Example: with auto-download on, a QUEUED downloadable file item
                            // leads to downloadIfMissing. A PLAYING record for a track that is not
                            // current becomes STOPPED.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            if (processQueue && cacheState == CacheItem.CacheState.QUEUED)
                            {
                                if (audioItem.isDownloadable() && !audioItem.type.isStream())
                                {
                                    owner.audioCacheService.downloadIfMissing(audioItem.uri);
                                }
                            }
                            else
                            {
                                if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                {
                                    if (!playingThisPlaylist || !isCurrentItem)
                                    {
                                        owner.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                        }
                        // The current track's record mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused. A stopped service leaves the record
                        // unchanged.
                        if (playingThisPlaylist && isCurrentItem)
                        {
                            if (owner.audioService.isPlaying())
                            {
                                if (owner.audioService.isStreaming())
                                {
                                    owner.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    owner.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                }
                                result = true;
                            }
                            else if (owner.audioService.isPaused())
                            {
                                owner.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
                return result;
            }
            else
            {
                // Without a player, only the downloaded flags are reconciled. Example: a set flag
                // with its file present is skipped and not counted; a set flag whose file is gone
                // is cleared and counted.
                int numTracks = owner.playlist.size();
                for (int track = 0; track < numTracks && !isCancelled(); track++)
                {
                    AudioItem audioItem = owner.playlist.getItem(track);
                    if (audioItem == null)
                    {
                        continue;
                    }
                    String key = audioItem.uri;
                    if (owner.audioCacheService.contains(key))
                    {
                        CacheItem cacheItem = owner.audioCacheService.getItem(key);
                        if (cacheItem.downloaded)
                        {
                            boolean hasLocalFile = (keepStreamingAudio && owner.hasCachedFile(cacheItem.localFile));
                            if (hasLocalFile)
                            {
                                continue;
                            }
                            owner.audioCacheService.setDownloaded(key, false);
                        }
                        else
                        {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                            {
                                continue;
                            }
                            boolean hasLocalFile = (keepStreamingAudio && owner.hasCachedFile(cacheItem.localFile));
                            if(hasLocalFile)
                            {
                                owner.audioCacheService.setDownloaded(key, true);
                            }
                            else
                            {
                                owner.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                            }
                        }
                        result = true;
                    }
                }
                return result;
            }
        }
        
        /**
         * The result is a boxed Boolean from doInBackground. Rows are redrawn only for a pass that
         * was not cancelled and changed something.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            boolean changed = (Boolean) result;
            if (!isCancelled() && changed)
            {
                if (owner.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        
        @Override
        protected final void onCancelled()
        {
        }
    }

    /** StreamInfoResultListener's accessor: the stream info goes to the dialog. */
    static void showStreamInfo(Shoutcastradio_1615201515_6e7aa522b8 page, AudioItem item, StreamInfo info) {
        // Runs showTrackInfo, which clears infoTask and pendingItem at once and posts the dialog
        // work to mainHandler.
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615201515_6e7aa522b8 page) {
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615201515_6e7aa522b8 page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615201515_6e7aa522b8 page) {
        page.pendingItem = null;
    }
}
