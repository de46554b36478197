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

public class Shoutcastradio_1615203408_a59eab105a extends MivorioActivity implements PlaylistAdapter.ItemClickListener,
                                                                                     PlaylistAdapter.ContextMenuListener, View.OnClickListener {

    private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker(); // Help determine whether the parent class is reachable
    private        SetRingtoneReceiver           setRingtoneReceiver;     // Receiver when ringtone is set
    private        AudioServiceReceiver          audioServiceReceiver;    // Receiver when state changes
    private        PlaylistManagerReceiver       playlistManagerReceiver; // Receiver when playlist changes
    private        LocalBroadcastManager         broadcastManager;        // Local broadcast manager for receivers
    private        Playlist                      playlist;                // The current playlist
    private        int                           autoPlayTrackIndexPending = -1; // If not -1, track to auto-play if service is idle
    private        boolean                       autoPlayFirstTrack;      // True to auto-play first track after playlist loads
    private        boolean                       serviceBound;            // True if audio service is bound
    private        boolean                       bindRequested;           // True if audio service is about to be bound
    private        AudioService                  audioService;            // Currently bound audio service
    private        int                           toolbarIconColor        = 0xDFFFFFFF;
    private        int                           toolbarTextColor        = 0xDFFFFFFF;
    private        String                        statusText;             // Text indicating status
    boolean                                      showingTrackInfo;       // True if currently showing the track info dialog
    private        View                          trackInfoView;          // View used for displaying the track info dialog
    AudioItem                                    pendingAudioItem;       // Pending item for track info dialog
    TrackInfoTask                                pendingTask;            // Pending task looking up metadata for track info dialog
    private static boolean                       defaultFlag = true;

// Controls for showing track information.
    private TextView   trackTitleView;          // Track title, if one is shown
    private TextView   timeCurrentView;         // Time view for current track
    private SeekBar    seekBar;                 // Seek bar for the current track, if one is shown

// Information kept across config changes.
    int                trackInfoScrollY;        // Y position of the track info scroll view
    String             trackInfoTitle;
    String             trackInfoAlbum;
    String             trackInfoArtist;
    String             trackInfoYear;
    String             trackInfoShoutcast;
    String             trackInfoDescription;
    volatile String lastBadHtml; // Used to prevent successive failures with shoutcast metadata lookup from the same track
    private boolean    refreshSpinning;         // True when refresh menu option should be spinning
    private boolean       needRefreshAction;  // True when a refresh option menu item should be displayed
    private boolean playlistExpandable;   // True when the playlist can be refreshed/expanded
    private boolean retainingConfig;         // True while a configuration change retains this instance
    private MenuItem     refreshMenuItem;

    // Playlist display controls.
    protected RecyclerView          recyclerView;
    protected LinearLayoutManager   layoutManager;

// Audio playback control.
    private        int                     pendingRequestCode = -1;     // After obtaining permissions, use requestCode to set ringtone
    private        int                     pendingRingtoneType = -1;    // After obtaining permissions, the playlist index of the item to use
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

// Caching audio content.
    private        CacheSession            cacheSession;
    private AudioCacheService audioCacheService;
    private boolean                        cacheBound;
    private CacheTask cacheTask;

// Control and action options.
    private boolean      ringtoneEnabled      = false;
    private boolean      notificationEnabled   = false;
    private boolean      alarmEnabled         = false;
    private boolean      shareEnabled         = true;
    private boolean      shareOnActionBar     = true;

// Player control buttons.
    private ImageButton                 playButton;
    private ImageButton                 pauseButton;
    private ImageButton                 stopButton;
    private boolean                     timeLabelVisible = false;

    private final Handler handler = new Handler();

    private int toolbarSwatchColor;
    private int displayRotation = -1;

    /**
     * Handles starting an auxiliary service that expands the playlist.
     */
    private void expandPlaylist() {
        // The action string, the extras and the file name have to match what the playlist manager
        // service reads. The same file name is used by load and save, so all three share one
        // playlist file.
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                                         Shoutcastradio_1615203408_a59eab105a_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // This id must equal the one used in onCreate for the resource-built playlist.
        // isSameAs comparisons between the activity and the service depend on it.
        builder.id = "Shoutcastradio_1615203408_a59eab105a/radio_playlist_44";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        // The default playlist is set before the service starts, so the manager has it available
        // when it handles the expand intent.
        Shoutcastradio_1615203408_a59eab105a_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203408_a59eab105a_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203408_a59eab105a_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203408_a59eab105a_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203408_a59eab105a_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203408_a59eab105a_playlist.json");
        // The manager saves the expanded result right away, so a later LOAD within the maximum age
        // can reuse it without expanding again.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Now that the system knows the status is expanding, go ahead and show the refresh action.
        showRefreshAction();
    }

    /**
     * Starts the playlist manager service to load the saved playlist with the given maximum age.
     *
     * @param maxAgeMillis The maximum age of the saved playlist, in milliseconds.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.LOAD",
                                         null, this, Shoutcastradio_1615203408_a59eab105a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203408_a59eab105a_playlist.json");
        // The manager reports PLAYLIST_NOT_LOADED when the saved file is older than this. A value
        // of 0 is passed when the track info dialog is being restored; what the manager does with
        // 0 is up to the manager.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Sets the current playlist in the adapter, restores the list scroll position and starts
     * auto-playback if it was requested.
     */
    private void setupAdapter() {
        // The adapter can't be set before onCreate has found the recycler view. Callers that come
        // in earlier are ignored.
        if (recyclerView == null) {
            return;
        }

// Update or replace the playlist in the adapter.
        if (recyclerView.getAdapter() == null) {
            // The first call creates the adapter. Later calls swap the playlist into the same
            // adapter, so the view keeps its layout manager and scroll state.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                                                        playlist, R.layout.audio_list_row_shoutcastradio_1615203408_a59eab105a));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

// Restore the scroll position.
        restoreListScroll();

// When initializing a new or modified playlist, kick off play immediately depending on the settings.
        if ((playlist != null) && (audioService != null)) {
// If the activity was just started, start playback based on settings and/or based on service status.
            if (autoPlayTrackIndexPending >= 0) {
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Playback is only started when the service is idle, or paused on some other
                // playlist. A track that is already playing, or paused on this playlist, is not
                // restarted when the activity reopens.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrackIndexPending);
                }
                // The explicit track request is used once. It is cleared even when the service was
                // busy, so a later adapter refresh can't start it.
                autoPlayTrackIndexPending = -1;
            } else if (autoPlayFirstTrack) {
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                // With nothing requested, this returns early. autoPlayFirstTrack is already false
                // here, so skipping the reset below changes nothing.
                return;
            }

            // Reached only after a request was handled. This clears the first-track flag so that a
            // later playlist load does not start playback again.
            autoPlayFirstTrack = false;
        }
    }

    /**
     * Returns the shared preferences used for the audio player settings.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the preferred playlist shuffle mode.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        final String modeName = getPlayerPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = (modeName != null) ? Playlist.ShuffleMode.valueOf(modeName) : null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffleMode;
    }

    /**
     * Restores the scroll position of the list saved by saveListState().
     */
    private void restoreListScroll() {
        // getPreferences is the private per-activity preferences file, separate from the player
        // preferences used for the shuffle and repeat modes.
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                // The saved index may be beyond a shorter playlist. scrollToPosition is expected
                // to cope with that.
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the list scroll position and the playlist's player state and current track.
     */
    private void saveListState() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list or a very short
            // screen. 0 is stored instead so the restore is always a valid position.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously. It runs in onPause and before a refresh, so the
                    // position is on disk before the manager reloads or the process may die.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Sets the track title to the status indicated.
     *
     * @param title The status to show in the track title.
     */
    private void setTrackTitle(final String title) {
        // statusText is kept even when the view is missing, so it is saved in onSaveInstanceState
        // and restored in onCreate.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the time text to the status indicated; i.e. "0:00" or "0:01".
     *
     * @param text The status to show in the time view.
     */
    private void setTimeText(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Handles starting a new track at the requested index in the current playlist.
     *
     * @param trackIndex The zero-based index of the track start playing.
     */

    private void playTrack(final int trackIndex) {
        // The index is set on the playlist before the service gets it, because the service starts
        // from this playlist's current index.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // recyclerView is used without a null check, so this must only be called after onCreate
        // has set it up.
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = (adapter != null) ? adapter.getItem(trackIndex)
                                                       : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                startService(intent);

                // The title view reference is dropped so that updateProgress queries the service's
                // now-playing text again instead of keeping the old title.
                trackTitleView = null;
                // The play intent is also used for binding, so an unbound activity gets the
                // service connection. That connection then calls updateProgress itself.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateProgress();
                }
            }
        }
    }

    /**
     * Starts the playlist manager service to save the current playlist to its file.
     */
    private void savePlaylistAsync() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203408_a59eab105a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203408_a59eab105a_playlist.json");
        Shoutcastradio_1615203408_a59eab105a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    int toolbarThemeIndex = -1;

    /**
     * Displays a toast for the status shown.
     *
     * @param status The status text shown
     */
    private void showToast(final String status) {
        // Null or empty statuses are ignored. The options menu passes null when changing modes, so
        // those changes show no toast.
        if ((status == null) || (status.length() <= 0)) {
            return;
        }

        // One Toast instance is reused, so quick successive mode changes replace each other's text
        // instead of queuing several toasts.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            toast.setText(status);
            toast.show();
        }
    }

    /**
     * Returns the default repeat mode for this playlist
     */
    private Playlist.RepeatMode defaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Returns a "listening to" text describing the item, e.g. its title with album, artist and year.
     */
    private String describeItem(final AudioItem item) {
        // Produces, for example, title "Song", album "A", artist "B", year "1999" as "Song (A, B,
        // 1999)". With only an artist and a year it gives "Song (B, 1999)".
        String description = "";
        if (item != null) {
            String text = item.title;
            if ((text != null) && (text.length() > 0)) {
                final String album = item.album;
                final String artist = item.artist;
                final String year = item.year;

                final boolean hasAlbum = ((album != null) && (album.length() > 0));
                final boolean hasArtist = ((artist != null) && (artist.length() > 0));
                final boolean hasYear = ((year != null) && (year.length() > 0));
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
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
                    } else {
                        if (hasYear) {
                            text += year;
                        }
                    }
                    text += ")";
                }

                // For remote items the uri is appended after a space so that a shared text
                // contains the stream address.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.uri;
                }

                description = text;
            } else {
                final String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    description = item.uri;
                }
            }
        }

        // The result is never empty because of the format string, so the callers' length() == 0
        // fallbacks do not run for a non-null item.
        return getString(R.string.listening_to, description);
    }

    /**
     * Sets the ringtone, notification or alarm sound once the storage permission is available,
     * asking for it first if necessary.
     *
     * @param requestCode The permission request code: 1 ringtone, 2 notification sound, 3 alarm sound.
     * @param itemIndex The index into the playlist of the track.
     */
    private void setRingtoneOrSound(final int requestCode, final int itemIndex) {
        // The request code and item are stored first, because the permission result and the
        // rationale dialog come back asynchronously and need them.
        pendingRequestCode = requestCode;
        pendingRingtoneType = itemIndex;
        final int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
// Setting the sound requires writing to external storage, so require the WRITE_EXTERNAL_STORAGE permission.
           final boolean shouldAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A rationale dialog is shown only when the system says the user has already declined
            // once. Otherwise the system prompt is requested directly with the same code.
            if (shouldAsk) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203408_a59eab105a.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                     pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Codes 1, 2 and 3 match the context menu groups and onRequestPermissionsResult. Any
            // other code does nothing except clear the pending state.
            switch (requestCode) {
            case 1:
                setRingtoneForItem(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setRingtoneForItem(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setRingtoneForItem(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            }

            // The pending values are cleared after a direct set, so a late permission or settings
            // callback can't apply them a second time.
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Broadcast receiver when state of the music player is changed.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts from the service about some other activity's playlist are ignored, so
            // this screen never shows another player's state.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
// Handle changes in the playback state.
                final String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                // The return value is discarded, so the player type extra has no effect here.
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing or unknown state name. The service must always send
                // a PlaybackState constant name.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    updatePlayButtons(true);
                    // The blink is stopped and the label forced visible, because the blink may
                    // have left it INVISIBLE.
                    if ((blinkTimer != null) && (timeCurrentView != null)) {
                        blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                      setTimeText("0:00");
                    break;

                case Paused:
                    updatePlayButtons(false);
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                    break;

                case Playing:
                    updateProgress();
                    updatePlayButtons(true);
                    if ((blinkTimer != null) && (timeCurrentView != null)) {
                        blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Stopped:
                    if (seekBar == null) {
                        seekBar = findViewById(R.id.seekbar);
                    }

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }

                    setTimeText("0:00");
                    updatePlayButtons(false);
                    if ((blinkTimer != null) && (timeCurrentView != null)) {
                        blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked when playback stops, unless it already shows the
                    // no-track message, which is kept.
                    if ((statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                }

// Update the adapter to change the display.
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
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes the no-track message. Non-empty text that
                // arrives after a stop is blanked, because a stopped player should not show a
                // stale title.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if ((audioService != null)
                            && (audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
// Nothing to do for a track change.
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Broadcast receiver for audio cache events.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Nothing to update here.
        }
    }

    /**
     * Broadcast receiver when ringtone is set.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // This evaluation has no effect, so both ringtone broadcasts are received without any
            // UI change.
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Returns a name particular to the ringtoneType specified.
     *
     * @param ringtoneType One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     * @return The localized name of the sound type.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        final int resId;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;
        default:
            // Only the three RingtoneManager types are accepted, and anything else throws. The
            // callers pass only these constants.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resId);
    }

    /**
     * Updates the seek bar and time text once a second while playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means no known position. The seek bar is still given -1 and the label
                    // resets to "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // The updater schedules itself again one second later only while playing.
                    // Pausing or stopping ends the loop with no explicit removal.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Without a seek bar the view used for posting is the time label. This
                        // relies on it having been found earlier by setTimeText.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

// The playbackConnection lets the activity interact with the AudioService.
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {
            // The binder is expected to be a ServiceBinder holding a reference to the
            // AudioService; any other binder type would fail this cast.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

// Figure out the current state of the service, e.g. paused, stopped, what it's currently playing, etc.
            updateProgress();

// If playback is paused, start blinking the timer display to show visually it is not running.
            if ((audioService != null)
                    && isPlayingThisPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

// Update the playlist to match what's in the service.
            if ((playlist != null) && (audioService != null)) {
                final Playlist servicePlaylist = audioService.getPlaylist();

// If the service has no playlist or an empty one, give it the activity's playlist.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
// If the service has the same playlist, use the service's instance.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Auto-play requested before the bind finished is carried out here. As in
                // setupAdapter, it plays only when the service is idle or paused on another playlist.
                final boolean serviceIdle = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrackIndexPending >= 0) {
                    if (serviceIdle) {
                        playTrack(autoPlayTrackIndexPending);
                    }
                    autoPlayTrackIndexPending = -1;
                    autoPlayFirstTrack = false;
                } else if (autoPlayFirstTrack) {
                    if (serviceIdle) {
                        playTrack(0);
                    }
                    autoPlayFirstTrack = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Only the flag is cleared, and audioService keeps its reference. Code below still
            // null-checks audioService, not serviceBound.
            serviceBound = false;
        }
    };

// The cacheConnection lets the activity interact with the AudioCacheService.
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // One shared cache file is used across screens, plus a file for this screen's own
            // entries.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615203408_a59eab105a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            cacheBound = false;
            // Dropping the session with the connection keeps it from referring to a service that
            // has gone away.
            cacheSession = null;
        }
    };

// Timer and methods to blink the current track's timer when the player is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeLabelVisible ? View.VISIBLE
                                                                              : View.INVISIBLE);
                // Each tick toggles visibility, so the label blinks at the timer's interval while
                // paused.
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Called when an item in the list is clicked; plays the track at that position.
     *
     * @param position The position of the item in the adapter.
     */
    @Override
    public final void onItemClick(final int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);
        // The return values are discarded.
        getRadioEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Called when the context menu for this view is being built. It is not safe to hold onto the
     * menuInfo after this method returns.
     *
     * @param menu     The context menu that is being built
     * @param position The position of the item in the adapter.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final int position) {
        // No menu is built for a stale or out-of-range position, so the selection handlers never
        // see an index that was invalid when the menu opened.
        if ((playlist == null) || !playlist.isValidIndex(position)) {
            return;
        }

// Indicate what the context menu is for, usually the track title.
        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The group id selects the action in onContextItemSelected and the item id carries the
            // playlist position. Group 6 is track info and 1 to 4 are ringtone, notification,
            // alarm and share.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry is offered only on devices that report telephony, which matches the
        // check in setRingtoneForItem.
        if (ringtoneEnabled && isPhoneCapable()) {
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

    /**
     * Called when an item in the context menu is selected.
     *
     * @param menuItem The context menu item that was selected.
     * @return boolean Return <tt>false</tt> to allow normal context menu processing to proceed, true to
     * consume it here.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The item id is the playlist position. -1 marks an entry that is not ours and is passed
        // to the superclass.
        final int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }

        Intent intent = null;
        switch (menuItem.getGroupId()) {
        case 1:            // ringtone
            // Each group checks its option flag again, so a menu built before a flag changed can't
            // run a disabled action.
            if (!ringtoneEnabled) {
                break;
            }
            // Setting a system sound needs write-settings access on Android M and later. Without
            // it the user is sent to the system screen, and onActivityResult with code 50 resumes
            // the request.
            if (!canWriteSettings()) {
                requestWriteSettings(1, index);
                break;
            }
            setRingtoneOrSound(1, index);
            break;
        case 2:            // notification
            if (!notificationEnabled) {
                break;
            }
            if (!canWriteSettings()) {
                requestWriteSettings(2, index);
                break;
            }
            setRingtoneOrSound(2, index);
            break;
        case 3:            // alarm
            if (!alarmEnabled) {
                break;
            }
            if (!canWriteSettings()) {
                requestWriteSettings(3, index);
                break;
            }
            setRingtoneOrSound(3, index);
            break;
        case 4:            // share
            if (!shareEnabled) {
                break;
            }
            if (playlist != null) {
                final AudioItem item = playlist.getItem(index);
                if (item != null) {
                    String text = describeItem(item);
                    // This text can't be empty for a non-null item, because describeItem always
                    // formats the "listening to" string.
                    if (text.length() == 0) {
                        final String toolbarTitle = StationNames.getStationName(this, toolbarThemeIndex);
                        text = getString(R.string.listening_to, toolbarTitle);
                    }

                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                         .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
            }

            if (intent != null) {
                startActivity(intent);
            }

            break;
        // Groups 11 to 19 cover caching actions and per-row play, pause, stop and remove. They are
        // handled here even though onCreateContextMenu only adds groups 1 to 4 and 6.
        case 11:
// Handle cache menu actions.
            if (playlist != null) {
                final AudioItem item = playlist.getItem(index);
                // Live Shoutcast streams and items that can't be downloaded are never downloaded.
                if ((item != null) && (item.isDownloadable()) && !item.type.isStream()) {
                    // A fresh request code keeps this PendingIntent from replacing another
                    // notification's intent with the same code.
                    final int notificationId = RequestCodes.next();
                    final Playlist cachePlaylist = playlist;
                    final String titleString = item.title;
                    final Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
                                                         this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    if (cachePlaylist != null) {
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", cachePlaylist.id);
                    }

                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1615203408_a59eab105a_PlaylistManager.getPackagePrefix());
                    if ((titleString != null) && (!titleString.isEmpty())) {
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", titleString);
                    }

                    // The load intent travels with the play intent, so the service can reload this
                    // playlist file when the activity is gone by the time the download ends.
                    final Intent loadIntent = Shoutcastradio_1615203408_a59eab105a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203408_a59eab105a_playlist.json");
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(),
                                                                 loadIntent, 0));
                    final PendingIntent startPlayIntent = PendingIntent.getService(this, notificationId,
                                                                                  playIntent, 0);

                    if (startPlayIntent != null) {
                        // A bound cache service is called directly. Otherwise the download is
                        // started as a service command carrying the same uri and auto-play intent.
                        if (audioCacheService != null) {
                            audioCacheService.download(item.uri, false, true, startPlayIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", startPlayIntent);
                            startService(intent);
                        }

                        getRadioEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                       Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }

            break;
        case 12:
            if (playlist != null) {
                final AudioItem item = playlist.getItem(index);
                if ((item != null) && (item.isDownloadable()) && !item.type.isStream()) {
                    if (audioCacheService == null) {
                        intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        startService(intent);
                    } else {
                        audioCacheService.downloadIfMissing(item.uri);
                    }
                }
            }

            break;
        case 13:
            if ((playlist != null) && (audioCacheService != null)) {
                final AudioItem item = playlist.getItem(index);
                if (item != null) {
                    audioCacheService.cancelDownload(item.uri);
                }
            }

            break;
        case 14:
        case 15:
            playTrack(index);
            getRadioEventName();
            getActivityTitleForAnalytics();

            break;
        case 16:        // pause
            if ((audioService != null) && (playlist != null)) {
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Pause, stop and remove act only on the row that is the current track of the
                // playlist the service is playing. Other rows are ignored.
                if (samePlaylist && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null,
                                            this, audioService.getClass()));
                }
            }

            break;
        case 17:        // stop
            if ((audioService != null) && (playlist != null)) {
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (samePlaylist && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null,
                                            this, audioService.getClass()));
                }
            }

            break;
        case 18:        // remove
            if ((audioService != null) && (playlist != null)) {
                boolean needNotify = false;
                final boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (samePlaylist && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // The service's current track is cleared and the cache progress reset, so the
                    // row's download or playback progress goes back to zero.
                    audioService.stop();

                    needNotify = true;
                    if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                    }
                } else if (audioCacheService != null) {
                    audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                    needNotify = true;
                }

                if (needNotify) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            break;
        case 19:         // cache clear
            if (playlist != null) {
                final AudioItem item = playlist.getItem(index);
                if (item != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteDownload(item.uri);
                    } else {
                        intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                        startService(intent);
                    }
                }
            }

            break;
        case 6:            // Track info
            if (playlist == null) {
                break;
            }
            final AudioItem item = playlist.getItem(index);
            if (item == null) {
                break;
            }
            // The item is stored before showDialog, because onPrepareDialog reads pendingAudioItem
            // to pick which lookup to start.
            pendingAudioItem = item;
            showDialog(DIALOG_GETTING_TRACK_INFO);
            break;
        default:
            return super.onContextItemSelected(menuItem);
        }

        // Every handled group, including ones skipped by a disabled flag, consumes the selection.
        return true;
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then
     *                           this Bundle contains the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The superclass sets the content view, so findViewById calls below depend on this running
        // first.
        super.onCreate(savedInstanceState);

// Initialize resources.
        broadcastManager = LocalBroadcastManager.getInstance(this);

// Set up the title.
        setTitle(R.string.Shoutcastradio_1615203408_a59eab105a_activity_title);

// Set up the audio player controls.
        final ViewStub playerView = findViewById(R.id.music_controls);
        if (playerView != null) {
            playerView.setLayoutResource(R.layout.radio_controls);
            // -1 leaves the inflated view with the stub's id, music_controls, which
            // onToolbarSwatchReady looks up as a LinearLayout.
            playerView.setInflatedId(View.NO_ID);
            if (playerView.inflate() == null) {
                playerView.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // recyclerView is used without a null check, so the audio_main layout must contain a view
        // with the id recycler.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (toolbarThemeIndex == -1) {
            toolbarThemeIndex = StationNames.getTitleResId(this);
        }

// Handle instance state, e.g. dialog state and status text.
        boolean shouldShowTrackInfo = false;
        if (savedInstanceState != null) {
            // The flag and the pending item are restored so the track info dialog, or its lookup,
            // comes back after a configuration change.
            shouldShowTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = shouldShowTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item means a lookup was still running, so the dialog flow counts as active
            // even if the info dialog itself was not showing.
            if (pendingAudioItem != null) {
                shouldShowTrackInfo = true;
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

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

// Attempt to get the index of the track to play from the intent.
        boolean cancelAutoPlay = false;
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 means no explicit track was requested.
            autoPlayTrackIndexPending = intent.getIntExtra("AutoPlayTrack", -1);
            cancelAutoPlay = intent.getBooleanExtra("fromNotification", false);
        }

// Auto-play the first track on a fresh launch that did not come from the notification.
        autoPlayFirstTrack = ((savedInstanceState == null)
                                     && !cancelAutoPlay);

// Create the playlist, unless the playlist manager already has one.
        if (!Shoutcastradio_1615203408_a59eab105a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203408_a59eab105a_track_types,
                                                   R.array.Shoutcastradio_1615203408_a59eab105a_track_files);
            if (playlistExpandable) {
// This playlist can be expanded. Load the saved one and make sure the refresh option menu item is displayed.
                needRefreshAction = playlistExpandable;

// The saved playlist may be at most one day old (in milliseconds). If the track info is being shown,
// accept any age.
                loadPlaylist((!showingTrackInfo && !shouldShowTrackInfo) ? 86400000L : 0L);
             } else {
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1615203408_a59eab105a/radio_playlist_44";
                final Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                                                             R.array.Shoutcastradio_1615203408_a59eab105a_track_files,
                                                             R.array.Shoutcastradio_1615203408_a59eab105a_track_titles,
                                                             R.array.Shoutcastradio_1615203408_a59eab105a_track_descriptions,
                                                             R.array.Shoutcastradio_1615203408_a59eab105a_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = defaultRepeatMode();
                // The owner class name ties the playlist to this activity, for example so the
                // service can return to it.
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                // Non-expandable playlists are built in place from resources, so the adapter can
                // be set up right away.
                setupAdapter();
            }
        } else {
// The playlist manager already has a playlist for this activity.
           if (savedInstanceState == null) {
            playlistExpandable =
                          Playlist.isExpandable(this, R.array.Shoutcastradio_1615203408_a59eab105a_track_types,
                                                     R.array.Shoutcastradio_1615203408_a59eab105a_track_files);
              needRefreshAction = playlistExpandable;
            }

            // A refresh that was started before the recreation shows its spinner again.
            if (Shoutcastradio_1615203408_a59eab105a_PlaylistManager.isExpanding(this)) {
              showRefreshAction();
            }
        }

// Set the hardware volume controls to currently adjust the stream level of music.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

// Set up ad blocks if they're shown for this activity.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                                              .getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded when the activity is created.
            displayRotation = display.getRotation();
        }

        // -1 means the toolbar theme's text color is used until a swatch color arrives in
        // onToolbarSwatchReady.
        applyToolbarColor(-1);
    }

    /**
     * Applies the toolbar swatch color to the player controls background and the text color to the controls.
     *
     * @param lightColor If not -1, the background color for the player controls.
     * @param darkColor  The color for the player control icons and text.
     */
    @Override
    protected void onToolbarSwatchReady(final int lightColor, final int darkColor) {
        // -1 means there is no swatch background, and the controls keep their current background.
        // The dark color is still applied.
        if (lightColor != -1) {
            toolbarSwatchColor = lightColor;
            final LinearLayout playerEffectiveLayout = findViewById(R.id.music_controls);

            if (playerEffectiveLayout != null) {
                playerEffectiveLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }

        applyToolbarColor(darkColor);
    }

    /**
     * Applies the given color to the player control icons and text.
     *
     * @param mainTextColor The color to use, or -1 to use the text color of the toolbar theme, if there
     *                      is any.
     */

    private void applyToolbarColor(final int mainTextColor) {
        if (mainTextColor == -1) {
            final int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                toolbarIconColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
            }
        } else {
            toolbarIconColor = mainTextColor;
        }

        // Icons take the base color. Text uses a theme-adjusted version of it when there is a
        // toolbar theme.
        toolbarTextColor = toolbarIconColor;
        final int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarTextColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeResId), toolbarIconColor);
        }

        final ImageView playView = findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN replaces the icon's colors with the tint and keeps its alpha.
            playView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseView = findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView titleView = findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(toolbarIconColor);
        }

        final TextView timeView = findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(toolbarIconColor);
        }

        final ImageView stopView = findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called when the user is about to leave this activity; nothing is done here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Set the view for the activity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when a click-based change is made to an indicator or button.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
        case R.id.indicator_shuffle:
            // Shuffle is switched based on the preferred mode, not the playlist's mode. The choice
            // is stored under PLAYLIST_MODE.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

            break;
        case R.id.indicator_repeat:
            // The repeat switch starts from the playlist's current mode, or OFF without a playlist.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
            }
            break;
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                final Intent intent = new Intent(audioService.getPlayAction(), null,
                                                 this, audioService.getClass());
                // Play resumes from the playlist's current index, or 0 when there is no playlist.
                final int playlistIndex = (playlist != null) ? playlist.getCurrentIndex()
                                                                         : 0;
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlistIndex);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);

                getRadioEventName();
                getActivityTitleForAnalytics();

            }

            break;
        case R.id.pause:
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass()));
            }

            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass()));
            }

            break;
        case R.id.prev:
            // When the service is not playing this playlist, prev and next only move the
            // highlighted row and start no playback.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null,
                                        this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }

            break;
        case R.id.next:
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getSkipAction(), null,
                                        this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }

            break;
        }

        return;
    }

    /**
     * Updates the playlist shuffle mode, saves the mode to shared preferences,
     * and displays what the mode is to the user.
     *
     * @param shuffleMode The mode to set..
     * @param status      The status string indicating to the user what the mode is set to.
     */
    private void setPlaylistMode(final Playlist.ShuffleMode shuffleMode, final String status) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        // Both the activity's and the service's playlist get the mode, so a change takes effect
        // without reloading.
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist()
                                                                        : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        final SharedPreferences shared = getPlayerPrefs();
        if (shared != null) {
            final SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        showToast(status);
    }

    /**
     * Updates the repeat mode, saves the mode to shared preferences, and displays what the mode is to the user.
     *
     * @param repeatMode The mode to set..
     * @param status     The status string that indicates to the user what the mode has changed to.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String status) {
        // The service receives the repeat mode directly as well as through the playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        final SharedPreferences shared = getPlayerPrefs();
        if (shared != null) {
            final SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        showToast(status);
    }

    /**
     * Display a confirmation dialog with the given message and listeners.
     *
     * @param message        The message to display to the user for their consideration.
     * @param clickListener  The click listener that handles dialog button clicks.
     * @param cancelListener The cancel listener that handles the dialog cancel button.
     */
    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener clickListener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message)
                                                                                     .setPositiveButton(android.R.string.ok, clickListener)
                                                                                     .setNegativeButton(android.R.string.cancel, clickListener)
                                                                                     .setOnCancelListener(cancelListener)
                                                                                     .create();
        dialog.show();
    }

    /**
     * Updates the play/pause buttons for the current playing state.
     *
     * @param playing True if a track is playing, and therefore the pause button should be visible.
     */
    private void updatePlayButtons(final boolean playing) {
        // The pause button is shown only when this playlist is the one playing. Another screen's
        // playback leaves the play button visible.
        final boolean isPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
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
     * Returns the string for the event name for analytics purposes, i.e. "radio_event".
     *
     * @return String indicating the type of analytics event.
     */
    private static String getRadioEventName() {
        // Evaluates to "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203408_a59eab105a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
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
        // The parent counts as reachable based on a check for the "material" theme.
        return themeChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles a press of the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * These ids are used with the managed showDialog API. Android creates each dialog once and
     * calls onPrepareDialog on every showing.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Creates a dialog for the given ID.
     *
     * @param id The dialog ID to create.
     * @return Returns a dialog for the requested ID, or null to suppress display of a dialog for this ID.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
        case DIALOG_TRACK_INFO:
            // The view is kept in a field so that onPrepareDialog and onSaveInstanceState can fill
            // it and read its scroll position.
            trackInfoView = LayoutInflater.from(this)
                                          .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {
                                    // Clearing the flag on any button or cancel keeps the dialog
                                    // from reappearing after the next recreation.
                                    showingTrackInfo = false;
                                }
                            }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            }
                        )
                        .create();

            break;
        case DIALOG_GETTING_TRACK_INFO:
            final ProgressDialog pdialog = new ProgressDialog(this);
            pdialog.setMessage(getString(R.string.getting_track_info));
            pdialog.setIndeterminate(true);
            pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling during a lookup stops the task and removes the dialog.
                        // Because of removeDialog, the next request builds it fresh.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                }
            );

            dialog = pdialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Prepares a dialog for display.
     *
     * @param id     The dialog ID to prepare.
     * @param dialog The dialog to prepare, previously created through onCreateDialog(int).
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The view is filled only while showingTrackInfo is set, so a stale call from the
            // managed dialog machinery does not overwrite it.
            if (showingTrackInfo && (trackInfoView != null)) {
// Set the title text.
                TextView titleText = trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String titleValue = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                                                ? trackInfoTitle
                                                : getString(R.string.track_has_no_title);
                    titleText.setText(titleValue);
                }

// If there is an artist, show the artist data.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                // Each section is shown only when its value is non-empty. Heading, divider and
                // text are hidden together so no empty heading appears.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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

// If there is an album, show the album data.
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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

// If there is a year, show the year data.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

// If there is shoutcast data, show the streaming info from the server.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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

// If there is a description, fill in the description text.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

// Scroll to the saved Y coordinate.
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the next frame, because before layout the
                            // ScrollView has no content height and scrollTo would be clamped to 0.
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // A Shoutcast item is looked up with a stream-info task only when its uri differs from
            // lastBadHtml. Otherwise the dialog is filled at once from StreamInfo.empty(), so a
            // uri already in lastBadHtml is not fetched again.
            if ((pendingAudioItem != null) && pendingAudioItem.type.isStream()) { // Shoutcast
                if (isNewTrackText(pendingAudioItem.uri)) {
                    final AudioItem item = pendingAudioItem;
                    // Assigning the field to itself leaves it unchanged. The local final copy is
                    // what the callback and the task use, so clearing pendingAudioItem later does
                    // not affect the running lookup.
                    pendingAudioItem = item;

                    final StreamInfoCallback callback = new StreamInfoCallback() {
                            @Override
                            public void onGotStreamInfo(final AudioItem streamItem, final StreamInfo streamInfo) {
                                applyTrackInfo(item, streamInfo);
                            }

                            @Override
                            public void onStreamInfoError(final AudioItem item) {
                                // Error callbacks may arrive off the main thread, so the dialog is
                                // removed through the handler. Dialog calls have to run on the UI
                                // thread.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            }
                                        }
                                    );
                                }
                            }
                        };
                    // The task is stored in pendingTask so the progress dialog's cancel listener
                    // and onDestroy can cancel it. Without this, a cancelled dialog would still be
                    // replaced by the track info dialog when the task finishes.
                    final StreamInfoTask2 sitask = new StreamInfoTask2(callback);
                    pendingTask = sitask;
                    sitask.execute(item.uri);
                } else {
                    applyTrackInfo(pendingAudioItem, StreamInfo.empty());
                }
            } else if (pendingAudioItem != null) { // File item
                final AudioItem item = pendingAudioItem;
                pendingAudioItem = item;

                final AudioFileCallback callback = new AudioFileCallback() {
                        @Override
                        public void onGotAudioFileData(final AudioItem fileItem, final AudioFileStruct afData) {
                            applyTrackInfo(item, StreamInfo.empty());
                        }
                    };
                // Asset items are opened through the AssetManager. The playlist folder, when
                // non-empty, is put in front of the uri, e.g. folder "tracks" and uri "a.mp3" give
                // "tracks/a.mp3".
                if (item.isAsset()) {
                    final AssetInfoTask aitask = new AssetInfoTask(callback);
                    pendingTask = aitask;
                    try {
                        final String path = item.uri;
                        // This reads playlist.folder without a null check on playlist. It relies
                        // on a playlist being present whenever a file item is pending, which
                        // onContextItemSelected ensures before it shows this dialog.
                        String filename = playlist.folder;
                        String folder = (filename != null) && !"".equals(filename)
                                ? filename + "/" + path
                                : path;

                        final AssetFileDescriptor afd = getAssets().openFd(folder);
                        aitask.execute(afd);
                    } catch (final IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        pendingAudioItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyTrackInfo(item, StreamInfo.empty());
                                    }
                                }
                            );
                        }
                    }
                } else {
                    final StreamInfoTask sftask = new StreamInfoTask(callback);
                    pendingTask = sftask;
                    sftask.execute(item.uri);
                }
            } else { // No item to look up.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                        }
                    );
                }
            }
        }

        return;
    }

    /**
     * Applies the track info specified, and closes the progress dialog in favor of the track info dialog.
     */
    void applyTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        // Both fields are cleared before the UI work is posted. A configuration change in between
        // then does not save a finished item and restart its lookup in onCreate.
        pendingTask = null;
        pendingAudioItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        // This compares by identity with StreamInfo.empty(). Only a real result
                        // from a lookup builds the Shoutcast status block; every file or asset
                        // path passes empty() and gets a blank Shoutcast section.
                        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
                            String separator = System.getProperty("line.separator");
                            // When the stream reports a song, the title is shown as the item
                            // title, a blank line, then the song, e.g. "Station" + "\n\n" + "Song
                            // name".
                            trackInfoTitle = ((streamInfo.getSongTitle().length() > 0))
                                                       ? item.title + separator + separator + streamInfo.getSongTitle()
                                                       : item.title;
                            trackInfoShoutcast = ((streamInfo.status != 0)
                                                              ? getString(R.string.metadata_status_online)
                                                              : getString(R.string.metadata_status_offline))
                                                         + separator + getString(R.string.metadata_current_listeners,
                                                                                 streamInfo.currentListeners, streamInfo.uniqueListeners)
                                                         + separator + getString(R.string.metadata_peak_listeners,
                                                                                 streamInfo.peakListeners)
                                                         + separator + getString(R.string.metadata_max_listeners,
                                                                                 streamInfo.maxListeners)
                                                         + separator + getString(R.string.metadata_bitrate,
                                                                                 streamInfo.bitrate);
                        } else {
                            trackInfoTitle = item.title;
                            trackInfoShoutcast = "";
                        }

                        // Artist, album and year are always reset to empty here, so those sections
                        // of the track info dialog are hidden for every item that goes through
                        // this method.
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;
                        // The scroll position is reset to the top for a newly fetched track. Only
                        // a configuration change restores a saved Y value through
                        // onSaveInstanceState.
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        // showingTrackInfo must be true before showDialog, because onPrepareDialog
                        // only fills the view when the flag is set.
                        showDialog(DIALOG_TRACK_INFO);

                        // The return value is ignored, so this call has no effect on state.
                        isNewTrackText(item.uri);
                    }
                }
            );
        }
    }

    /**
     * Returns true only for a non-null value that differs from lastBadHtml. A null argument always
     * gives false, so a Shoutcast item with no uri goes straight to the empty-info path instead of
     * starting a lookup.
     */
    private boolean isNewTrackText(final String bad7Html) {
        return ((bad7Html != null) && !bad7Html.equals(lastBadHtml));
    }

    /**
     * Returns true if the audio service is bound and is using this activity's playlist.
     */

    private boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Indicates whether the device has telephony, which is needed to set its ringtone.
     *
     * @return True if the device has a phone type or no telephony manager is available.
     */
    private boolean isPhoneCapable() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // A missing telephony manager counts as capable, so the ringtone option is hidden only
        // when the device reports no phone type.
        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Returns true when settings can be written using this app.
     */
    private boolean canWriteSettings() {
        // Before Android M, an installed app can write settings without asking, so the answer is
        // always true there.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this)
                                                                                     : true;
    }

    /**
     * Called when items in the options menu are selected by the user.
     *
     * @param menuItem The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean isHandled = false;
        switch (menuItem.getItemId()) {
        case R.id.share:
            String text = "";
            // When the service is active, the share text describes what is actually playing, which
            // may come from another playlist. Otherwise it describes this playlist's current item.
            boolean isPlaying = (audioService != null) && audioService.isActive();
            if (isPlaying) {
                String nowPlaying = audioService.getNowPlayingText();
                if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, nowPlaying);
                }

                AudioItem item = audioService.getCurrentItem();
                if ((item != null) && item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.uri;
                }
            } else {
                if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    final AudioItem item = playlist.getCurrentItem();
                    text = describeItem(item);
                }
            }

            if (text.length() == 0) {
                final String toolbarTitle = StationNames.getStationName(this, toolbarThemeIndex);
                text = getString(R.string.listening_to, toolbarTitle);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);

            isHandled = true;
            break;
        case R.id.shuffle_mode_off:
            // Passing null shows no toast. These cases also leave isHandled false, so the
            // superclass sees the selection too.
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                isHandled = true;
            }

            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                isHandled = true;
            }

            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                isHandled = true;
            }

            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                 .show();

            isHandled = true;
            break;
        case R.id.refresh:
            // The list position is saved before expanding, so restoreListScroll returns to it
            // after the new playlist arrives.
            saveListState();
            expandPlaylist();
            getRadioEventName();
            getActivityTitleForAnalytics();

            isHandled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass()));
            }

            isHandled = true;
            break;
        default:
            break;
        }

        if (!isHandled) {
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is at the
     * top of the activity stack, with user input going to it.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Initializes the options menu for the activity.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
// Add generic items to the options menu.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareOnActionBar) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Setting this twice has the same effect as once.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
// Set up the refresh item, and show its progress if it was requested before the menu was ready.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A refresh started before the menu existed starts its spinner now that the item is
            // available.
            if (refreshSpinning) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Prepare the Screen's standard options menu to be displayed. This is called right before the menu
     * is shown, every time it is shown.
     *
     * @param menu The options menu as last shown or first initialized by onCreateOptionsMenu(Menu).
     * @return You must return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles pausing the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

// Remember the list position and the player state.
        saveListState();
        // retainingConfig is cleared on every pause, so it only stays true between
        // onRetainCustomNonConfigurationInstance and the next pause.
        retainingConfig = false;
    }

    /**
     * Restore the activity's state from a previous time that the activity was frozen.
     *
     * @param savedInstanceState The data most recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Delegate the saving of state information.
     *
     * @param outState The bundle in which to save the state of the activity.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is saved only while a lookup is running. Its presence restarts the
        // lookup in onCreate.
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }

        // The key names must match those read in onCreate, including the spelling "LastBad7Html".
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                // The live scroll position is read only while the dialog shows. Otherwise the last
                // stored value is saved.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Notes that the instance is being retained across a configuration change.
     *
     * @return an object to retain across instances of the activity.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Called after the activity has been stopped, prior to it being started again. onRestart() is
     * always followed by onStart().
     */
    @Override
    protected void onRestart() {
        super.onRestart();

// If the playlist is expandable, check the state of the playlist manager.
        if (playlistExpandable) {
            // Returning to an expandable playlist resets the ad manager and resyncs with the
            // playlist manager.
            AdManager.reset();

            final PlaylistStatus status = Shoutcastradio_1615203408_a59eab105a_PlaylistManager.getStatus(this);
            // An EXPANDED result not yet taken in is refreshed by expanding again. A SAVED one is
            // loaded if it is at most a day old.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
// Load the saved playlist, at most one day old.
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

// Bind to the audio service if not already bound or binding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                                             this, AudioService.class);
            // Player type 3 is the value this screen always uses for the service.
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The receivers are registered in onStart and unregistered in onStop, so updates only
        // arrive while the activity is visible. The null checks prevent double registration.
        if (audioServiceReceiver == null) {
// Register the audio player's broadcasts.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
// Register events from when the ringtone is set.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
// Register events from the playlist manager.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Shows the service's current state right away when the service is already bound from an
        // earlier start.
        updateProgress();
    }

    /**
     * Called when the activity is no longer visible to the user. Playback keeps running in the service.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Saving is skipped while the manager is already saving, so two writes to the same file
        // don't overlap.
        if (playlistExpandable
                    && !Shoutcastradio_1615203408_a59eab105a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistAsync();
        }

// Make sure the cache task is not running.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

// Unbind from the service. This should unbind but not stop the service.
        if (serviceBound) {
            // Only unbinding happens here, so playback started with startService keeps running
            // after the activity is hidden.
            unbindService(playbackConnection);
            serviceBound = false;
            // Resetting bindRequested lets the next onStart bind again.
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

// Unregister events from the music player.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

// Unregister events from when the ringtone is set.
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

// Unregister events from the playlist manager.
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

// Drop the cached view references.
        trackTitleView = null;
        // View references are dropped so they are looked up again after the activity restarts.
        seekBar = null;
        // The spinner stops when the activity leaves the screen. An expansion still running is
        // shown again in onCreate through isExpanding.
        hideRefreshAction();
    }

    /**
     * Perform any final cleanup before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingAudioItem = null;

        // audioService is cleared here, so callbacks that arrive late see no service and do
        // nothing.
        audioService = null;

        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with, the
     * resultCode it returned, and any additional data from it.
     *
     * @param requestCode Allows you to identify whom this result came from.
     * @param resultCode  The integer result code returned by the child activity through its
     *                    setResult().
     * @param data        An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 50 is the write-settings screen started by requestWriteSettings. When access was
        // granted, the stored sound request continues with the storage permission step.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both stored values must be set. A cancelled dialog clears them, and nothing is
                // then set on return.
                if ((pendingRequestCode != -1) && (pendingRingtoneType != -1)) {
                    setRingtoneOrSound(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the content ad once the delayed ad load is triggered.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

// Set up ad blocks if they're shown for this activity.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Callback received when a permissions request has been completed. If the permission was
     * granted, set the sound indicated by the code.
     *
     * @param requestCode  The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either
     *                     PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
        case 1:
            // An empty result array means the request was interrupted. Only an explicit grant sets
            // the sound.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
            }

            break;
        case 2:
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
            }

            break;
        case 3:
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
            }

            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        // The pending request is cleared after any result, granted or not, so it can't be applied
        // again.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;

        return;
    }

    /**
     * Sets the sound of the given ringtoneType to the item at itemIndex.
     *
     * @param itemIndex  The playlist index of the item to set as the ringtone.
     * @param ringtoneType Indicates the ringtone type, e.g. RingtoneManager.TYPE_RINGTONE, etc.
     */
    private void setRingtoneForItem(final int itemIndex, final int ringtoneType) {
        // These checks run before the service starts. A failure shows a toast naming the sound
        // type and starts no service.
        if (!isExternalStorageMounted()) {
// Not able to save the sound if external storage is not mounted.
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG)
                 .show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                 .show();
            return;
        }

        // The index is checked against the current playlist, because the playlist may have changed
        // since the request was stored.
        final AudioItem item = (playlist.isValidIndex(itemIndex)) ? playlist.getItem(itemIndex)
                                                                   : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                 .show();

            return;
        }

        // A live Shoutcast stream has no file, so it can't be used as a sound.
        if (item.type.isStream()) {
// A live stream can't be used as a sound.
            Toast.makeText(this,
                           getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG)
                 .show();

            return;
        }

        if (!isPhoneCapable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
// Can not set a ringtone on devices without telephony.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                 .show();

            return;
        }

// Start the service to set the ringtone.
        final Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
        // The folder is passed with the item so the service can resolve asset paths the same way
        // as the track info lookup.
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Asks the user to allow this app to modify system settings, e.g. to set the ringtone.
     */
    private void requestWriteSettings(final int reqCode, final int otherItemIndex) {
        pendingRequestCode = reqCode;
        pendingRingtoneType = otherItemIndex;

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI opens this app's own page in the write-settings screen. The
                    // result comes back to onActivityResult with code 50.
                    intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                    startActivityForResult(intent, 50);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingRequestCode = -1;
                    pendingRingtoneType = -1;
                    break;
                default:
                    pendingRequestCode = -1;
                    pendingRingtoneType = -1;
                    break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }

    /**
     * Returns true if the external storage is mounted.
     *
     * @return True if the external storage is available, false otherwise.
     */
    private static boolean isExternalStorageMounted() {
        // Same test as comparing against Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Turns on the refresh progress on its action bar item, or remembers to do so once the item exists.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            // refreshSpinning records only a spin request waiting for the menu. Once the menu item
            // exists, the flag is cleared.
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Turns off the refresh progress on its action bar item.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        refreshSpinning = false;
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track selected when the
     * service is playing the same playlist.
     */
    private void setPlaylistAndQueue(final Playlist newPlaylist) {
        // This only acts when both the service and the new playlist exist. Otherwise the service
        // keeps whatever playlist it already has.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service holds a different instance, the current index is carried over
                // only if it is the same logical playlist. A foreign playlist in the service makes
                // this return without replacing it.
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // If the service's index is unset or no longer points at the item it is
                    // actually playing, the playing item is searched for in the new playlist,
                    // first by item and then by uri. This keeps the highlighted row on the real
                    // track after an expansion reorders or changes entries.
                    if ((index == -1)
                            || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one past the end of the new playlist, leaves the new
                    // playlist's own current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied so that saveListState and the adapter
                // reflect playing or paused status for the new instance.
                newPlaylist.playbackState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Returns true if the cache file for the given path exists.
     */
    private static boolean isCachedFile(final Shoutcastradio_1615203408_a59eab105a activity, final String path) {
        // True only with a bound cache service, a non-empty path and an existing file on disk.
        return (activity.audioCacheService != null) && (path != null) && (path.length() > 0)
                && new File(activity.audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Broadcast receiver when playlist manager events occur.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
// The saved playlist was loaded.
                final boolean samePlaylist = (audioService != null)
                                                     && ((audioService.getPlaylist() == null)
                                                                 || audioService.getPlaylist()
                                                         .isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = defaultRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                final Playlist outputPlaylist = Shoutcastradio_1615203408_a59eab105a_PlaylistManager.getCurrentPlaylist();
                if (outputPlaylist != null) {
                    // Repeat and shuffle modes come from this activity's defaults, not from the
                    // saved file, so a loaded playlist always follows the current preferences.
                    playlist = outputPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistAndQueue(playlist);
                    setupAdapter();

// Save the playlist through the playlist manager service.
                    savePlaylistAsync();

// Give the service the new playlist if it was using this one.
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

// Reflect the playlist's current state (especially if playing).
                    updateProgress();
                    // A paused service shows a blinking time label. This starts the blink again
                    // once the loaded playlist is known to be the one the service is playing.
                    if ((audioService != null) && isPlayingThisPlaylist()
                                && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
// No saved playlist could be loaded, so expand it.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
// The playlist was expanded; use it.
                final boolean samePlaylist = (audioService != null)
                                                     && ((audioService.getPlaylist() == null)
                                                                 || audioService.getPlaylist()
                                                         .isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = defaultRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                final Playlist outputPlaylist = Shoutcastradio_1615203408_a59eab105a_PlaylistManager.getCurrentPlaylist();
                if (outputPlaylist != null) {
                    playlist = outputPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistAndQueue(playlist);
                    setupAdapter();

// Give the service the new playlist if it was using this one.
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Expansion has finished, so the refresh spinner started by expandPlaylist is
                // turned off whether or not a playlist came back.
                hideRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String playlistStatus = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant. The sender must use the enum names.
                    final PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status) {
                    // Only an expansion failure needs UI work here: stopping the spinner so it
                    // does not spin forever.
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
     * Handle background work to bring the cache state of the playlist items in line with what is
     * actually on disk and with what the audio service is playing.
     */
    final class CacheTask extends AsyncTask {

        Shoutcastradio_1615203408_a59eab105a activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            boolean needUpdate = false;
            // The task compares each item's recorded cache state with the files on disk and with
            // the service. It reports whether any row changed, so the list is only redrawn when
            // needed.
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                final boolean storeMode = CacheSettings.isCacheEnabled();
                final boolean cacheQueue = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    final boolean isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    final AudioItem playingItem = (isPlaying) ? activity.audioService.getCurrentItem()
                                                                        : AudioItem.empty();
                    final int count = activity.playlist.size();
                    // isCancelled is checked on every item, so cancelling from onStop stops the
                    // loop quickly.
                    for (int i = 0; !isCancelled() && (i < count); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        final String fileUri = item.uri;
                        final boolean isCurrent = item.isSameAs(playingItem);

                        if (activity.audioCacheService.contains(fileUri)) {
// Get cache data for the specified URI.
                            final CacheItem cacheItem = activity.audioCacheService
                                                                   .getItem(fileUri);
                            if (cacheItem.isCached) {
// See whether the cache file matches the cache state.
                                final boolean wantCache = storeMode
                                                                  && isCachedFile(activity, cacheItem.cachePath);
                                if (!wantCache) {
                                    activity.audioCacheService.setDownloaded(fileUri, false);
                                    needUpdate = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A finished download becomes cached if its file exists and
                                // caching is on, and is reset to NONE if not.
                                final boolean wantCacheDownloaded = storeMode
                                                                            && isCachedFile(activity,
                                                                                            cacheItem.cachePath);
                                if (wantCacheDownloaded) {
                                    activity.audioCacheService.setDownloaded(fileUri, true);
                                } else {
                                    activity.audioCacheService.setState(fileUri, CacheItem.CacheState.NONE);
                                }

                                needUpdate = true;
                            }

                            final CacheItem.CacheState cacheState = cacheItem.state;
                            if (cacheQueue && (cacheState == CacheItem.CacheState.QUEUED)) {
// Start downloading queued items.
                                if (item.isDownloadable() && !item.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING)
                                             || (cacheState == CacheItem.CacheState.STREAMING)) {
// Items marked as playing that are not the current item are stopped.
                                if (!isPlaying || !isCurrent) {
                                    activity.audioCacheService.setState(fileUri,
                                                                 CacheItem.CacheState.STOPPED);
                                    needUpdate = true;
                                }
                            }
                        }

                        // The current item's state follows the service: streaming or playing while
                        // active, paused while paused.
                        if (isPlaying && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(fileUri,
                                                                 CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(fileUri,
                                                                 CacheItem.CacheState.PLAYING);
                                }

                                needUpdate = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(fileUri, CacheItem.CacheState.PAUSED);
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    final int count = activity.playlist.size();
                    for (int i = 0; !isCancelled() && (i < count); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        final String fileUri = item.uri;
                        if (activity.audioCacheService.contains(fileUri)) {
                            final CacheItem cacheItem = activity.audioCacheService
                                                                   .getItem(fileUri);
                            if (cacheItem.isCached) {
                                final boolean wantCache = storeMode
                                                                  && isCachedFile(activity, cacheItem.cachePath);
                                if (!wantCache) {
                                    activity.audioCacheService.setDownloaded(fileUri, false);
                                } else {
                                    continue;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean wantCacheDownloaded = storeMode
                                                                            && isCachedFile(activity,
                                                                                            cacheItem.cachePath);
                                if (wantCacheDownloaded) {
                                    activity.audioCacheService.setDownloaded(fileUri, true);
                                } else {
                                    activity.audioCacheService.setState(fileUri, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }

                            needUpdate = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService cacheService = activity.audioCacheService;
            }

            return needUpdate;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Unboxing assumes doInBackground always returns a Boolean, which it does.
            final boolean needUpdate = (boolean) result;
            if (!isCancelled() && needUpdate && (activity.recyclerView != null)) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Updates the UI for the progress of the music, such as the track title, time and play/pause buttons.
     */
    private void updateProgress() {
        // Nothing is updated unless the service is playing this activity's playlist, so another
        // screen's playback does not change these views.
        if ((audioService == null) || !isPlayingThisPlaylist()) {
            return;
        }

        if (audioService.isActive()) {
            // The title is queried only when the view reference was dropped, for example after
            // playTrack or onStop. Otherwise the title set by broadcasts is kept.
            if (trackTitleView == null) {
// If the track title isn't currently set, query the service and reflect its status.
                setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();
            String timeText = (position != -1) ? TimeFormatter.format(position)
                                                         : "0:00";

            setTimeText(timeText);

            if (audioService.isPlaying()) {
                if (timeCurrentView != null) {
                    // Starts the once-a-second updater. Each call replaces a pending run, and the
                    // loop stops on its own once playback stops.
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        } else {
            setTimeText("0:00");
        }

// Update the player state button based on the current state.
        updatePlayButtons(audioService.isPlaying());
    }

}
