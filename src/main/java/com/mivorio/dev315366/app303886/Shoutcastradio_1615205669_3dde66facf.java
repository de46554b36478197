/*
 * Runs a radio screen that lists a playlist in a RecyclerView and controls playback by sending
 * action intents to a bound AudioService. A row context menu offers track info, sharing,
 * ringtone-type settings and cache work through AudioCacheService. The playlist is built at once
 * from four resource arrays. When those arrays mark it expandable, a playlist manager service
 * loads, expands and saves it instead, passing results through a static slot and local broadcasts.
 * onStart binds both services and registers three receivers, and onStop saves, unbinds and
 * unregisters. A one-time auto-play runs wherever playlist and service first meet.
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
import android.content.res.AssetManager;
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
 * Acts as the click listener for its own control buttons. Through the three PlaylistAdapter
 * arguments it also receives row clicks and row context-menu creation, and the row index it gets
 * back is used directly as the playlist index.
 */
public class Shoutcastradio_1615205669_3dde66facf extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * The screen's playlist. It is null until it is built or delivered by the manager. In
     * onServiceConnected it is replaced by the service's own instance when the two are isSameAs,
     * so later index and mode changes land on one shared object.
     */
    private Playlist playlist;

    private static boolean firstLaunch = true;

    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it with
     * the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Primary toolbar color last reported by onToolbarSwatchReady, painted onto the music controls
     * background.
     */
    private int toolbarColor;
    private boolean configRetained;

    /**
     * playlistExpandable selects the manager path: load and expand, save in onStop, re-sync in
     * onRestart. It survives recreation through the saved state. autoPlayPending starts true only
     * on a fresh launch not opened from a notification, and it is cleared once auto-play has been
     * considered.
     */
    private boolean playlistExpandable, autoPlayPending;
    /**
     * Row requested by the "AutoPlayTrack" extra, or -1 for none. When set it takes precedence
     * over autoPlayPending, and it is reset to -1 after one attempt.
     */
    private int autoPlayIndex = -1;

    /**
     * progressPending means the refresh action should spin as soon as its menu item exists.
     * refreshPending means the options menu keeps a refresh item at all. Both are saved across
     * recreation.
     */
    private boolean progressPending, refreshPending;

    private PlayerType playerMode = PlayerType.STREAM;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * bindRequested covers the gap between bindService and onServiceConnected, so onStart does not
     * issue a second bind. serviceBound and cacheBound decide whether onStop unbinds, and onStop
     * resets bindRequested only together with an audio unbind.
     */
    private boolean serviceBound = false, cacheBound, bindRequested = false;

    /**
     * Taken from the binder on connect. It is kept after onStop unbinds and dropped only in
     * onDestroy, so the null checks on it still pass between a stop and the next connection.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private CacheSession cacheInfo;

    /**
     * Registers and unregisters every local receiver here. It is obtained in onCreate, before
     * onStart first needs it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Root view of the track-info dialog, created in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * The refresh menu item while the menu keeps one, otherwise null. showRefreshAction and
     * hideRefreshAction expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * A stream URI that isDifferentFromLastHtml rejects, so info for that stream is shown without
     * a fetch. It is written only from the saved instance state and saved again on each
     * onSaveInstanceState.
     */
    volatile String lastBadHtml;

    /**
     * Item whose info is being fetched. The info menu entry sets it before the progress dialog
     * opens. It is saved as a Parcelable so a recreated screen fetches again, and it is cleared
     * once a result arrives or the fetch is cancelled. infoTask holds the running fetch so
     * onDestroy and the progress dialog's cancel can stop it.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;

    /**
     * -1 marks it unset. onCreate fills it from AppResources.getTitleResId, and it is passed to
     * AppResources.getStationName for the fallback share text.
     */
    int themeColor = -1;

    /**
     * Id given to both the statically built playlist and the one sent out for expansion.
     */
    private static final String PLAYLIST_ID = "Shoutcastradio_1615205669_3dde66facf/radio_playlist_69";
    /**
     * One file name is used for load, save and expand requests and for the reload intent packed
     * into cached playback, so all of them work on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615205669_3dde66facf_playlist.json";

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }


    /**
     * Installs the adapter on the first call and afterwards only swaps its playlist. It then
     * restores the saved scroll position and consumes the one-time auto-play if the service is
     * already known. Example: autoPlayIndex 2 with a stopped service plays row 2, then
     * autoPlayIndex becomes -1 and autoPlayPending false. With no service yet, both stay set for
     * onServiceConnected.
     */
    private void updatePlaylistView() {
        // With no list view the playlist is not shown and auto-play stays pending.
        if (recyclerView == null)
            return;
        // The activity is passed three times: as context, as row-click listener and as
        // context-menu listener.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205669_3dde66facf));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Runs after the adapter has its data, so the saved row refers to the new list.
        restoreListScroll();

        // Both must exist. Otherwise the auto-play fields are left untouched for the service
        // connection callback to consume.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean playlistsMatch = playlist.isSameAs(audioService.getPlaylist());
                // Plays only when the service is stopped, or paused on a different playlist. A
                // service playing anything, or paused on this same playlist, is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                // Without an explicit index, row 0 plays only while a fresh-launch auto-play is
                // pending.
                if (!autoPlayPending)
                    return;
                boolean playlistsMatch = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrack(0);
                }
            }
            // Cleared after either branch, so auto-play is tried at most once per launch.
            autoPlayPending = false;
        }
    }


    /**
     * Scrolls to the row saved by saveListState, or to row 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt(SAVED_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }


    /**
     * Stores the first fully visible row, the player state name and the current track index in the
     * activity's own preferences. Example: when no row is fully visible,
     * findFirstCompletelyVisibleItemPosition returns -1 and row 0 is stored.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1)
                index = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(SAVED_LIST_INDEX, index);
                    if (playlist != null) {
                        editor.putString(SAVED_PLAYER_STATE, playlist.playerState.name());
                        editor.putInt(SAVED_TRACK_INDEX, playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored by the time onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }


    /**
     * Named preference file holding the PLAYLIST_MODE and REPEAT_MODE entries. List position and
     * track index go instead to getPreferences, which keeps a file for this activity alone.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(PREFS_TAG, MODE_PRIVATE);
    }


    /**
     * Yields "radio_event" by lower-casing the type word and appending the suffix.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }


    /**
     * Asks the playlist manager to expand the playlist from the track resources of this activity
     * and to save it afterwards.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615205669_3dde66facf_PlaylistManager.class);
        // The manager's static current-playlist slot gets a playlist built only from id, shuffle
        // mode, repeat mode and owner, and it is set before the service starts. The track data
        // travels separately as resource-array ids in the extras.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615205669_3dde66facf_PlaylistManager.setCurrentPlaylist(builder.build());
        // Files, titles, descriptions and track types are passed by resource id rather than by
        // content.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205669_3dde66facf_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205669_3dde66facf_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205669_3dde66facf_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205669_3dde66facf_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Starts the refresh spinner, or marks it pending if the options menu does not exist yet.
        // PlaylistManagerReceiver stops it on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
        showRefreshAction();
    }


    /**
     * Wires the controls and the list and restores track-info and refresh state from a saved
     * bundle. It then decides auto-play and either builds the playlist at once or asks the manager
     * for it. Service binding waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205669_3dde66facf_activity_title);

        // The stub is swapped for the radio_controls layout. NO_ID keeps whatever id that layout
        // gives its own root instead of overriding it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        // Buttons are looked up only if not yet known, and this activity handles their clicks in
        // onClick.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip a
        // full layout pass for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means not yet set, so a value already present is kept.
        if (themeColor == -1)
            themeColor = AppResources.getTitleResId(this);

        boolean showingTrackInfo;
        // Two flags share this name. The field keeps whether the info dialog was showing, while
        // the local copy is also true when a fetch was still pending. The age passed to
        // loadPlaylistFile below tests both.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(TRACKINFO_SHOWING);
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(TRACKINFO_LAST_BAD_HTML);
            // A restored pending item makes the progress dialog start the fetch again when it is
            // prepared again.
            pendingItem = (AudioItem) savedInstanceState.getParcelable(TRACKINFO_GETTING);
            if (pendingItem != null)
                showingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLLY, 0);

            // Restoring statusText shows the last title right away, before the service reports
            // anything.
            statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY);
            refreshPending = savedInstanceState.getBoolean(SAVED_REFRESH_ACTION_READY);
            playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_IS_EXPANDABLE);
        } else {
            showingTrackInfo = false;
        }

        boolean launchedFromNotification;

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is missing, meaning no requested row.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            launchedFromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            launchedFromNotification = false;
        }
        // Auto-play is armed only on a fresh start. Recreation and a launch from the playback
        // notification never start a track by themselves.
        autoPlayPending = ((savedInstanceState == null) && !launchedFromNotification);

        // When the manager is idle, this instance decides the playlist source. When the manager is
        // busy, the playlist stays null here and arrives later through PlaylistManagerReceiver.
        if (!Shoutcastradio_1615205669_3dde66facf_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615205669_3dde66facf_track_types,
                    R.array.Shoutcastradio_1615205669_3dde66facf_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // The age limit is 24*60*60*1000 = 86,400,000 ms, which is one day. It becomes 0
                // when the track-info dialog was showing or being fetched. Example: a fresh start
                // sends one day, and recreation with the dialog open sends 0.
                loadPlaylistFile(!this.showingTrackInfo && !showingTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                // Build the statically defined playlist.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = PLAYLIST_ID;
                // withResources returns a builder holding the tracks from the four arrays. Source,
                // modes and owner are then set on that returned builder.
                Playlist.PlaylistBuilder loaded = builder.withResources(this,
                        R.array.Shoutcastradio_1615205669_3dde66facf_track_files,
                        R.array.Shoutcastradio_1615205669_3dde66facf_track_titles,
                        R.array.Shoutcastradio_1615205669_3dde66facf_track_descriptions,
                        R.array.Shoutcastradio_1615205669_3dde66facf_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getPlaylistMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                // A static playlist is ready immediately, but auto-play still waits here unless
                // the service happens to be connected already.
                updatePlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh instance the flags are recomputed from the resources. After
                // recreation the restored values are kept.
                refreshPending = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1615205669_3dde66facf_track_types,
                        R.array.Shoutcastradio_1615205669_3dde66facf_track_files);
            }
            // An expansion already in progress gets its spinner back.
            if (Shoutcastradio_1615205669_3dde66facf_PlaylistManager.isExpanding(this))
                showRefreshAction();
        }

        // Let the user adjust the volume level of the streaming audio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The same ad container is loaded again in onDelayedAdLoad.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // -1 makes applyThemeColors take the text color of the toolbar theme.
        applyThemeColors(-1);
    }


    /**
     * Cancels the running info task and forgets the pending item before the base teardown. The
     * service reference is dropped as well.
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
        // Stopped after the base teardown so no further visibility toggles run on the time view.
        if (blinker != null) blinker.stop();
    }


    /**
     * Expands the refresh item's action view at once when the item exists. Otherwise
     * progressPending stays true, and onCreateOptionsMenu calls back here once it finds the item.
     */
    private void showRefreshAction() {
        boolean setPendingFlag;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            setPendingFlag = false;
        } else {
            setPendingFlag = true;
        }

        progressPending = setPendingFlag;
    }


    /**
     * Collapses the action view if there is one and always clears progressPending, so a later menu
     * creation does not restart the spinner.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);

        progressPending = false;
    }


    /**
     * When showShareAction holds, share is forced into the toolbar with its own icon; otherwise it
     * is removed. The refresh item exists only while refreshPending holds, and a spinner requested
     * earlier starts as soon as the item is found.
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
        } else
            menu.removeItem(R.id.share);

        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Hands the inflater and the menu to the base class's three-argument overload.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Returns true for handled items. Items left at false also reach super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean sawit;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                sawit = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so the new rows reopen at the same
                // place.
                saveListState();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                sawit = true;
                break;

            // Repeat items act only with a playlist; without one they count as unhandled.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    sawit = true;
                    break;
                }
                sawit = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    sawit = true;
                    break;
                }
                sawit = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    sawit = true;
                    break;
                }
                sawit = false;
                break;

            // Builds the share text from the best source available. While the service is active it
            // uses the now-playing text plus a remote item's URI. Otherwise it uses the screen's
            // current track, and failing that the station name. Example: title "Song A" with a
            // remote item gives listening_to formatted with "Song A", then a space and the item's
            // URI.
            case R.id.share: {
                String message = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    // Empty text and the no_track placeholder are not shared as titles.
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track)))
                        message = getString(R.string.listening_to, title);
                    AudioItem nowPlaying = audioService.getCurrentItem();
                    if (nowPlaying != null && nowPlaying.isRemote()) {
                        if (message.length() > 0)
                            message += " ";
                        message += nowPlaying.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeTrack(playlist.getCurrentItem());
                }
                if (message.length() == 0)
                    message = getString(R.string.listening_to, AppResources.getStationName(
                            this, themeColor));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sharingIntent);

                sawit = true;
                break;
            }

            // Shuffle items change the mode silently and still report unhandled, so the base class
            // also sees them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                sawit = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                sawit = false;
                break;

            // The stop request goes to the service as an intent rather than a direct call.
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass()));
                sawit = true;
                break;

            default:
                sawit = false;
                break;
        }
        return (sawit || super.onOptionsItemSelected(item));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each button becomes an intent to the service's class. The exception is prev and next when
     * the service is not on this playlist: then the screen's own cursor moves and the rows are
     * redrawn. Shuffle toggles the saved mode, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        int id = v.getId();
        if (id == R.id.play) {
            // Play hands over this playlist first, then sends its current index, or 0 without a
            // playlist. The player-type value 3 is set both on the service field and in the extra.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass());
                int index = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null)
                startService(new Intent(
                        audioService.getPauseAction(),
                        null, this, audioService.getClass()));
        } else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass()));
        } else if (id == R.id.prev) {
            // Forwards to the service only when it plays this same playlist; otherwise skipping
            // would move a different list.
            if (isPlayingPlaylist()) {
                startService(new Intent(
                        audioService.getPreviousAction(),
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(
                        audioService.getSkipAction(),
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceType.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // A missing playlist or repeat mode counts as getDefaultRepeatMode(), which is OFF, so
            // the first tap then selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ?
                    playlist.repeatMode : getDefaultRepeatMode();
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


    /**
     * True only when the service holds a playlist that isSameAs this screen's. UI updates and the
     * service receiver are gated on it, so playback of a different playlist is not reflected here.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.isSameAs(audioService.getPlaylist());
    }


    /**
     * Moves the cursor first, so the row becomes current even when nothing plays. Playback starts
     * only when the adapter has an item at that row and a service reference exists.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            // setAutoPlay(false) is set before the play intent is started.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());

            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
            // The title view reference is cleared after the play intent. The next updatePlaybackUi
            // then fetches the view again and writes the new now-playing text.
            startService(intent);
            trackTitleView = null;
            // When not bound, it binds with the same play intent, and onServiceConnected then
            // refreshes the UI. When already bound, the refresh happens here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }


    /**
     * Negative rows, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public final void onAudioItemClick(int rowIndex) {
        if (rowIndex < 0)
            return;
        playTrack(rowIndex);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }


    /**
     * From API 23 the system decides through Settings.System.canWrite; below that the answer is
     * always true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        return true;
    }


    /**
     * Remembers the request code and the row, which is kept in pendingAudioType, and asks the
     * user. OK opens the system write-settings screen, and onActivityResult with
     * REQUEST_SYSTEM_SETTINGS continues to the storage-permission step. Any other answer, or
     * cancelling, forgets both values.
     */
    private void setAudioWithWriteSettingsPermission(int requestCode, int rowIndex) {
        pendingRequestCode = requestCode;
        pendingAudioType = rowIndex;

        showChoiceDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(
                                        "android.settings.action.MANAGE_WRITE_SETTINGS");
                                // The package: URI selects which app's write-settings screen
                                // opens, so it names this application's package.
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, REQUEST_SYSTEM_SETTINGS);
                                break;
                            }

                            // default falls into the negative case, so any button other than OK
                            // clears the pending request.
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingAudioType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingAudioType = -1;
                    }
                });
    }


    /**
     * Each entry gets the row index as its item id and the action as its group id, which
     * onContextItemSelected decodes. Rows outside the playlist get no menu. With the enable flags
     * as initialized, only the info and share entries are added.
     */
    @Override
    public final void onCreateRowContextMenu(ContextMenu menu, int rowIndex) {
        if (playlist == null || !playlist.isValidIndex(rowIndex))
            return;
        AudioItem item = playlist.getItem(rowIndex);

        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_FULLINFO, rowIndex, 0, R.string.audio_context_menu_track_info);
        } else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Ringtone needs a phone radio as well as the flag.
        if (ringtoneEnabled && hasPhoneService())
            menu.add(MENU_RINGTONE, rowIndex, 0, R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
            menu.add(MENU_NOTIFICATION, rowIndex, 0, R.string.audio_context_menu_notification_sound);
        if (alarmEnabled)
            menu.add(MENU_ALARM, rowIndex, 0, R.string.audio_context_menu_alarm_sound);
        if (shareEnabled)
            menu.add(MENU_SHARE, rowIndex, 0, R.string.audio_context_menu_share);
    }


    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * Defaults to true when no telephony service is returned. It is false only when the phone type
     * is PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        boolean sawit = true;

        TelephonyManager phoneService =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneService != null) {
            int phoneType = phoneService.getPhoneType();
            sawit = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return sawit;
    }


    /**
     * Checks in order for mounted storage, a playlist, a valid row, a non-stream item, and a phone
     * radio for ringtones; each failure shows its own toast. When all pass, it hands the item, the
     * playlist's audio folder and the RingtoneManager type to SetRingtoneService. The toast paths
     * call getAudioTypeLabel, which throws for any setAs other than the three types.
     */
    private void setAsAudioType(int rowIndex, int setAs) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getAudioTypeLabel(setAs)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(rowIndex) ? playlist.getItem(rowIndex) : null;
            if (audioItem != null) {
                if (audioItem.type.isStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getAudioTypeLabel(
                                    setAs)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasPhoneService() && setAs == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", setAs);
                        startService(ringtoneIntent);
                    }
                }
            } else
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Decodes the menu built in onCreateRowContextMenu: the item id is the row and the group id
     * the action. An id of -1, or a group not handled here, goes to super, whose answer is
     * returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean sawit;
        int rowIndex = item.getItemId();
        if (rowIndex != -1) {
            sawit = true;
            int groupId = item.getGroupId();
            switch (groupId) {
                // The item is stashed first because onPrepareDialog for DIALOG_GETTING_INFO reads
                // pendingItem to start the fetch.
                case MENU_FULLINFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(rowIndex);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_INFO);
                        }
                    }
                    break;

                // Write-settings access is settled first. The storage-permission step follows
                // either at once or after the settings screen returns.
                case MENU_RINGTONE:
                    if (ringtoneEnabled) {
                        if (!canWriteSettings())
                            setAudioWithWriteSettingsPermission(REQUEST_SET_RINGTONE, rowIndex);
                        else
                            setAudioWithStoragePermission(REQUEST_SET_RINGTONE, rowIndex);
                    }
                    break;

                case MENU_NOTIFICATION:
                    if (notificationEnabled) {
                        if (!canWriteSettings())
                            setAudioWithWriteSettingsPermission(REQUEST_SET_NOTIFICATION, rowIndex);
                        else
                            setAudioWithStoragePermission(REQUEST_SET_NOTIFICATION, rowIndex);
                    }
                    break;

                case MENU_ALARM:
                    if (alarmEnabled) {
                        if (!canWriteSettings())
                            setAudioWithWriteSettingsPermission(REQUEST_SET_ALARM, rowIndex);
                        else
                            setAudioWithStoragePermission(REQUEST_SET_ALARM, rowIndex);
                    }
                    break;

                // Share text comes from describeTrack, with the station name as fallback. A null
                // playlist or item only shows a toast, and no share intent starts.
                case MENU_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(rowIndex);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                if (message.length() == 0)
                                    message = getString(R.string.listening_to, AppResources.getStationName(
                                            this, themeColor));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Downloads a downloadable, non-stream item and attaches a play request. A
                // PendingIntent to AudioService's PLAY action carries the row, player type 3,
                // playlist id, manager prefix and title. It also carries a second PendingIntent
                // that loads PLAYLIST_FILENAME. A bound cache service gets the request directly;
                // otherwise a DOWNLOAD intent with AUTOPLAY true starts the cache service.
                case MENU_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(rowIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                            // Each PendingIntent gets a fresh code from RequestCodes.next(). That
                            // keeps it from matching an earlier one, which with flags 0 would keep
                            // the earlier extras.
                            int requestCode = RequestCodes.next();
                            Playlist thisPlaylist = playlist;
                            String title = audioItem.title;
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", rowIndex);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (thisPlaylist != null)
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", thisPlaylist.id);
                            intent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615205669_3dde66facf_PlaylistManager.getPrefix());
                            // A null or empty title is left out of the extras.
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE",
                                        title);
                            }
                            Intent reloadIntent = Shoutcastradio_1615205669_3dde66facf_PlaylistManager.createLoadIntent(
                                    this, PLAYLIST_FILENAME);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), reloadIntent, 0));
                            PendingIntent playIntent = PendingIntent.getService(
                                    this, requestCode, intent, 0);
                            // A null PendingIntent means no play request can be attached, which is
                            // reported by toast.
                            if (playIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                            audioItem.uri, false, true, playIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(cacheIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    break;

                // Same eligibility as caching, but download only: AUTOPLAY false and no play
                // intent.
                case MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(rowIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                            if (audioCacheService != null)
                                audioCacheService.downloadIfMissing(audioItem.uri);
                            else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                // Needs the bound cache service; while it is unbound nothing happens.
                case MENU_CLEARCACHE:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(rowIndex);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.uri);
                    }
                    break;

                case MENU_PLAY:
                case MENU_RESUME:
                    playTrack(rowIndex);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and stop act only on the row that is current in the very playlist the
                // service plays. Otherwise the click is consumed silently.
                case MENU_PAUSE:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rowIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                                audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                    }
                    break;

                case MENU_STOP:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rowIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                                audioService.getStopAction(),
                                null, this, audioService.getClass()));
                    }
                    break;

                // Needs both a service and a playlist. If the row is the playing one, playback
                // stops first, and with a bound cache service the row's downloaded size drops to
                // 0. Rows redraw only when something changed. Example: a non-current row with no
                // cache service does nothing at all.
                case MENU_REMOVE: {
                    boolean updateView = false;
                    if (audioService != null && playlist != null) {
                        boolean deleteCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rowIndex);
                        if (deleteCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(rowIndex), 0);
                            }
                            updateView = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(rowIndex), 0);
                            updateView = true;
                        }
                        if (updateView) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }

                // Deletes the row's download through the bound service, or by a DELETE intent
                // while the service is unbound.
                case MENU_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(rowIndex);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                startService(cacheIntent);
                            } else
                                audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                    break;

                // Groups not built here are left to super.
                default:
                    sawit = super.onContextItemSelected(item);
                    break;
            }
        } else
            sawit = super.onContextItemSelected(item);
        return sawit;
    }


    /**
     * Sets the mode on this screen's playlist and on the service's, which may be the same object.
     * It saves the mode's name under PLAYLIST_MODE, which getPlaylistMode reads first. A null or
     * empty notification, as sent from the options menu, suppresses the toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String notification) {
        if (playlist != null)
            playlist.shuffleMode = mode;
        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (notification != null && notification.length() > 0)
            showStatusToast(notification);
    }


    /**
     * The service receives the mode through its setter, and the screen's playlist through its
     * field. The name is saved under REPEAT_MODE, and the toast follows the same rule as in
     * setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String notification) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (notification != null && notification.length() > 0)
            showStatusToast(notification);
    }


    /**
     * Repeat mode given to every playlist the manager delivers, and the fallback for the repeat
     * indicator.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }


    /**
     * Fixed off; onServiceConnected passes this value to setAutoPlay.
     */
    private static boolean isCachingEnabled() {
        return false;
    }


    private static boolean isSeekBarEnabled() {
        return false;
    }


    private static boolean isTimeTextEnabled() {
        return true;
    }


    private static boolean isNowPlayingTextEnabled() {
        return true;
    }


    @Override
    protected void onUserLeaveHint() {
    }


    /**
     * Reads the player type, binds the audio service unless it is bound or already requested, and
     * binds the cache service. It registers whichever of the three local receivers is not
     * registered yet. Finally it refreshes the controls for a service reference kept from earlier.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Binding uses a START intent carrying the player type, the same value 3 sent with
            // play requests.
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache bind is issued on every start. cacheBound, set on connection, decides in
        // onStop whether to unbind.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Each receiver is created and registered only when null. onStop unregisters it and sets
        // it back to null, so registrations stay paired.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }

        // Manager results (loaded, not loaded, saved, expanded and error) all go to
        // PlaylistManagerReceiver.
        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }

        // Only has an effect with a service kept from before a stop. On the first start
        // audioService is still null and nothing changes.
        updatePlaybackUi();
    }


    /**
     * Saves the playlist unless the manager is already saving or expanding, and cancels the cache
     * sync. It then unbinds, unregisters and forgets looked-up views, so the next onStart finds
     * them again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1615205669_3dde66facf_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistFile();

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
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

        // A null title view makes updatePlaybackUi write the now-playing title again after the
        // restart.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressPending, so a menu created after the restart does not spin.
        hideRefreshAction();
    }


    /**
     * Uses the shared static checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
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
    protected String getActivityTypeForAnalytics(){
        return "Radio";
    }


    /**
     * Parent activity class names come from the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205669_3dde66facf_activity_title);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    /**
     * A primary color of -1 means none was found, so the controls keep their background. The
     * accent is applied in any case, with -1 falling back to the toolbar theme inside
     * applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int colorPrimary, int colorAccent) {
        if (colorPrimary != -1) {
            toolbarColor = colorPrimary;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(colorAccent);
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Records list position and current track whenever the screen leaves the foreground,
        // including before recreation.
        saveListState();
        configRetained = false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * For an expandable playlist, resets ads and follows the manager's stored status. EXPANDED
     * expands again, SAVED reloads the file with a one-day age limit, and any other status changes
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615205669_3dde66facf_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 60 * 60 * 1000L);
            }
        }
    }


    /**
     * Writes the track-info and refresh state that onCreate reads back. The scroll offset is
     * written only while the info dialog is showing and its scroll view exists. Otherwise the key
     * is absent and onCreate's getInt gives 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(TRACKINFO_GETTING, pendingItem);
        }
        outState.putString(TRACKINFO_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(TRACKINFO_SHOWING, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt(TRACKINFO_SCROLLY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACKINFO_TITLE, trackInfoTitle);
        outState.putString(TRACKINFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACKINFO_ARTIST, trackInfoArtist);
        outState.putString(TRACKINFO_YEAR, trackInfoYear);
        outState.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(SAVED_REFRESH_ACTION_READY, refreshPending);
        outState.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(SAVED_STATUS_TEXT, statusText);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Builds the two dialogs this screen manages; any other id goes to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACKINFO: {
                // Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
                // its scroll view.
                trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing by OK or by cancel clears showingTrackInfo, so a
                                // recreated screen does not reopen the content.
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

            case DIALOG_GETTING_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the running fetch, forgets the item and removes the dialog, so
                // the next showDialog builds it fresh. Without a running task the dialog only
                // closes.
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
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    /**
     * Track-info dialog content and scroll offset, filled by setTrackInfo and carried across
     * recreation under the TRACKINFO keys.
     */
    int trackInfoScrollY;
    String trackInfoTitle,
            trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    boolean showingTrackInfo;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate for the track-info
     * state.
     */
    private static final String
        TRACKINFO_SHOWING = "ShowingTrackInfo",
        TRACKINFO_GETTING = "GettingTrackInfo",
        TRACKINFO_TITLE = "TrackInfoTitle",
        TRACKINFO_ALBUM = "TrackInfoAlbum",
        TRACKINFO_ARTIST = "TrackInfoArtist",
        TRACKINFO_YEAR = "TrackInfoYear",
        TRACKINFO_SHOUTCAST = "TrackInfoShoutcast",
        TRACKINFO_DESCRIPTION = "TrackInfoDescription",
        TRACKINFO_SCROLLY = "TrackInfoScrollY",
        TRACKINFO_LAST_BAD_HTML = "LastBad7Html";

    /**
     * Bundle keys for the title text and the refresh and expandable flags, saved and restored next
     * to the track-info keys.
     */
    private static final String
        SAVED_STATUS_TEXT = "StatusText",
        SAVED_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady",
        SAVED_REFRESH_ACTION_READY = "NeedRefreshAction",
        SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Runs before each showing of a managed dialog. For DIALOG_TRACKINFO it fills title, artist,
     * album, year, stream stats and description, hiding every empty section. For
     * DIALOG_GETTING_INFO it starts the fetch that fetchTrackInfo completes.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACKINFO) {
            // Filling needs both the showing flag and the inflated view.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                // A null or empty title shows the track_has_no_title text instead, so the title
                // row never hides.
                if (textView != null)
                    textView.setText(
                            (trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle :
                                    getString(R.string.track_has_no_title));

                // Each optional section has a heading, a rule line and a text, and all three are
                // shown or hidden together.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out the
                            // new text. An immediate scroll could meet a view that has no height
                            // yet.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // trackInfoScrollY is read when the runnable runs. It is 0
                                    // after a fresh fetch and the saved offset after recreation.
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }

        } else if (id == DIALOG_GETTING_INFO) {
            // Streams are queried with StreamInfoTask2 unless isDifferentFromLastHtml rejects the
            // URI, in which case empty info is shown at once. Other items go to AssetInfoTask when
            // they are assets and to RemoteInfoTask otherwise. Every callback ends in
            // fetchTrackInfo.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isStream()) {
                    boolean attemptFetch = isDifferentFromLastHtml(item.uri);
                    if (attemptFetch) {
                        pendingItem = item;

                        StreamInfoTask2.OnResultAvailable result = new StreamInfoTask2.OnResultAvailable() {
                            @Override
                            public void resultAvailable(StreamInfo streamInfo) {
                                fetchTrackInfo(item, streamInfo);
                            }
                        };
                        StreamInfoTask2 streamTask = new StreamInfoTask2(result);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else
                        fetchTrackInfo(item, StreamInfo.empty());
                } else {
                    pendingItem = item;

                    TrackInfoTask.OnResultAvailable result = new TrackInfoTask.OnResultAvailable() {
                        @Override
                        public void resultAvailable(StreamInfo streamInfo) {
                            fetchTrackInfo(item, streamInfo);
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(result);
                        infoTask = assetTask;
                        try {
                            final AssetManager assetManager = getAssets();
                            String fileName = item.uri;
                            String subdir = playlist.audioFolder;
                            // Example: audio folder "music" and URI "a.mp3" open "music/a.mp3"; a
                            // null or empty folder opens "a.mp3".
                            if ((subdir != null) && !"".equals(subdir))
                                fileName = subdir + "/" + fileName;
                            AssetFileDescriptor fileDescriptor = assetManager.openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[]{fileDescriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchTrackInfo(item, StreamInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask streamTask = new RemoteInfoTask(result);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Without a pending item, the progress dialog is removed through the handler
                // instead of inside this preparation.
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    });
            }
        }
    }


    /**
     * True unless the URI is null or equal to lastBadHtml. Example: with lastBadHtml null, any
     * non-null URI returns true and is fetched.
     */
    private boolean isDifferentFromLastHtml(String html) {
        boolean isBad = true;
        if (html == null)
            isBad = false;
        else if (html.equals(lastBadHtml))
            isBad = false;
        return isBad;
    }


    /**
     * Joins the title with any of album, artist and year in parentheses, adds a remote item's URI,
     * and wraps the result in listening_to. Example: title "Song", no album, artist "Band" and
     * year "1999" give "Song (Band, 1999)". Without a title, the URI alone is used.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist)
                            title += ", " + artist;
                        if (haveYear)
                            title += ", " + year;
                    } else if (haveArtist) {
                        title += artist;
                        if (haveYear)
                            title += ", " + year;
                    } else if (haveYear)
                        title += year;
                    title += ")";
                }
                description = title;

                if (item.isRemote()) {
                    if (description.length() > 0)
                        description += " ";
                    description += item.uri;
                }
            } else {
                String imageUrl = item.uri;
                if (imageUrl != null && imageUrl.length() > 0)
                    description = item.uri;
            }
        }
        return getString(R.string.listening_to, description);
    }


    private void setPlayPauseVisibility(boolean isPlaying) {
        // Pause shows only while playing and on this playlist. In every other case play shows, so
        // exactly one of the two buttons is visible.
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else
                pauseButton.setVisibility(View.GONE);
        }
    }


    /**
     * Puts the current playlist into the manager's static slot, then asks the manager service to
     * save it under PLAYLIST_FILENAME.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1615205669_3dde66facf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1615205669_3dde66facf_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * PlaylistManagerReceiver handles PLAYLIST_LOADED by adopting the manager's playlist, and
     * PLAYLIST_NOT_LOADED by requesting expansion instead.
     */
    private void loadPlaylistFile(long maxAgeMilliseconds) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1615205669_3dde66facf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);

    }


    /**
     * Prefers the saved PLAYLIST_MODE, then this playlist's mode, then the service's, then
     * SEQUENTIAL. valueOf throws IllegalArgumentException for a stored name that is not a
     * ShuffleMode constant; setShuffleMode writes only constant names.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAudioPreferences();
        String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null)
            mode = Playlist.ShuffleMode.valueOf(savedMode);
        if (mode == null)
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        return mode;
    }

    /**
     * Keeps the player's playlist position when a freshly loaded playlist replaces the one the
     * audio service is playing, then hands the new playlist to the service.
     */
    private void mergeWithServicePlaylist(Playlist newPlaylist) {
        // Callers assign the new playlist to the field before calling, so the identity test asks
        // whether the service already holds that instance. When it does not, and the two are
        // isSameAs, the service's index is reused if its item is still the service's current item.
        // Otherwise the current item is searched in the new list, first as an item, then by URI.
        // Example: service index -1 and the current URI found at 5 set the new index to 5.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.ensureInitialized() runs before the identity and sameness checks below.
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service playing a playlist that is not isSameAs is left untouched, and
                    // nothing is handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Player state is copied even when the instance test skipped the index work.
                newPlaylist.playerState = audioService.getState();
            }
            // Also reached when the service had no playlist, which then receives this one.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty. Otherwise it is true
     * only if the file at the cache path exists.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Sets both the seek bar and the time text to zero, looking the bar up first if needed.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }


    private void startBlink() {
        if (blinker != null)
            blinker.start();
    }


    /**
     * Forces the time visible after stopping, since the last blink may have left it hidden. It
     * does nothing until the time view is known.
     */
    private void stopBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The view is looked up lazily, and the text is dropped if the view is not found.
     */
    private void setCurrentTimeText(String value) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(value);
    }

    /**
     * On connect, the service is read from the binder's serviceReference and the controls refresh.
     * A service paused on this playlist starts the time blinking. Then the playlists are
     * reconciled and the one-time auto-play runs under the same rule as in updatePlaylistView.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService =
                    (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            isTimeTextEnabled();
            updatePlaybackUi();
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }

            // With the playlist still null, as while the manager loads, none of this runs, and
            // auto-play waits for updatePlaylistView.
            if (playlist != null &&
                    audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist that isSameAs this one replaces the screen's
                // playlist and the adapter data, so both share one object. An empty or missing
                // service playlist receives this one instead. A different non-empty one is left
                // alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCachingEnabled());
                        isCachingEnabled();

                        PlaylistAdapter adapter = (PlaylistAdapter)
                                recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCachingEnabled());
                }
                isCachingEnabled();

                boolean playlistsMatch = playlist.isSameAs(audioService.getPlaylist());
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlistsMatch);
                // An explicit row wins over the fresh-launch flag, and both are cleared after one
                // try.
                if (autoPlayIndex >= 0) {
                    if (mayPlay)
                        playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (mayPlay)
                        playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag drops; audioService keeps its reference.
            serviceBound = false;
        }
    };


    /**
     * On connect, selects audio_cache.dat as the cache file and then calls mergeCache with this
     * screen's own cache file. On disconnect it drops the bound flag and the session info.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService =
                    (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615205669_3dde66facf_cache.dat");
            isCachingEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheInfo = null;
            isCachingEnabled();
        }
    };


    /**
     * Clears the task and the item at once. Then, on the handler's thread, it removes the progress
     * dialog, fills the info fields, resets the scroll, marks the dialog showing and shows it.
     * This order matters because onPrepareDialog for DIALOG_TRACKINFO reads those fields.
     */
    void fetchTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_INFO);

                    setTrackInfo(item, streamInfo);

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACKINFO);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * Compares by identity with what StreamInfo.empty() returns. With data, the title is the item
     * title, two line separators and the song title when present, and the stats text lists status,
     * listeners, peak, maximum and bitrate. Artist, album and year are always cleared, so those
     * sections hide.
     */
    private void setTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        String description;
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");

            String desc;
            if (streamInfo.getSongTitle().length() > 0)
                desc = item.title + separator + separator + streamInfo.getSongTitle();
            else
                desc = item.title;
            trackInfoTitle = desc;

            // A status of 0 reads offline; any other value reads online.
            desc = getString(streamInfo.status != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline) + separator;
            desc += getString(R.string.metadata_current_listeners,
                    streamInfo.currentListeners, streamInfo.uniqueListeners) + separator;
            desc += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) +
                    separator;
            desc += getString(R.string.metadata_max_listeners, streamInfo.maxListeners) +
                    separator;
            desc += getString(R.string.metadata_bitrate, streamInfo.bitrate);
            description = desc;
        } else {
            trackInfoTitle = item.title;
            description = "";
        }
        trackInfoShoutcast = description;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }


    /**
     * Reuses a single Toast, so rapid toggles replace its text rather than queue new toasts.
     */
    private void showStatusToast(final String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }


    /**
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException.
     */
    private String getAudioTypeLabel(int audioType) {
        int stringId;
        switch (audioType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM: stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + audioType);
        }
        return getString(stringId);
    }


    /**
     * Acts only when the service plays this playlist. The title is rewritten only while the title
     * view reference is null, as after playTrack or onStop. While playing, the one-second updater
     * is removed and posted again, so repeated calls keep a single pending tick.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    String currentTime;
                    int currentPos = audioService.getPosition();
                    // -1 means no position, which is shown as "0:00".
                    if (currentPos != -1)
                        currentTime = TimeFormatter.format(currentPos);
                    else
                        currentTime = "0:00";
                    setCurrentTimeText(currentTime);
                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                setPlayPauseVisibility(audioService.isPlaying());
            }
        }
    }

    /**
     * Runs every second while the service plays. With a seek bar it updates bar and time and
     * reposts on the bar. Without one it updates only the time and reposts on the time view. Once
     * the service stops playing the chain ends, and updatePlaybackUi restarts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    isTimeTextEnabled();
                    int progress = audioService.getPosition();
                    if (progress != -1)
                        setCurrentTimeText(TimeFormatter.format(progress));
                    else
                        setCurrentTimeText("0:00");
                    if (audioService.isPlaying())
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };


    /**
     * With -1, takes the text color of the toolbar theme; if that theme attribute is missing,
     * activeColor keeps its previous value. activeTintColor is then derived from the theme's
     * accent. Play, pause, stop, the title and the time are colored with activeColor.
     */
    private void applyThemeColors(int accentColor) {
        if (accentColor == -1) {
            int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
                activeColor = accentColor;
            }
        } else
            activeColor = accentColor;
        activeTintColor = activeColor;
        int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            activeTintColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            // SRC_IN paints the icon's opaque pixels in the color and keeps the icon's shape.
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Each tick flips the time view between visible and invisible. startBlink runs it while
     * paused, and stopBlink ends it with the view visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });


    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still keeps the
     * title.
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


    /**
     * Ignores every broadcast unless the service plays this playlist. STATE_CHANGED sets buttons,
     * blinking and time by state and redraws rows, and POSITION_CHANGED moves bar and time.
     * NOW_PLAYING_TEXT_CHANGED sets the title, ERROR shows its message as the title, and
     * TRACK_CHANGED matches no branch.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist())
                return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException when the extra is absent.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(text);
                switch (state) {
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        setPlayPauseVisibility(true);
                        stopBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        setPlayPauseVisibility(false);
                        stopBlink();
                        // Stopping clears the title unless it already reads no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        isSeekBarEnabled();
                        isTimeTextEnabled();
                        updatePlaybackUi();
                        setPlayPauseVisibility(true);
                        stopBlink();
                        break;
                    case Paused:
                        setPlayPauseVisibility(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Rows redraw after every state change, so their per-row state follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    isTimeTextEnabled();
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextEnabled();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text arriving while the service is Stopped
                // and the title is not no_track becomes "", so a stopped player keeps a blank
                // title.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);
                else if (audioService != null && (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) && !statusText.equals(getString(R.string.no_track)))
                    nowPlayingText = "";
                setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorText != null)
                    setTrackTitle(errorText);
            }
        }
    }


    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCachingEnabled();
        }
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
     * Group ids of the row context menu. Each entry's item id holds the row, so one switch on the
     * group picks the action.
     */
    private static final int MENU_RINGTONE = 1, MENU_NOTIFICATION = 2, MENU_ALARM = 3, MENU_SHARE = 4,
            MENU_FULLINFO = 6,
            MENU_CACHE = 11, MENU_DOWNLOAD = 12, MENU_CLEARCACHE = 13, MENU_PLAY = 14, MENU_RESUME = 15,
            MENU_PAUSE = 16, MENU_STOP = 17, MENU_REMOVE = 18, MENU_DELETE = 19;

    /**
     * The first three serve both as pendingRequestCode and as the permission request code. 50 tags
     * the result from the write-settings screen.
     */
    private static final int REQUEST_SET_RINGTONE = 1, REQUEST_SET_NOTIFICATION = 2, REQUEST_SET_ALARM = 3,
            REQUEST_SYSTEM_SETTINGS = 50;


    /**
     * One listener serves both buttons and tells them apart by the which value. The cancel
     * listener covers dismissal without a button.
     */
    private void showChoiceDialog(String message,
          DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }


    /**
     * Request and row are kept while a choice dialog, the settings screen or the permission prompt
     * is open, with -1 marking none. pendingAudioType holds the row index.
     */
    private int pendingRequestCode = -1, pendingAudioType = -1;

    /**
     * Keys in the activity's own preferences; restoreListScroll reads the list position back.
     */
    private static final String SAVED_LIST_INDEX = "listIndex";
    private static final String SAVED_PLAYER_STATE = "playerState";
    private static final String SAVED_TRACK_INDEX = "currentTrack";
    /**
     * Name of the preference file that holds the shuffle and repeat modes.
     */
    private static final String PREFS_TAG = "com.mivorio.dev315366.app303886.AudioActivity";

    /**
     * A granted storage permission completes the remembered action on the remembered row; an empty
     * grants array counts as denied. The pending pair is cleared afterwards in every case,
     * including codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grants) {
        switch (requestCode) {
            case REQUEST_SET_RINGTONE: {
                if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED)
                    setAsAudioType(pendingAudioType, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case REQUEST_SET_NOTIFICATION: {
                if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED)
                    setAsAudioType(pendingAudioType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }

            case REQUEST_SET_ALARM: {
                if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED)
                    setAsAudioType(pendingAudioType, RingtoneManager.TYPE_ALARM);
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grants);
            }
        }
        pendingRequestCode = -1;
        pendingAudioType = -1;
    }


    /**
     * Remembers the request and the row. With the permission already granted it acts at once and
     * clears them. Otherwise it asks, through a rationale dialog when the system suggests one, and
     * onRequestPermissionsResult finishes the work.
     */
    private void setAudioWithStoragePermission(int requestCode, int rowIndex) {
        pendingRequestCode = requestCode;
        pendingAudioType = rowIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_SET_RINGTONE:
                    setAsAudioType(rowIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_SET_NOTIFICATION:
                    setAsAudioType(rowIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_SET_ALARM:
                    setAsAudioType(rowIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingAudioType = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showChoiceDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1615205669_3dde66facf.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    default:
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingAudioType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingAudioType = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
    }


    /**
     * Handles only REQUEST_SYSTEM_SETTINGS. If writing is now allowed and a request is pending,
     * the storage step follows; if writing is still refused, the pending pair is dropped.
     * canWriteSettings is checked instead of the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingAudioType != -1) {
                    setAudioWithStoragePermission(pendingRequestCode, pendingAudioType);
                }
            } else {
                pendingRequestCode = -1;
                pendingAudioType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity.
     */
    private final Handler handler = new Handler();

    private SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;

    private TextView currentTimeView;

    private Toast statusToast = null;

    private TextView trackTitleView;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Switches for the row context menu entries and the share action; none of them is reassigned
     * in this class.
     */
    private boolean ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false, shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Next visibility the blink runnable applies to the time view.
     */
    private boolean blinkVisible = false;

    private CacheSyncTask syncTask;

    private int activeColor = -536870913, activeTintColor = -536870913;

    private String statusText;


    /**
     * LOADED and EXPANDED both adopt the manager's playlist with the default repeat mode and the
     * preferred shuffle mode, merge it with the service's, and redraw, which runs auto-play.
     * LOADED also saves the playlist again and refreshes the controls, while EXPANDED hides the
     * spinner. NOT_LOADED requests expansion and SAVED is ignored. ERROR hides the spinner for an
     * ERROR_EXPANDING status.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, because it compares the service's
                // playlist with the old one.
                boolean playWhenReady =
                        (audioService != null) &&
                                ((audioService.getPlaylist() == null) ||
                                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode mode =
                        getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615205669_3dde66facf_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = mode;
                    mergeWithServicePlaylist(playlist);
                    updatePlaylistView();
                    savePlaylistFile();
                    // When the service had no playlist or the old one matched, the service
                    // receives the new playlist even if mergeWithServicePlaylist returned early.
                    if (playWhenReady) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isSeekBarEnabled();
                    isTimeTextEnabled();
                    updatePlaybackUi();
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                    isCachingEnabled();
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playWhenReady =
                        (audioService != null) &&
                                ((audioService.getPlaylist() == null) ||
                                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode mode =
                        getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615205669_3dde66facf_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = mode;
                    mergeWithServicePlaylist(playlist);
                    updatePlaylistView();
                    if (playWhenReady) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCachingEnabled();
                }
                // The spinner stops even when no playlist came back.
                hideRefreshAction();
            } else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra(
                        "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Brings the cache state of every playlist item in line with the cache files and the player.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services are read on the background thread.
         */
        Shoutcastradio_1615205669_3dde66facf activity;

        /**
         * Runs one loop over the playlist, chosen by whether a service is known, and stops early
         * on cancel. For items the cache knows, an available item whose file is gone, or whose
         * caching is off, becomes not downloaded. A DOWNLOADED but unavailable item becomes
         * downloaded or NONE, depending on its file. It returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CachePreferences.isCacheEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Outside the service's playlist the comparison item is AudioItem.empty(), and
                    // isCurrentItem is only acted on together with isCurrentPlaylist.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (!(storageAvailable && activity.cachedFileExists(cacheItem.localFile))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.localFile)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED downloadable non-stream item is
                                // downloaded if missing. Otherwise PLAYING or STREAMING on
                                // anything but the service's current item drops to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item takes STREAMING or PLAYING while the service plays,
                            // and PAUSED while it is paused. A stopped service leaves it
                            // unchanged.
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the availability rules run. Items whose state already
                    // matches their file are skipped and do not count as changed.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.localFile)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.localFile)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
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
        protected final void onCancelled() {
        }

        /**
         * Redraws only when the task was not cancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    private int displayRotation = -1;

    /**
     * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACKINFO = 2,
            DIALOG_GETTING_INFO = 3;

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // fetchTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask() {
        infoTask = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingItem = null;
    }
}
