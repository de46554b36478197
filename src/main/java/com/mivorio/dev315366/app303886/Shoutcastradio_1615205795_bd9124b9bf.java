/*
 * Runs a radio station list screen. It builds a playlist of stations from resource arrays, either
 * directly or through the playlist manager service, shows it in a RecyclerView, and turns taps
 * into play, pause, stop, skip and download intents for the audio and cache services. onStart
 * binds both services and registers three local broadcast receivers, and onStop undoes all of it,
 * so the service fields and receivers are only live between those two calls. The playlist field is
 * swapped for the service's own Playlist object whenever isSameAs matches, so both sides change
 * together. Auto-play of a launch-requested track, or of the first track, happens once, in
 * whichever of onServiceConnected or refreshPlaylistView first has both a playlist and the
 * service.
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

public class Shoutcastradio_1615205795_bd9124b9bf extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * The value -1 means the station title resource is not resolved yet; onCreate fills it from
     * StationNames, and share text falls back to that station name when nothing better is
     * available.
     */
    int defaultTitleId = -1;
    /**
     * Holds the context-menu group (1 ringtone, 2 notification, 3 alarm) while a write-settings or
     * storage permission round trip is under way; the value -1 means nothing is pending, and every
     * exit path of the dialogs and callbacks resets it.
     */
    private int pendingPermissionType = -1;
    /**
     * Holds the track index for the pending ringtone request; onRequestPermissionsResult reads it
     * back, so it must stay set until the permission result arrives.
     */
    private int pendingPermissionItem = -1;
    /**
     * These start values stay in use only if applyToolbarTheme finds no toolbar theme attribute;
     * otherwise they are replaced by the theme's text and accent colours before any control is
     * tinted.
     */
    private int toolbarColor = -536870913;
    private int toolbarAccentColor = -536870913;
    /**
     * True between onServiceConnected and onStop or a disconnect; playTrack uses it to choose
     * between binding again and refreshing the now-playing views.
     */
    private boolean serviceBound = false;
    /**
     * Set just before bindService so that onStart and playTrack do not issue a second bind while
     * the first connection is still being made; onStop clears it together with serviceBound.
     */
    private boolean bindingPending = false;
    /**
     * This flag and the next three gate the ringtone, notification, alarm and share entries of the
     * track context menu, and onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Flipped on every run of the blink runnable, so the time view alternates between hidden and
     * shown while the blink controller is running.
     */
    private boolean timeVisible = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Taken from the "AutoPlayTrack" launch extra; -1 means no track was requested, and it is
     * reset to -1 after the first auto-play attempt, whether or not playback actually started.
     */
    private int autoPlayIndex = -1;
    /**
     * Receives the audio service when a bind completes and reconciles the two playlists and any
     * pending auto-play; it is bound from onStart or playTrack and unbound in onStop.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // The binder exposes the service through its service reference; later steps check
            // audioService for null before they rely on it.
            ServiceBinder srvcBinder = (ServiceBinder) service;
            audioService = (AudioService) srvcBinder.service.get();
            serviceBound = true;

            // Refreshing first makes the title, time and play/pause buttons reflect the service's
            // current state before any playlist is handed over.
            updateNowPlaying();

            // Stop the blinking time if the service is paused on our playlist.
            if ((audioService != null) && isPlaybackOfPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.stop();
                    }
                }
            }

            // Both objects are needed: without a playlist there is nothing to hand over, and the
            // service may be missing if its reference was empty.
            if ((playlist != null) && (audioService != null)) {
                // Give the audio service our playlist if it has none, or adopt the
                // service's playlist if it matches ours.
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // When the service holds no playlist, or an empty one, it takes this activity's
                // list with player type 3 and auto-play off, the same settings used everywhere
                // else this class hands a list to the service.
                if ((audioServicePlaylist == null) ||
                        (audioServicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(audioServicePlaylist)) {
                    // Use the exact playlist object of the audio service so both update together.
                    playlist = audioServicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // The adapter is switched as well, so the rows draw from the same object the
                    // service advances.
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(audioServicePlaylist);
                    }
                }

                // Play the requested track, or the first one when launched directly.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // A requested index takes precedence over autoPlayFirst, and both flags are
                // cleared even when playback was not allowed, so auto-play is tried at most once
                // per launch.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService field keeps its last reference until
            // onDestroy sets it to null.
            serviceBound = false;
        }
    };
    /**
     * Holds the cache service for direct calls from the context menu and CacheSyncTask; while it
     * is null those paths send intents to AudioCacheService instead.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.service.get();
            cacheServiceBound = true;
            // setCacheFile is called with the shared name first and then with the
            // activity-specific name.
            cacheService.setCacheFile("audio_cache.dat");
            cacheService.setCacheFile("Shoutcastradio_1615205795_bd9124b9bf_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // adRequest is dropped together with the cache connection.
            adRequest = null;
        }
    };
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private int swatchColor;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * Each run of this runnable either shows or hides the current-time view according to
     * timeVisible and then flips the flag; starting from false, the first run hides the view and
     * the second shows it again.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * The track-details dialog's content view, inflated in onCreateDialog and queried again in
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the details dialog; onSaveInstanceState captures it, onCreate restores it,
     * and showTrackInfo resets it to 0 for freshly fetched info.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose details are being fetched; non-null means a fetch is pending, which onCreate
     * uses to force an immediate playlist reload after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task; kept so that the progress dialog's cancel handler and onDestroy can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * isNewHtml treats a url equal to this value as already known and skips the stream fetch; it
     * is volatile and is carried across recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays call for expansion through the playlist manager; it
     * decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private static MivorioActivity.ParentResolver themeChecker = new MivorioActivity.ParentResolver();

    private MenuItem refreshItem;
    /**
     * True when the refresh spinner was requested before the menu item existed;
     * onCreateOptionsMenu replays the request once the item is inflated.
     */
    private boolean refreshSpinning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item at all; it is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    private static boolean initialLoad = true;
    /**
     * True while the details dialog should show fetched info; the dialog's OK and cancel handlers
     * clear it.
     */
    boolean showingTrackInfo;

    private Playlist playlist;
    private CacheSession adRequest;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private String statusText;
    /**
     * Replaced in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused so that quick successive messages replace each other's text instead
     * of queueing.
     */
    private Toast toast = null;
    /**
     * Reposts itself every 1000 ms while the service reports playing, so it stops on its own after
     * a pause or stop; updateNowPlaying removes earlier posts before starting it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has no position; the text then shows
                    // "0:00" instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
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
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for a playlist row from its metadata. Example: title "T", artist "A",
     * year "Y" and no album gives "T (A, Y)", and a remote track then adds a space and its url.
     * With an empty title the url alone is used. The result is always passed through the
     * listening_to string resource, even when it is empty.
     */
    private String buildListeningText(AudioItem track) {
        String result = "";
        if (track != null) {
            String title = track.title;
            if ((title != null) && (title.length() > 0)) {
                String album = track.album;
                String artist = track.artist;
                String year = track.year;

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                String text = title;

                // The parenthesised part lists only the fields that are present, joined by ", ",
                // so no empty brackets or dangling commas appear.
                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";
                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasArtist) {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }

                if (track.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + track.url;
                }

                result = text;
            } else {
                // A track without a title falls back to its url; if that is empty too, result
                // stays "".
                String url = track.url;
                if ((url != null) && (url.length() > 0)) {
                    result = track.url;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Negative indexes are ignored; any other index starts playback through playTrack.
     */
    @Override
    public final void onTrackSelected(int index) {
        if (index >= 0) {
            playTrack(index);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
    }

    ;

    /**
     * The group id encodes the action (1 ringtone, 2 notification, 3 alarm, 4 share, 6 info) and
     * the item id carries the track index; onContextItemSelected reads both back.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int index) {
        // An invalid index produces an empty menu, with not even a header title.
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, since setRingtone refuses TYPE_RINGTONE on
            // devices without a phone type.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    ;

    /**
     * Second step of setting a sound, after the write-settings check: it needs storage write
     * permission. When permission is already granted it calls setRingtone at once; otherwise it
     * either shows a rationale dialog or asks the system directly, using the type 1 to 3 as the
     * request code so that onRequestPermissionsResult can map it back.
     */
    private void setRingtoneWithPermission(int type, int index) {
        // Check for permission to write to external storage if we need to
        pendingPermissionType = type;
        pendingPermissionItem = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale path waits for the user: only the positive button requests the
            // permission, and the negative button, any other button or a cancel clears the pending
            // fields.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read from pendingPermissionType at
                                        // click time, which still equals the type set above.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615205795_bd9124b9bf.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // The context-menu types map onto the RingtoneManager constants: 1 to TYPE_RINGTONE, 2
            // to TYPE_NOTIFICATION and 3 to TYPE_ALARM; any other value does nothing.
            switch (type) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Cleared here because no permission callback follows on this path.
            pendingPermissionType = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the age limit in
     * milliseconds for it to apply. The answer arrives at PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylistIfStale(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205795_bd9124b9bf_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Receives the result of an info task, or the empty result, and turns it into the details
     * dialog. The task and pending-item fields are cleared at once on the calling thread; the
     * dialog work is posted to the handler so that it runs on the main thread.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            // Update the dialogs on the handler thread.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    String lineEnd = System.getProperty("line.separator");

                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds a new one and onPrepareDialog starts a new fetch.
                    removeDialog(3);

                    // StreamInfo.none() is compared by identity; only real results add the
                    // description and the station statistics.
                    if ((info != null) && (info != StreamInfo.none())) {
                        // A non-empty description is appended after a blank line, giving "title",
                        // two line separators and then the description.
                        trackInfoTitle = (info.getDescription().length() > 0) ?
                                item.title + lineEnd + lineEnd + info.getDescription() :
                                item.title;

                        // Builds one line each for online status, current and unique listeners,
                        // peak listeners, maximum listeners and bitrate, separated by the platform
                        // line separator.
                        trackInfoShoutcast =
                                getString((info.online != 0) ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) +
                                        lineEnd +
                                        getString(R.string.metadata_current_listeners,
                                                info.currentListeners,
                                                info.uniqueListeners
                                        ) +
                                        lineEnd +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                        lineEnd +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) +
                                        lineEnd +
                                        getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those rows and the dialog shows only title, station statistics and
                    // description.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;

                    // Fresh info opens at the top; only a restored dialog reuses a saved scroll
                    // offset.
                    trackInfoScrollY = 0;

                    // Set before showDialog(2) because onPrepareDialog fills the rows only while
                    // this flag is true.
                    showingTrackInfo = true;

                    showDialog(2);

                    isNewHtml(item.url);
                }
            });
        }
    }

    /**
     * Writes the shuffle mode into this activity's playlist, into the service's playlist (which
     * may be the same object) and into the PLAYLIST_MODE preference, which getPlaylistMode reads
     * first, so the choice outlives the screen. commit writes synchronously before the toast
     * appears.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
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

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat mode in the service, in this activity's playlist and in the REPEAT_MODE
     * preference. Playlists delivered by PlaylistManagerReceiver are still set to OFF when they
     * arrive.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Returns false for a null url and for the url stored in lastBadHtml, and true otherwise.
     * Example: with lastBadHtml null, any non-null url counts as new.
     */
    private boolean isNewHtml(String url) {
        return (url != null) && (!url.equals(lastBadHtml));
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument; the
     * cancel listener covers back presses and outside touches.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The pause button replaces the play button only when the caller reports playing and the
     * service is playing this activity's playlist; playback of any other list shows the play
     * button. Missing buttons are looked up lazily and skipped if absent.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isCurrentlyPlayingPlaylist = (playing && isPlaybackOfPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentlyPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentlyPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when the app cannot modify system settings. The positive button opens the system
     * write-settings screen with request code 50, and onActivityResult resumes the request; any
     * other outcome clears the pending fields.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        // This only should happen for Marshmallow and up
        pendingPermissionType = type;
        pendingPermissionItem = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI points the settings screen at this app's own
                                // entry.
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionItem = -1;
                    }
                }
        );
    }

    /**
     * Before Android M the permission is granted at install time, so the check is skipped and true
     * is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Request code 50 is the return from the write-settings screen. When the permission is now
     * granted and a request is still pending, the flow continues to the storage-permission step,
     * which clears the pending fields itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) && (pendingPermissionItem != -1)) {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionItem);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as telephony; only a device that reports PHONE_TYPE_NONE,
     * such as a Wi-Fi-only tablet, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    // Checks if external storage is available for read and write
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * When the refresh menu item does not exist yet, refreshSpinning remembers the request so that
     * onCreateOptionsMenu can expand the item later; once the item is expanded, the flag is
     * cleared.
     */
    private void showRefreshAction() {
        boolean waitForHandle = true;
        if (refreshItem != null) {
            waitForHandle = false;
            MenuItemCompat.expandActionView(refreshItem);
        }
        refreshSpinning = waitForHandle;
    }

    /**
     * Clears the remembered request as well, so a later menu rebuild does not expand the item
     * again.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * Null or empty messages are ignored; the first call creates the shared Toast with empty text,
     * and later calls only replace the text.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * A colour of -1 means the colour is taken from the toolbar theme's text colour; any other
     * value is used as it stands. The accent colour is then derived from the same theme, with
     * toolbarColor as its fallback. The play, pause and stop images are tinted, and the title and
     * time text are coloured.
     */
    private void applyToolbarTheme(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                toolbarColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
            }
        } else {
            toolbarColor = color;
        }

        toolbarAccentColor = toolbarColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), toolbarColor);
        }
        ImageView playButtonImage = (ImageView) findViewById(R.id.play);
        if (playButtonImage != null) {
            playButtonImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButtonImage = (ImageView) findViewById(R.id.pause);
        if (pauseButtonImage != null) {
            pauseButtonImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTextView = (TextView) findViewById(R.id.track_title);
        if (trackTextView != null) {
            trackTextView.setTextColor(toolbarColor);
        }
        // This local variable shadows the field, so the lookup does not fill currentTimeView;
        // setTimeText does that.
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(toolbarColor);
        }
        ImageView stopButtonImage = (ImageView) findViewById(R.id.stop);
        if (stopButtonImage != null) {
            stopButtonImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index, a non-stream
     * track and, for TYPE_RINGTONE, telephony, and reports the first failure in a long toast. When
     * all pass, SetRingtoneService receives the track, the playlist folder and the type; its
     * results come back to SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
                if (track != null) {
                    if (track.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the time view up lazily because the controls come from a ViewStub, and does nothing
     * when the view is absent.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Starts playback of one row. The playlist's current index is set first so that the service,
     * which receives the same object, sees the selection, and the track is looked up through the
     * adapter. Nothing happens without both a track and a service.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem track = (adapter != null) ? adapter.getItem(index) : null;

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // Specify explicitly which track to play
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the cached view makes updateNowPlaying set the title again, because it only
            // writes the title while this reference is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindingPending = true;
                // When the service is not bound, the play intent doubles as the bind intent, and
                // the connection callback then performs the usual playlist handover.
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The text is also kept in statusText, which onSaveInstanceState stores and
     * AudioServiceReceiver compares against the no_track string.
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
     * Maps a RingtoneManager type to its display string; any other type throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getRingtoneTypeName(int type) {
        int stringId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " +
                        String.valueOf(type));
        }
        return getString(stringId);
    }

    /**
     * Yields "radio_event": "Radio" is lower-cased to "radio" and "_event" is appended.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. A fresh
     * playlist shell with the same key, the saved shuffle mode and repeat OFF is placed in the
     * manager's static slot before the EXPAND intent is sent, and the array ids travel as extras.
     * The manager saves after expanding and replies with PLAYLIST_EXPANDED, which hides the
     * spinner shown here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.class);
        com.mivorio.dev315366.app303886.Playlist.PlaylistExpander builder = new com.mivorio.dev315366.app303886.Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1615205795_bd9124b9bf/radio_playlist_75";
        builder.source = com.mivorio.dev315366.app303886.Playlist.PlaylistSource.AUTOMATIC;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();

        builder.shuffleMode = shuffleMode;
        builder.repeatMode = com.mivorio.dev315366.app303886.Playlist.RepeatMode.OFF;
        builder.ownerName = getClass().getName();
        Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205795_bd9124b9bf_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205795_bd9124b9bf_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205795_bd9124b9bf_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205795_bd9124b9bf_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205795_bd9124b9bf_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Creates the adapter on the first call, with this activity as all three listeners, and only
     * swaps the playlist on later calls. It then restores the saved scroll position and performs
     * the one-time auto-play, using the same rule as onServiceConnected, so whichever of the two
     * has both playlist and service first starts playback.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // Returns early while the RecyclerView is absent.
        if (recyclerView.getAdapter() == null) {
            int layoutId = R.layout.audio_list_row_shoutcastradio_1615205795_bd9124b9bf;
            PlaylistAdapter adapter = new PlaylistAdapter(
                    Shoutcastradio_1615205795_bd9124b9bf.this,
                    Shoutcastradio_1615205795_bd9124b9bf.this,
                    Shoutcastradio_1615205795_bd9124b9bf.this,
                    playlist, layoutId);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            // Play the requested track, or the first one when launched directly.
            if (autoPlayIndex >= 0) {
                // Make sure we don't start playing if we are just reconnecting to a
                // playlist that is already playing something.
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistMatches)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                // Start by playing the first item
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * All shuffle and repeat choices are stored in this one preferences file.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Example: a stored "SHUFFLE" gives SHUFFLE. With nothing stored, the mode comes from this
     * playlist, then from the service, and otherwise defaults to SEQUENTIAL. A stored name that is
     * not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        // The saved mode is used first; without one it comes from the playlist or the service.
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAudioPrefs();
        String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null) {
            mode = Playlist.ShuffleMode.valueOf(savedMode);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads the per-activity "listIndex" saved by saveListState, defaulting to 0, and scrolls the
     * list there; it does nothing until the layout manager exists.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            // Restore the scroll position
            int index = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION treated as 0, together with the
     * playlist state and current index, in the per-activity preferences that restoreListPosition
     * reads.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentIndex == RecyclerView.NO_POSITION) {
                currentIndex = 0;
            }
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", currentIndex);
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
     * True only when both objects exist and the service's playlist isSameAs this one; the
     * receiver, the buttons and the prev/next handling all branch on it.
     */
    private boolean isPlaybackOfPlaylist() {
        boolean isCurrentlyPlayingPlaylist = ((audioService != null) &&
                (playlist != null) &&
                (playlist.isSameAs(audioService.getPlaylist())));
        return isCurrentlyPlayingPlaylist;
    }

    /**
     * Works only while the service is playing this activity's playlist. The title is written only
     * when the cached title view is null, and the time shows the service position, or "0:00" when
     * it is -1 or the service is inactive. While playing, the progress loop is restarted after
     * earlier posts are removed, so two calls in a row still leave a single pending tick.
     */
    private void updateNowPlaying() {
        if ((audioService != null) && isPlaybackOfPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Hands the given playlist to the audio service, keeping the current track when it matches.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new list there is nothing to do.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service already holds this very object, only the state is copied below.
                if (audioServicePlaylist != newPlaylist) {
                    // A list that does not match is left alone: the method returns without handing
                    // it over, and the service keeps its own list.
                    if (!audioServicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Recovers the current track. Example: the service's item sat at index 2 of
                    // the old list, but the new list holds it at index 5; indexOf finds 5, or
                    // indexOfUri does if the item objects differ. An index of -1 means the item
                    // was not found.
                    int index = audioServicePlaylist.getCurrentIndex();
                    if ((index == -1) ||
                            !AudioItem.areSame(audioServicePlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            index = newPlaylist.indexOf(track);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(track.url);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid leaves the new list's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            // When the service has no playlist, the new one is handed over directly with player
            // type 3.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The playlist to save goes through the manager's static slot, and the SAVE intent names the
     * JSON file; the manager answers with PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205795_bd9124b9bf_playlist.json");
        Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205795_bd9124b9bf_activity_title);
    }

    ;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    ;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    ;

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    ;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    ;

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static resolver, passing the "material" theme family.
        return themeChecker.isParentReachable(this, "material");
    }

    ;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    ;

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does nothing.
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control-bar buttons by view id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                AudioService service = audioService;
                if (service != null) {
                    // Play hands the playlist to the service and asks for its current index, or
                    // for 0 when there is no playlist, with player type 3 also sent as an extra.
                    service.setPlaylist(playlist);
                    service.playerType = 3;
                    Intent intent = new Intent(service.getPlayAction(),
                            null, this, service.getClass());
                    int track = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", track);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                AudioService service = audioService;
                if (service != null) {
                    Intent intent = new Intent(service.getPauseAction(),
                            null, this, service.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                AudioService service = audioService;
                if (service != null) {
                    Intent intent = new Intent(service.getStopAction(),
                            null, this, service.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, the service moves back a track; otherwise
                // only the local current index moves back and the rows are redrawn, without
                // starting playback.
                if (isPlaybackOfPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Next works the same way as previous, using the service's skip action or a MANUAL
                // advance of the local list.
                if (isPlaybackOfPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(com.mivorio.dev315366.app303886.Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing playlist or
                // mode counts as OFF, so the first tap selects ONE_TRACK, which setRepeatMode
                // still sends to the service and the preferences.
                switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the track index placed there by onCreateTrackMenu, and the group id selects
     * the action; an id of -1, or an unknown group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;

        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                // Groups 1 to 3 go through the write-settings check first and then the
                // storage-permission step; each needs its own feature flag.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                // Shares the row's listening text as plain text, falling back to the station name
                // when the text is empty.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String text = buildListeningText(track);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, StationNames.getStationName(this, defaultTitleId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
                // Setting trackInfoItem before showDialog(3) matters: onPrepareDialog for the
                // progress dialog reads it to start the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            // Show track information dialog
                            trackInfoItem = track;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 to 19 are not added by onCreateTrackMenu; they are handled here for
                // menu items carrying those ids. Listen works only for downloadable, non-stream
                // tracks and plays them after caching.
                case 11:
                    // Listen
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if ((track != null) && track.isDownloadable() && !track.type.isStream()) {
                            // Pending intent to start playing from this Activity
                            int playRequestCode = RequestCodes.next();
                            Playlist p = playlist;
                            String title = track.title;
                            Intent streamIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                    null, this, AudioService.class);
                            streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                            streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (p != null) {
                                streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", p.id);
                            }
                            streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.getKeyPrefix());
                            if ((title != null) && !title.isEmpty()) {
                                streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            // Pending intent to load the playlist again
                            Intent loadIntent = Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.newLoadIntent(this, "Shoutcastradio_1615205795_bd9124b9bf_playlist.json");
                            // The nested load intent lets the audio service reload this playlist
                            // file when it acts on the play request.
                            streamIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this,
                                            RequestCodes.next(),
                                            loadIntent,
                                            0));

                            PendingIntent streamServiceIntent =
                                    PendingIntent.getService(
                                            this,
                                            playRequestCode,
                                            streamIntent,
                                            0);

                            // With the cache service bound, the download is requested directly;
                            // otherwise a DOWNLOAD intent with AUTOPLAY true carries the play
                            // PendingIntent, so playback starts once the file is cached.
                            if (streamServiceIntent != null) {
                                // Download the item in the audio cache service and play it afterwards.
                                if (cacheService != null) {
                                    cacheService.download(
                                            track.url,
                                            false,
                                            true,
                                            streamServiceIntent);
                                } else {
                                    Intent download = new Intent(
                                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    download.putExtra(
                                            "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                            track.url);
                                    download.putExtra(
                                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY",
                                            true);
                                    download.putExtra(
                                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                            streamServiceIntent);

                                    startService(download);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download without playback; a bound cache service downloads only if the file is
                // missing.
                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if ((track != null) && track.isDownloadable() && !track.type.isStream()) {
                            if (cacheService == null) {
                                Intent download = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                download.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.url);
                                download.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(download);
                            } else {
                                cacheService.downloadIfMissing(track.url);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it, nothing happens.
                case 13:
                    // Cancel download
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            cacheService.cancelDownload(track.url);
                        }
                    }
                    break;
                // Resume and play both restart the row through playTrack.
                case 14:
                case 15:
                    // Resume or Play
                    playTrack(index);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only on the row that is current in the service's copy of this
                // list; other rows are ignored.
                case 16:
                    // Pause
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            AudioService service = audioService;
                            service.playerType = 3;
                            service.setAutoPlay(false);
                            Intent intent = new Intent(service.getPauseAction(),
                                    null, this, service.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Stop
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            AudioService service = audioService;
                            service.playerType = 3;
                            service.setAutoPlay(false);
                            Intent intent = new Intent(service.getStopAction(),
                                    null, this, service.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // A file that is playing is stopped first. The downloaded size is then reset
                // through the cache service when it is bound, and the rows are redrawn whenever
                // either step happened.
                case 18:
                    // Delete file
                    if ((audioService != null) && (playlist != null)) {
                        boolean deleted = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            // Need to stop the file before deleting it
                            AudioService service = audioService;
                            service.playerType = 3;
                            service.setAutoPlay(false);
                            service.stop();
                            if (cacheService != null) {
                                cacheService.setDownloadedSize(playlist.getUri(index), 0);
                            }
                            deleted = true;
                        } else if (cacheService != null) {
                            cacheService.setDownloadedSize(playlist.getUri(index), 0);
                            deleted = true;
                        }
                        if (deleted) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Removes the cached copy, through the bound service or else by a DELETE intent.
                case 19:
                    // Delete cached file
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            if (cacheService == null) {
                                Intent delete = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.url);
                                startService(delete);
                            } else {
                                cacheService.deleteDownload(track.url);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Order matters: the controls stub must be inflated before the buttons are looked up, and the
     * RecyclerView and its layout manager must exist before refreshPlaylistView can run below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205795_bd9124b9bf_activity_title);

        ViewStub audioControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (audioControlsStub != null) {
            audioControlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of receiving a
            // new one.
            audioControlsStub.setInflatedId(View.NO_ID);
            View audioControlsView = audioControlsStub.inflate();
            // If the audio controls could not be inflated, hide the view stub
            if (audioControlsView == null) {
                audioControlsStub.setVisibility(View.GONE);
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
        // The list's size does not depend on its contents, so RecyclerView can skip re-measuring
        // when rows change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultTitleId == -1) {
            defaultTitleId = StationNames.getTitleResId(this);
        }

        boolean needUpdate = false;
        boolean hasSavedInstance = false;
        // Restores the fields written by onSaveInstanceState under the same keys; a restored state
        // also turns off autoPlayFirst below.
        if (savedInstanceState != null) {
            hasSavedInstance = true;

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was in progress counts as needing an update, which forces an immediate
            // playlist reload below.
            if (trackInfoItem != null) {
                needUpdate = true;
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

            refreshSpinning =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Play the requested track, or start from the first one when launched directly.
        Intent launchIntent = getIntent();
        boolean fromNotification = false;
        if (launchIntent != null) {
            // Example: a launch carrying AutoPlayTrack 3 plays row 3; without the extra the index
            // is -1.
            autoPlayIndex = launchIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
        }
        // The first track plays automatically only on a fresh launch that did not come from the
        // notification; a rotation or a notification tap leaves playback alone.
        autoPlayFirst = (!hasSavedInstance && !fromNotification);

        // Load or build the playlist unless the playlist manager is already working on it.
        if (!Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Shoutcastradio_1615205795_bd9124b9bf_track_types,
                            R.array.Shoutcastradio_1615205795_bd9124b9bf_track_files);
            if (playlistExpandable) {
                // Add a refresh option so we can re-expand if we need to
                needRefreshAction = true;
                // An age of 0 is passed while track info is shown or pending; otherwise the saved
                // file may be up to a day old.
                long maxAge = (showingTrackInfo || needUpdate) ? 0L : 86400000L; // 1 day in milliseconds
                loadPlaylistIfStale(maxAge);
            } else {

                // Build the playlist

                com.mivorio.dev315366.app303886.Playlist.PlaylistExpander builder = new com.mivorio.dev315366.app303886.Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1615205795_bd9124b9bf/radio_playlist_75";
                com.mivorio.dev315366.app303886.Playlist.PlaylistExpander expander = builder.withResources(
                        this,
                        R.array.Shoutcastradio_1615205795_bd9124b9bf_track_files,
                        R.array.Shoutcastradio_1615205795_bd9124b9bf_track_titles,
                        R.array.Shoutcastradio_1615205795_bd9124b9bf_track_descriptions,
                        R.array.Shoutcastradio_1615205795_bd9124b9bf_track_types);

                // Set up the playlist

                expander.source = com.mivorio.dev315366.app303886.Playlist.PlaylistSource.AUTOMATIC;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                expander.shuffleMode = shuffleMode;
                expander.repeatMode = com.mivorio.dev315366.app303886.Playlist.RepeatMode.OFF;
                expander.ownerName = getClass().getName();
                playlist = expander.build();

                // Show the playlist

                refreshPlaylistView();
            }
        } else {
            // On a fresh create the flags are computed here; after recreation the restored values
            // stand.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Shoutcastradio_1615205795_bd9124b9bf_track_types,
                                R.array.Shoutcastradio_1615205795_bd9124b9bf_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is shown if the manager's current job is an expansion.
            if (Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Theme colours apply until onToolbarSwatchReady supplies swatch-based ones.
        applyToolbarTheme(-1);
    }

    /**
     * Managed dialogs: id 2 is the track-details dialog and id 3 the progress dialog shown during
     * a fetch. Each is created once and then filled by onPrepareDialog every time it is shown;
     * removeDialog(3) discards the progress dialog so that the next showDialog(3) creates it anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case 2:
                // Track details
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3: {
                // Progress while the track info is fetched
                ProgressDialog progress = new ProgressDialog(this);
                result = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling aborts the running task, with interruption, and removes the
                        // dialog; when no task is running, the cancel does nothing more.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;
            default:
                result = super.onCreateDialog(id);
        }

        return result;
    }

    /**
     * Pins the share item to the action bar or removes it, and keeps the refresh item only for
     * expandable playlists, replaying any spinner request made before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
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

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    ;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    ;

    /**
     * Cancels any info fetch and drops the service reference so that later callbacks find none,
     * and stops the blinking time display.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        if (blinkController != null) blinkController.stop();
        super.onDestroy();
    }

    /**
     * Refresh saves the scroll position first, because expansion replaces the list and
     * refreshPlaylistView then restores that position.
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
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share:
                // Builds the share text. Example: with an active service, a title and a remote
                // track, the text is the listening text for the title, a space and the url; with
                // an empty title and a remote track, it is just the url. Without an active service
                // the playlist's current item is used, and an empty result falls back to the
                // station name.
                String text = "";
                if ((audioService != null) && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) &&
                            !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if ((track != null) && track.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + track.url;
                    }
                } else if ((playlist != null) && playlist.getCurrentIndex() != -1) {
                    text = buildListeningText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, StationNames.getStationName(this, defaultTitleId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            // Repeat items count as handled only when a playlist exists.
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Shuffle items leave handled false, so the superclass also receives them.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // This item always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and clears the retaining flag, which
     * onRetainCustomNonConfigurationInstance sets during a configuration change.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save the list position
        saveListState();
        retainingInstance = false;
    }

    /**
     * For dialog 2, five sections (title, artist, album, year and station statistics, and
     * description) are filled from the trackInfo fields, and the artist, album, year, station and
     * description rows are hidden when their value is null or empty. For dialog 3, the info fetch
     * starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // If showingTrackInfo is false, the dialog keeps whatever content it had from
                // before.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            // The scroll is posted because the new text has not been laid out yet;
                            // it restores the saved offset or the 0 set by showTrackInfo.
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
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
                break;
            // Chooses the info task by track kind: streams use StreamInfoTask2 unless isNewHtml
            // rejects the url, in which case the empty info is shown at once; assets use
            // AssetInfoTask with a file descriptor; everything else uses RemoteInfoTask. Each task
            // reports back through showTrackInfo.
            case 3:
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.type.isStream()) {
                        if (isNewHtml(item.url)) {
                            trackInfoItem = item;
                            TrackInfoTask.TrackInfoTaskListener listener =
                                    new TrackInfoTask.TrackInfoTaskListener() {
                                        public final void onPostExecute(final StreamInfo info) {
                                            showTrackInfo(item, info);
                                        }
                                    };
                            StreamInfoTask2 task = new StreamInfoTask2(listener);
                            infoTask = task;
                            task.execute(new String[]{item.url});
                        } else {
                            showTrackInfo(item, StreamInfo.none());
                        }
                    } else {
                        trackInfoItem = item;
                        TrackInfoTask.TrackInfoTaskListener listener =
                                new TrackInfoTask.TrackInfoTaskListener() {
                                    public final void onPostExecute(final StreamInfo info) {
                                        showTrackInfo(item, info);
                                    }
                                };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            infoTask = task;
                            try {
                                String path = item.url;
                                // Example: folder "music" and url "a.mp3" open "music/a.mp3"; an
                                // empty or null folder leaves the url unchanged.
                                String folder = playlist.folder;
                                if ((folder != null) && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    // Update the dialogs on the handler thread.
                                    handler.post(new Runnable() {
                                        public final void run() {
                                            removeDialog(3);
                                            showToast(getString(R.string.track_no_info, item.title) +
                                                    System.getProperty("line.separator") + item.url
                                            );
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(listener);
                            infoTask = task;
                            task.execute(new String[]{item.url});
                        }
                    }
                } else if (handler != null) {
                    // Update the dialogs on the handler thread.
                    handler.post(new Runnable() {
                        public final void run() {
                            removeDialog(3);
                            showToast(getString(R.string.track_no_info));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the ringtone types passed by setRingtoneWithPermission. A grant
     * applies the sound to the pending index, while a denial or empty result does nothing; the
     * pending fields are cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Do required stuff for the requested permission type
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Reset what we needed for the pending request
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    /**
     * For expandable playlists, the manager's saved status decides the next step: EXPANDED
     * triggers a new expansion, and SAVED loads the file if it is older than a day. Any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status =
                    Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being kept across a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back; the dialog's scroll offset is read from the live
     * view at save time, and only while the details dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent and player type 3 unless a bind is bound or
     * pending, binds the cache service, registers the three local receivers, and then refreshes
     * the now-playing views. Receivers are registered only when their field is null, and onStop
     * nulls them, so each registration has exactly one matching unregister.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service, creating it if needed.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent playIntent = new Intent(
                    "com.mivorio.dev315366.app303886.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            playIntent.putExtra(
                    "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
                    3);
            bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache bind is issued on every start; onStop unbinds only once the connection has
        // reported in.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Listens for the audio service's state, text, position, track and error broadcasts, which
        // AudioServiceReceiver filters to this playlist.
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

        // Listen for playlist manager results.
        if (playlistReceiver == null) {
            // Listens for the playlist manager's load, save, expand and error results for this
            // activity's action names.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels any
     * cache sync, unbinds whatever is bound and unregisters all receivers. Cached view references
     * are dropped so that the next start looks them up again, and the spinner is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable &&
                !Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel the cache sync task if it is in progress.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            // bindingPending is cleared here as well, so the next onStart binds again.
            serviceBound = false;
            bindingPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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

        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    /**
     * A swatch of -1 means no swatch colour is available, and the controls keep their background;
     * the accent colour is passed to applyToolbarTheme, where -1 again means the theme colour is
     * used.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.swatchColor);
            }
        }
        applyToolbarTheme(accentColor);
    }

    ;

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    ;

    /**
     * Turns audio service broadcasts into title, time, button and blink updates, and ignores them
     * all unless the service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Just ignore any broadcasts from the audio service if it isn't the playlist that
            // we are interested in.
            if (!isPlaybackOfPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the title at once, switches to the pause button, starts
                    // blinking and resets the time to "0:00".
                    case Preparing:
                        if (audioService != null) {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        updatePlayPauseButtons(true);

                        if ((blinkController != null) && (currentTimeView != null)) {
                            blinkController.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        if ((blinkController != null) && (currentTimeView != null)) {
                            blinkController.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused stops the blinking, leaving the time view in whichever visibility it
                    // last had.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkController != null) {
                            blinkController.stop();
                        }
                        break;
                    // Stopped resets the seek bar and time, shows the play button, blinks the time
                    // and clears the title to "", unless the title already shows the no_track
                    // text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);

                        if ((blinkController != null) && (currentTimeView != null)) {
                            blinkController.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // After any state change the rows are redrawn so that they show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                if (seekBar != null) {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles the cache service's entries for each playlist item with the files on disk and
     * with the service's playback state, then redraws the list if anything changed. The activity
     * field must point at a live activity before execute, because doInBackground dereferences it.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615205795_bd9124b9bf activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Both the playlist and the cache service are needed; otherwise the task reports no
            // change.
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                // When the cache preference is off, file stays null, so kept entries are marked
                // not downloaded and downloaded entries are reset to NONE.
                boolean keepFiles = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is playing another list, the empty item is compared
                    // instead, so no row counts as current.
                    AudioItem currentTrack = isPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int index = 0; (index < size) && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.url;
                            boolean isCurrent = item.isSameAs(currentTrack);

                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A kept entry is marked not downloaded only when its file is
                                // missing; when the file exists, nothing changes.
                                if (cacheItem.keep) {
                                    File file = null;
                                    if (keepFiles && (activity.cacheService != null)) {
                                        String path = cacheItem.path;
                                        if ((path != null) && (path.length() > 0)) {
                                            file = new File(activity.cacheService.getCacheFilePath(path));
                                        }
                                    }
                                    boolean fileExists = ((file != null) && file.exists());
                                    if (!fileExists) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    File file = null;
                                    if (keepFiles && (activity.cacheService != null)) {
                                        String path = cacheItem.path;
                                        if ((path != null) && (path.length() > 0)) {
                                            file = new File(activity.cacheService.getCacheFilePath(path));
                                        }
                                    }
                                    boolean fileExists = ((file != null) && file.exists());
                                    if (fileExists) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are fetched when auto-download is on and the item
                                // is a downloadable non-stream; rows left PLAYING or STREAMING
                                // without being the current track become STOPPED.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.cacheService.downloadIfMissing(item.url);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) ||
                                        (state == CacheItem.CacheState.STREAMING)) &&
                                        (!isPlaylist || !isCurrent)) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row copies the service's state: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves it as
                            // it is.
                            if (isPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.
                                                setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.
                                                setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int size = activity.playlist.size();
                    for (int index = 0; (index < size) && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.url;

                            if (activity.cacheService.contains(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.keep) {
                                    File file = null;
                                    if (keepFiles && (activity.cacheService != null)) {
                                        String path = cacheItem.path;
                                        if ((path != null) && (path.length() > 0)) {
                                            file = new File(activity.cacheService.getCacheFilePath(path));
                                        }
                                    }
                                    boolean fileExists = ((file != null) && file.exists());
                                    if (!fileExists) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    File file = null;
                                    if (keepFiles && (activity.cacheService != null)) {
                                        String path = cacheItem.path;
                                        if ((path != null) && (path.length() > 0)) {
                                            file = new File(activity.cacheService.getCacheFilePath(path));
                                        }
                                    }
                                    boolean fileExists = ((file != null) && file.exists());
                                    if (fileExists) {
                                        activity.cacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only for a run that finished uncancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = ((Boolean) result).booleanValue();
            if (!isCancelled() && changed && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache service broadcasts are ignored.
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The results need no further handling.
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Takes the manager's results: a loaded or expanded playlist replaces this activity's list, a
     * missing one triggers expansion, and an expansion error hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // We got a playlist
                boolean isPlaying = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // The manager passes the loaded playlist through its static slot, not through the
                // intent.
                Playlist newPlaylist = Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Each delivered list gets repeat OFF and the shuffle mode from
                    // getPlaylistMode, whatever was stored with it.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service sync runs before the view refresh, so the current index is
                    // recovered before refreshPlaylistView decides on auto-play.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // Saving right after the load stores the adjusted modes; unlike the expanded
                    // branch, this one also refreshes the now-playing views.
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    if ((audioService != null) && isPlaybackOfPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.stop();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No playlist retrieved, so go build one
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // We need to get the newly created playlist
                boolean isPlaying = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist newPlaylist = Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // The playlist has been saved
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.ERROR".equals(action)) {
                // There was an error in the playlist manager
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf requires the status to name a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect, which is to hide the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

    /** Called by the piece StreamInfoResultListener with a stream's statistics. */
    static void showStreamInfo(Shoutcastradio_1615205795_bd9124b9bf activity, AudioItem item, StreamInfo info) {
        activity.showTrackInfo(item, info);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615205795_bd9124b9bf page) {
        page.infoTask = null;
    }

    /**
     * The next onPrepareDialog(2) then scrolls the details dialog to the top.
     */
    static void resetTrackInfoScroll(Shoutcastradio_1615205795_bd9124b9bf page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * With no item pending, onPrepareDialog(3) shows the no-info toast instead of starting a
     * fetch.
     */
    static void clearPendingItem(Shoutcastradio_1615205795_bd9124b9bf page) {
        page.trackInfoItem = null;
    }
}
