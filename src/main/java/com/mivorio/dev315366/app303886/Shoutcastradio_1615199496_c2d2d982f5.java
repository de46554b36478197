/*
 * An Android activity that shows a radio playlist in a RecyclerView and controls playback through
 * a bound AudioService, with downloads handled by a bound AudioCacheService. In onCreate it either
 * asks the playlist manager service to load a saved JSON playlist, falling back to rebuilding it
 * from resource arrays, or builds the playlist directly from those arrays. The manager answers
 * with local broadcasts, and PlaylistManagerReceiver turns each answer into the playlist field, a
 * list refresh and a hand-off to the audio service. Playback state, position and now-playing text
 * arrive as local broadcasts to AudioServiceReceiver, which ignores them unless the service holds
 * a playlist equal to this one. Services are bound and receivers registered in onStart, and
 * released in onStop. Context-menu and option actions cover track-info dialogs, sharing, shuffle
 * and repeat modes kept in preferences, cache downloads, and setting a track as a system sound
 * once the needed permissions are granted.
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

public class Shoutcastradio_1615199496_c2d2d982f5 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean controlsVisible = true;

    /**
     * Private preferences file holding the shuffle mode under PLAYLIST_MODE and the repeat mode
     * under REPEAT_MODE. getCurrentShuffleMode reads it, and setShuffleMode and setRepeatMode
     * write it. It is separate from the getPreferences file that stores the list scroll position.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Set in onCreate. Every receiver in this class is registered on this local manager and
     * unregistered from it, so only broadcasts sent inside the app's own process reach them.
     */
    private LocalBroadcastManager broadcastManager;

    private CacheSession cacheHolder;

    /**
     * Asks the playlist manager service to write the current playlist to the JSON file. The
     * Playlist object travels through the manager's static setCurrentPlaylist rather than inside
     * the intent, so it is published before startService queues the SAVE request. The manager's
     * PLAYLIST_SAVED reply is received but not acted on.
     */
    private void savePlaylistToFile() {
        Intent i = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615199496_c2d2d982f5_playlist.json");
        Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Asks the playlist manager to read the JSON file, passing a maximum age in milliseconds. The
     * manager replies with PLAYLIST_LOADED, which PlaylistManagerReceiver adopts, or with
     * PLAYLIST_NOT_LOADED, which makes the receiver rebuild the playlist from resources through
     * expandPlaylist. onCreate and onRestart pass 86,400,000 (one day); onCreate passes 0 while a
     * track-info dialog is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615199496_c2d2d982f5_playlist.json");
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Starts playback of the row at pos. It moves the local playlist's current index, looks the
     * item up through the adapter, gives the service this playlist and sends the service's own
     * play action with the index as TRACK_INDEX. Clearing trackTitleView makes the next
     * updateControls rewrite the status line from the service's now-playing text. If the service
     * object exists but is no longer bound (after onStop), the same intent re-binds it and
     * onServiceConnected refreshes the controls; otherwise the controls are refreshed at once.
     */
    private void playTrack(int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        // When no adapter is set yet, item stays null and the method returns having moved only the
        // current index; nothing is sent to the service.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(pos) : null;
        if (item == null) {
            return;
        }

        // With no service connected yet, nothing plays here; the pending auto-play flags handled
        // by onServiceConnected cover the launch case.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            // Every hand-off to the service in this activity sets playerType to 3, the same value
            // that onStart and the play button send as EXTRA_PLAYER_TYPE.
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", pos);
            startService(startIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Builds the analytics event name from the activity type: "Radio" lower-cased gives "radio",
     * so the result is "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playlist from resource arrays through the manager's EXPAND action. An expander
     * carrying the asset path, the automatic source, the current shuffle mode, repeat off and this
     * class name is built and published through setCurrentPlaylist. Unlike the non-expandable path
     * in onCreate, it is not given the arrays; their four resource ids go in the intent instead.
     * The intent also asks the manager to save the result to the JSON file. startRefreshProgress
     * shows progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Shoutcastradio_1615199496_c2d2d982f5/radio_playlist_3";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        // The shuffle mode is taken from preferences first, so an expanded playlist keeps the mode
        // the user last chose.
        expander.shuffleMode = getCurrentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        // The playlist is published before startService, so it is in place when the manager
        // handles the EXPAND request.
        Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.setCurrentPlaylist(expander.build());
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615199496_c2d2d982f5_track_files);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615199496_c2d2d982f5_track_titles);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615199496_c2d2d982f5_track_descriptions);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615199496_c2d2d982f5_track_types);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199496_c2d2d982f5_playlist.json");
        // Saving after expanding means the next launch within the age limit can load the file
        // instead of expanding again.
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshProgress();
    }

    /**
     * Builds the long-press menu for a row. The group id encodes the action (6 track info, 1
     * ringtone, 2 notification sound, 3 alarm sound, 4 share), and the item id carries the row
     * position; onContextItemSelected decodes both. An invalid position adds nothing, and a null
     * item still gets a generic header and the sound and share entries, but no track-info entry.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Each system-sound entry appears only while its allowed flag is true; a ringtone also
            // needs a device with telephony.
            if (ringtoneAllowed) {
                if (hasTelephony())
                    menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Binds the current playlist to the list, creating the adapter on the first call, scrolls back
     * to the saved position and then handles pending auto-play. autoPlayTrack, taken from the
     * launching intent, wins over autoPlayPending, which plays track 0 on a fresh launch. Either
     * one plays only when the service is stopped, or is paused on a different playlist, so an
     * ongoing session of this playlist is not restarted. Example: autoPlayTrack 2 with the service
     * stopped calls playTrack(2), then both flags are cleared.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            // The adapter gets this activity as click listener, context-menu listener and context,
            // plus the radio row layout.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615199496_c2d2d982f5));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolling happens before the auto-play checks, so the saved position is restored even
        // when playback does not start.
        restoreListPosition();

        // Without a playlist or a connected service the auto-play flags stay set, so
        // onServiceConnected can act on them later.
        if (playlist == null || audioService == null)
            return;

        if (autoPlayTrack >= 0) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean servicePlayingSame = playlist.isSameAs(servicePlaylist);
            // Same start condition as in onServiceConnected: a stopped service, or a service
            // paused on some other playlist.
            if (audioService.isStopped() || (audioService.isPaused() && !servicePlayingSame)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayPending) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean servicePlayingSame = playlist.isSameAs(servicePlaylist);
            if (audioService.isStopped() || (audioService.isPaused() && !servicePlayingSame)) {
                playTrack(0);
            }
        } else {
            // Neither flag is set, so there is nothing to clear.
            return;
        }
        autoPlayPending = false;
    }

    /**
     * True only when both the service and a local playlist exist and the service's playlist
     * isSameAs this one. Receivers, buttons and control updates use it to tell this screen's
     * playback apart from playback of another playlist.
     */
    private boolean isServicePlaylistActive() {
        if (audioService == null || playlist == null)
            return false;

        Playlist servicePlaylist = audioService.getPlaylist();
        return playlist.isSameAs(servicePlaylist);
    }

    /**
     * Resolves the shuffle mode in order: the saved preference, then the local playlist's mode,
     * then the service's, then SEQUENTIAL. valueOf never returns null; it throws
     * IllegalArgumentException for a stored name that is not a ShuffleMode constant. The fallbacks
     * therefore run only when nothing is stored.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode() {
        String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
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
     * Looks up time_current lazily and caches it; if the current layout has no such view the text
     * is dropped without error.
     */
    private void setElapsedTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Stores the text in statusText even when no track_title view exists. The Stopped and
     * NOW_PLAYING_TEXT_CHANGED handling compare against it, and onSaveInstanceState saves it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Reads listIndex from this activity's own preferences (getPreferences, separate from the
     * audio preferences file) and scrolls there; 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible (NO_POSITION), along
     * with the playlist's state name and current index. commit writes synchronously, so the values
     * are on disk before onPause or the refresh action continues.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * Action and extra names used by the audio service's local broadcasts. onStart registers
     * AudioServiceReceiver for the five actions, and the EXTRA_ names are the keys read from those
     * intents and sent with play requests.
     */
    protected final static String STATE_CHANGED = "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED";
    protected final static String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED";
    protected final static String POSITION_CHANGED = "com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED";
    protected final static String TRACK_CHANGED = "com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED";
    protected final static String ERROR = "com.mivorio.dev315366.app303886.broadcast.ERROR";
    protected final static String EXTRA_STATE = "com.mivorio.dev315366.app303886.extra.STATE";
    protected final static String EXTRA_SEEK_POSITION = "com.mivorio.dev315366.app303886.extra.SEEK_POSITION";
    protected final static String EXTRA_ERROR_MESSAGE = "com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE";
    protected static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT";
    protected static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE";

    /**
     * Applies audio service broadcasts to the controls. Each broadcast is dropped unless the
     * service's playlist isSameAs this activity's, so events about another playlist leave this
     * screen unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServicePlaylistActive())
                return; // the service is not playing this playlist
            if (STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // Enum.valueOf throws NullPointerException when the EXTRA_STATE extra is missing,
                // and IllegalArgumentException for a name that is not a PlaybackState constant.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Resets the seek bar and time to zero, shows the play button, stops blinking
                    // and leaves the time visible. The seek bar is looked up here if it has not
                    // been cached yet.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setElapsedTime("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The status line is cleared unless it currently shows the no_track text,
                        // so that placeholder survives a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setStatusText("");
                        break;
                    // updateControls restarts the one-second progress ticker and refreshes the
                    // title; the buttons then show pause, and any pause blink ends with the time
                    // left visible.
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused, the elapsed time blinks through blinkController instead of
                    // advancing.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null)
                            blinkController.start();
                        break;
                    // Shows the service's now-playing text and the pause button before audio
                    // starts, and resets the position to 0:00 so the previous track's time does
                    // not linger.
                    case Preparing:
                        if (audioService != null)
                            setStatusText(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedTime("0:00");
                        break;
                    default:
                        break;
                }

                // All rows are redrawn after any state change, not only the current one.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if (POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(position);
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    setElapsedTime(TimeFormatter.format(position));
                }
            } else if (NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String status = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                if (status == null || status.length() == 0)
                    status = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track)))
                    status = "";
                setStatusText(status);
            } else if (TRACK_CHANGED.equals(action)) {
            } else if (ERROR.equals(action)) {
                // An error message replaces the status line; an ERROR broadcast without a message
                // leaves the line unchanged.
                String status = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (status != null)
                    setStatusText(status);
            }
        }
    }

    /**
     * Handles replies from the playlist manager service. LOADED and EXPANDED both take the
     * manager's static current playlist, force repeat off and the current shuffle mode, sync it
     * into the service and rebind the list. LOADED also saves it back and restarts the pause
     * blink, while EXPANDED stops the progress spinner. NOT_LOADED falls back to expanding from
     * resources, and an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The check runs against the old local playlist, before it is replaced. Because &&
                // binds tighter than ||, the result is false when there is no service, or when the
                // service has a playlist that differs; a service with no playlist counts as the
                // same. Example: a connected service with a null playlist leaves the flag true, so
                // the loaded list is handed to it below.
                boolean servicePlayingSame = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    servicePlayingSame = false;
                }
                // Repeat is always reset to OFF on load, whatever REPEAT_MODE holds in
                // preferences.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Runs before refreshList so the loaded copy already carries the service's
                    // current index and state when the rows are drawn.
                    syncServicePlaylist(playlist);

                    refreshList();
                    // Writes the loaded playlist back to the same JSON file, including the modes
                    // just applied.
                    savePlaylistToFile();
                    // Only true when a service is connected, so audioService is non-null inside
                    // this block.
                    if (servicePlayingSame) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    // If the service is paused on this playlist, the elapsed time starts blinking,
                    // as it would after a Paused broadcast.
                    if (audioService != null && isServicePlaylistActive() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null)
                            blinkController.start();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager could not provide a saved playlist, the playlist is rebuilt
                // from the resource arrays instead.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same evaluation as in the LOADED case: false only without a service, or when the
                // service holds a different playlist.
                boolean servicePlayingSame = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    servicePlayingSame = false;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshList();
                    if (servicePlayingSame) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the spinner even when the manager reported EXPANDED but provided no
                // playlist.
                stopRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (error != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING is acted on; any other status leaves the screen as it is.
                    PlaylistStatus status = PlaylistStatus.valueOf(error);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping its current track and state.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // When the service already holds a different Playlist object that isSameAs the loaded one,
        // the loaded copy is positioned on the service's track before it replaces the service's
        // copy. The service's own index is used if its item matches the service's current item;
        // otherwise the current item is searched for by equality, then by uri. Example: the
        // service is at index 4 but its current item is not item 4, and indexOf finds it at 7, so
        // the loaded list's current index becomes 7.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getLogTag();
                // Compares with the field, which both callers set to loadedPlaylist just before
                // calling; when the service already holds that very object nothing needs
                // repositioning.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service playing some other playlist keeps it, and the method returns
                    // without handing anything over.
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = loadedPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            // With no current item the index becomes -1; isValidIndex rejects it,
                            // and the loaded list keeps its own index.
                            trackIndex = -1;
                        }
                    }

                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The loaded playlist takes over the service's playback state, including when it
                // is the same instance.
                loadedPlaylist.state = audioService.getState();
            }

            // Also reached when the service had no playlist at all, so a first load is always
            // given to a connected service.
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Background pass that reconciles the cache service's record for each playlist item with the
     * files on disk and with what the audio service is playing. It returns true when any record
     * changed, so onPostExecute can redraw the list. It reads the activity's playlist, audio
     * service and cache service from the worker thread, and checks isCancelled before each item so
     * cancel(true) stops it between items.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615199496_c2d2d982f5 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] parameters) {
            // Returns false at once when there is no playlist or no cache service.
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CachePrefs.isCacheEnabled();
                boolean offlineEnabled = CachePrefs.isCacheEnabled();
                if (activity.audioService != null) {
                    // When this playlist is not the service's, no item is marked as streaming,
                    // playing or paused, and any PLAYING or STREAMING record is set to STOPPED.
                    boolean playlistIsActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem servicePlayingItem = playlistIsActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String key = item.uri;
                        boolean itemServicePlaying = item.isSameItem(servicePlayingItem);
                        // A record marked cached loses the flag when caching is off or its file is
                        // gone. A DOWNLOADED record without the flag becomes cached when caching
                        // is on and the file exists, and is reset to NONE otherwise. Each of these
                        // updates counts as a change.
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.cached) {
                                if (!(cachingEnabled && activity.isCachedFile(cacheItem.fileName))) {
                                    activity.audioCacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            if (offlineEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                // Start downloading items that are still queued.
                                if (item.isDownloadable() && !item.type.isStream()) {
                                    // Only downloadable, non-stream items are queued for download;
                                    // streams have no file to cache.
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING record is left alone only for the item
                                // the service is on within this playlist.
                                if (!playlistIsActive || !itemServicePlaying) {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The remaining steps apply only to the one item the service is currently
                        // on.
                        if (!playlistIsActive || !itemServicePlaying)
                            continue;

                        // Mark the item the service is on as streaming, playing or paused.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String key = item.uri;
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.cached) {
                                if (cachingEnabled && activity.isCachedFile(cacheItem.fileName))
                                    continue;
                                activity.audioCacheService.setDownloaded(key, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (cachingEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        /**
         * Redraws the whole list only when the pass was not cancelled and reported at least one
         * change.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean set = (Boolean) result;
            if (!isCancelled() && set) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    } // CacheSyncTask

    /**
     * True only for a non-empty file name whose path inside the cache service exists on disk;
     * false whenever audioCacheService is null.
     */
    private boolean isCachedFile(String cachedFilename) {
        return audioCacheService != null && cachedFilename != null && cachedFilename.length() > 0
                && new File(audioCacheService.getCacheFilePath(cachedFilename)).exists();
    }

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is saved in onSaveInstanceState
     * and re-applied by onPrepareDialog after the view has been filled.
     */
    int trackInfoScrollY;
    /**
     * The running tag or metadata lookup. It is cancelled when the progress dialog is cancelled or
     * the activity is destroyed, and cleared when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * -1 until onCreate sets it from StationNames.getTitleResId; share actions pass it to
     * StationNames.getStationName for the default text.
     */
    int accentColorIndex = -1;
    /**
     * Item whose info is being fetched. It is saved as a parcelable, so a recreated activity
     * restarts the lookup when the restored progress dialog is prepared again.
     */
    AudioItem pendingItem;
    /**
     * Uri of the last stream whose metadata query returned null. canQueryShoutcast refuses that
     * uri, so a failing stream is not queried twice in a row. Declared volatile so a write made on
     * any thread is visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Result of Playlist.isExpandable over the track types and files arrays. It decides between
     * the manager path and building the playlist in place, and whether onStop saves and onRestart
     * reloads. Saved across recreation.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the options menu existed; onCreateOptionsMenu then
     * starts it. Saved across recreation.
     */
    private boolean progressActive;
    /**
     * Keeps the refresh item in the options menu; true for expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean configChanging;
    private Toast toast = null;
    private AudioServiceReceiver audioReceiver;
    /**
     * State of the permission flow: the menu group (1 ringtone, 2 notification, 3 alarm) and the
     * row position waiting for permissions, both -1 when nothing is pending. The type is also the
     * request code given to requestPermissions, so onRequestPermissionsResult can dispatch on it.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    private String statusText;

    /**
     * Inflates the radio controls into the music_controls stub, wires the play, pause and stop
     * buttons, sets up the list, and restores dialog and spinner state from a saved bundle. It
     * then obtains a playlist. If the manager is already loading or expanding, it only sets flags
     * and the spinner and waits for the manager's broadcast. Otherwise an expandable playlist is
     * loaded from file, with expansion as the fallback, and a non-expandable one is built at once
     * from the resource arrays and shown.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615199496_c2d2d982f5_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id given in radio_controls instead of taking
            // the stub's id.
            musicControls.setInflatedId(View.NO_ID);
            View v = musicControls.inflate();
            if (v == null) {
                musicControls.setVisibility(View.GONE);
            }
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

        this.recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Computed once per instance, only while the field still holds -1.
        if (accentColorIndex == -1)
            accentColorIndex = StationNames.getTitleResId(this);

        Intent intent;

        boolean gettingTrackInfo = false;
        // The bundle keys match those written in onSaveInstanceState, including the literal
        // "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // If we were getting track info at the time of destroy, it will be
            // restarted automatically in onPrepareDialog() because we've set
            // pendingItem here and because we've restored the old dialog.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingItem marks a lookup that was still running, which also forces a fresh
            // playlist load below.
            if (pendingItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the saved status back on the title view before the service connects and sends
            // new text.
            if (statusText != null)
                setStatusText(statusText);
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        intent = getIntent();
        if (intent != null) {
            // -1 when the launching intent names no track; refreshList and onServiceConnected only
            // act on values of 0 or more.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play is armed only for a fresh launch (no saved state) that did not come from the
        // notification. A rotation or a notification tap never starts playback by itself.
        autoPlayPending = savedInstanceState != null ? false : !fromNotification;
        if (!Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is recomputed on every create in which the manager is idle, overriding
            // the value restored from the bundle.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_types, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in the int before
                // widening to long.
                long maxAgeForValidPlaylist = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || gettingTrackInfo)
                    maxAgeForValidPlaylist = 0;
                // Try to load from file now, but if that fails, expand the playlist.
                loadPlaylist(maxAgeForValidPlaylist);
            } else {
                // Non-expandable path: the expander is given the four resource arrays directly, so
                // the playlist is built here without the manager and shown right away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Shoutcastradio_1615199496_c2d2d982f5/radio_playlist_3";
                expander = expander.withResources(this, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_files, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_titles, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_descriptions, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getCurrentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // When the manager is busy and this is a fresh instance, the flags are recomputed; a
            // recreated instance already restored them from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_types, R.array.Shoutcastradio_1615199496_c2d2d982f5_track_files);
            }

            // Progress is shown only for an expansion in flight; a plain load just waits for its
            // broadcast.
            if (Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.isExpanding(this))
                startRefreshProgress();
        }

        // Hardware volume keys on this screen then adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyControlColors to take the tint from the toolbar theme until
        // onToolbarSwatchReady supplies a swatch.
        applyControlColors(-1);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private int displayRotation = -1;

    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();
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
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615199496_c2d2d982f5_activity_title);
    }

    /**
     * A background swatch of -1 leaves the controls' background unchanged. A content swatch of -1
     * makes applyControlColors fall back to the theme's text color.
     */
    @Override
    protected void onToolbarSwatchReady(int viewBackgroundSwatch, int contentTextSwatch) {
        if (viewBackgroundSwatch != -1) {
            toolbarColor = viewBackgroundSwatch;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        // Tint the player controls with the content color.
        applyControlColors(contentTextSwatch);
    }

    /**
     * True while the track-info dialog should be visible. The OK and cancel listeners clear it,
     * and it is saved, so onPrepareDialog refills the dialog only while it is true.
     */
    boolean showingTrackInfo;

    private DialogInterface.OnCancelListener trackInfoCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface dialogInterface) {
            showingTrackInfo = false;
        }
    };
    private DialogInterface.OnClickListener trackInfoClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            showingTrackInfo = false;
        }
    };
    /**
     * Cancelling the progress dialog cancels the lookup, clears pendingItem so a recreation does
     * not restart it, and discards the managed dialog. It does nothing when no lookup is running.
     */
    private DialogInterface.OnCancelListener gettingTrackInfoCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface dialogInterface) {
            if (infoTask != null) {
                infoTask.cancel(true);
                infoTask = null;
                pendingItem = null;
                removeDialog(IDD_GETTING_INFO);
            }
        }
    };

    /**
     * Ids for the managed showDialog mechanism: onCreateDialog builds each dialog once, and
     * onPrepareDialog runs on every show, including after recreation.
     */
    private static final int IDD_TRACK_INFO = 2;
    private static final int IDD_GETTING_INFO = 3;
    /**
     * IDD_TRACK_INFO returns an alert built around a newly inflated audio_track_info view, and
     * keeps that view in trackInfoView for onPrepareDialog. IDD_GETTING_INFO is an indeterminate
     * progress dialog whose cancel stops the lookup. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case IDD_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, trackInfoClickListener)
                        .setOnCancelListener(trackInfoCancelListener)
                        .create();

            case IDD_GETTING_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(gettingTrackInfoCancelListener);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the info dialog, copies the trackInfo* fields into the view, hiding the heading, rule
     * and text of each empty field. For the progress dialog, this is where the lookup for
     * pendingItem starts: streams use the metadata task unless the uri already failed, assets read
     * tags through an AssetFileDescriptor, and other items read tags from their uri. Each path
     * ends by removing the progress dialog and showing the info dialog via the handler, and a
     * missing pendingItem only removes the progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == IDD_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title string instead of a
                    // blank line.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // null and "" are treated alike: both hide the artist heading, rule and text, so
                // setTrackInfo's "" values hide these rows for streams.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // post queues the scroll behind the pending layout work, restoring the
                        // offset saved before recreation.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
                return;
            }
        } else if (id == IDD_GETTING_INFO) {
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // A stream whose uri matches lastBadHtml, or has no uri, skips the query and gets
                // the dialog with empty metadata at once.
                if (item.type.isStream()) {
                    if (canQueryShoutcast(item.uri)) {
                        this.pendingItem = item;
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(new ShoutcastInfoTask.Listener() {
                            @Override
                            public void onShoutcastInfo(ShoutcastMetadata metadata) {
                                // A null result marks this uri as bad, so the next request for it
                                // skips the network query.
                                if (metadata == null)
                                    lastBadHtml = item.uri;
                                showTrackInfo(item, metadata);
                            }
                        });
                        // Kept in infoTask so cancelling the progress dialog or destroying the
                        // activity can cancel it.
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastMetadata.empty());
                    return;
                }

                this.pendingItem = item;
                // Called when tags have been read. It clears the task state at once and posts the
                // switch from progress to info dialog to the handler. The title falls back to the
                // item's title when the tag is empty, and the stream metadata section is left
                // blank for these items.
                TrackInfoTask.TagsListener tagsListener = new TrackInfoTask.TagsListener() {
                    @Override
                    public void onTagsRead(final String title, final String album, final String artist, final String year) {
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(IDD_GETTING_INFO);
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(IDD_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // Asset items are opened relative to the playlist folder: folder "radio" and uri
                // "a.mp3" give "radio/a.mp3", while an empty or missing folder uses the uri alone.
                if (item.isAsset()) {
                    AssetTagsTask assetTask = new AssetTagsTask(tagsListener);
                    infoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(IDD_GETTING_INFO);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(IDD_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                // Remaining non-stream items are read from their uri, using the same listener as
                // assets.
                UrlTagsTask urlTask = new UrlTagsTask(tagsListener);
                infoTask = urlTask;
                urlTask.execute(new String[]{item.uri});
                return;
            }
            // No pending item, for example after a cancel: only the progress dialog is removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(IDD_GETTING_INFO);
                    }
                });
            }
        }
    }

    /**
     * Refuses null uris and the uri stored in lastBadHtml; any other uri may be queried.
     */
    private boolean canQueryShoutcast(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Finishes a stream lookup. It clears the task state at once, then on the handler replaces the
     * progress dialog with the info dialog filled from the metadata, which may be null,
     * ShoutcastMetadata.empty() or real values.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(IDD_GETTING_INFO);
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(IDD_TRACK_INFO);
                    canQueryShoutcast(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. Real metadata, meaning anything other than null or the
     * shared empty() object (compared by reference), adds the song title after two line separators
     * and builds five lines: online or offline, current and unique listeners, peak, maximum and
     * bitrate. Example: item "Station A" and song "Blue" give the title "Station A", a blank line,
     * then "Blue". Otherwise only the item title shows. Artist, album and year are always blank
     * here.
     */
    private void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        String shoutcast;
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + newline + newline + metadata.getSongTitle()
                    : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(metadata.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners)).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(newline)
                    .append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Set in onCreate, then cleared by refreshList or onServiceConnected, whichever first finds
     * both a playlist and a service.
     */
    private boolean autoPlayPending;

    /**
     * Binds the audio and cache services, registers the three local receivers if they are not
     * registered yet, and refreshes the controls. bindRequested keeps a second onStart from
     * binding again before onServiceConnected runs. playbackMode is read from preferences on every
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 3; binding with
            // BIND_AUTO_CREATE creates the service if needed without calling startService.
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // One filter covers the five audio service actions, and the CATEGORY_DEFAULT category
            // is added to it.
            IntentFilter filter = new IntentFilter(STATE_CHANGED);
            filter.addAction(NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(POSITION_CHANGED);
            filter.addAction(TRACK_CHANGED);
            filter.addAction(ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Does nothing until onServiceConnected has set audioService on the first start.
        updateControls();
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache pass, unbinds both services, unregisters all receivers and
     * drops the cached views. audioService itself stays assigned after unbinding.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is saving or expanding, so this save does not compete with the
        // manager's own write of the JSON file.
        if (playlistExpandable && !Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound =  false;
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

        // Cleared so they are looked up again after restart; a null trackTitleView also lets
        // updateControls rewrite the status text.
        trackTitleView = null;
        seekBar = null;
        // Collapses the refresh progress and clears progressActive.
        stopRefreshProgress();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running lookup and clears pendingItem before the superclass tears down, so no
     * callback shows a dialog on a destroyed activity.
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
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list position is saved on every pause so a later create can scroll back to it.
        saveListState();
        configChanging = false;
    }

    /**
     * Returning from the stopped state refreshes an expandable playlist according to the manager's
     * stored status: EXPANDED triggers a new expansion, and SAVED reloads the file with the
     * one-day limit. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.loadStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeForValidPlaylist = 24*60*60*1000;
                loadPlaylist(maxAgeForValidPlaylist);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match the reads in onCreate. The scroll offset is read from the live dialog only while
     * it is shown; otherwise it is not written and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The share item is pinned to the toolbar when shareActionEnabled is true and removed
     * otherwise. The refresh item is kept only with needRefreshAction, and a spinner requested
     * earlier (progressActive) starts now that refreshMenuItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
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
            // Saved so startRefreshProgress and stopRefreshProgress can expand and collapse this
            // item's action view later.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive)
                startRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share builds text from the service when it is active: the now-playing text unless it is the
     * no_track placeholder, plus the uri for remote items. Otherwise it uses the playlist's
     * current item, and as a last resort the station name. Refresh saves the list position and
     * re-expands the playlist. Repeat items act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        boolean handled = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        switch (item.getItemId()) {
            case R.id.share:
                String message = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (message.length() > 0)
                            message += " ";
                        message += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = getShareText(currentItem);
                }
                // An empty message, for example an active service with no title and a local item,
                // falls back to the station name.
                if (message.length() == 0)
                    message = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                return true;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The position is saved first because the expansion replaces the adapter's
                // playlist, and refreshList then scrolls back to it.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.stop:
                // Sends the service's own stop action via startService rather than calling stop
                // directly.
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Applies the mode to the service and the local playlist, stores it under REPEAT_MODE and
     * shows the message as a toast when one is given; menu items pass null. The loaders still
     * force RepeatMode.OFF on each loaded playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Unlike repeat, the mode is written onto the service's playlist object rather than through a
     * service setter. It is stored under PLAYLIST_MODE, which getCurrentShuffleMode reads first.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = shuffleMode;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The item id is the row position and the group id the action; groups 1 to 6 are encoded by
     * onCreateItemContextMenu. Groups 14 and 15 play; 16 and 17 pause or stop only when the row is
     * the service's current track of this playlist; 18 stops and clears the downloaded size; 11
     * downloads, then plays; 12 downloads; 13 cancels; 19 deletes. Groups 1 to 3 run the
     * permission flow before setting a sound.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        // -1 means no row position, so the superclass handles the item.
        if (trackIndex == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();
        switch (groupId) {
            case 6: {
                if (this.playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(IDD_GETTING_INFO);
                    }
                }
                break;
            }

            // Setting a system sound first needs write-settings access (API 23 and later), then
            // storage permission; requestStoragePermission performs the set once both are granted.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;

            case 4: {
                if (!shareAllowed)
                    break;

                Intent shareIntent = null;
                // The share text comes from the selected row, not the playing track; an empty text
                // falls back to the station name.
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        String message = getShareText(selectedItem);
                        if (message.length() == 0)
                            message = getString(R.string.listening_to, StationNames.getStationName(this, this.accentColorIndex));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null)
                    startActivity(shareIntent);
                break;
            }

            case 14:
            case 15:
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case 18: {
                if (audioService == null || playlist == null)
                    break;
                boolean handled = false;
                // For the current track, playback stops before the downloaded size is reset. For
                // any other row, only the cache record is reset, which needs a bound cache
                // service.
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stop();
                    if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                    }
                    handled = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                    handled = true;
                }
                if (handled) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                break;
            }

            // Download, then play: builds a PLAY intent for AudioService with the track index,
            // player type 3, playlist id, the manager's prefs name, title and a pending LOAD
            // intent for the JSON file. It wraps that intent in a PendingIntent and hands it to
            // the cache service as the autoplay action, either through the bound service or
            // through a DOWNLOAD intent. Each PendingIntent gets its own RequestCodes.next() code.
            case 11: {
                // download the track, then play it
                if (this.playlist == null)
                    break;
                AudioItem downloadItem = playlist.getItem(trackIndex);
                // Non-downloadable items and streams cannot be cached, so the action does nothing
                // for them.
                if (downloadItem == null || !downloadItem.isDownloadable() || downloadItem.type.isStream())
                    break;
                int requestCode = RequestCodes.next();

                Playlist curPlaylist = playlist;
                String title = downloadItem.title;
                Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
                        this, AudioService.class);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                if (curPlaylist != null)
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", curPlaylist.id);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.getPrefsName());
                if (title != null && !title.isEmpty())
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                String filename = "Shoutcastradio_1615199496_c2d2d982f5_playlist.json";
                // The load intent lets the audio service re-read the playlist from the JSON file
                // when it acts on the PLAY request.
                Intent loadIntent = Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.createLoadIntent(this, filename);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (autoPlayIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                // With the cache service bound, the call is direct; otherwise a DOWNLOAD intent
                // starts the service with the same uri, autoplay flag and PendingIntent.
                if (audioCacheService != null) {
                    audioCacheService.download(downloadItem.uri, false, true, autoPlayIntent);
                } else {
                    Intent startIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", downloadItem.uri);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoPlayIntent);
                    startService(startIntent);
                }
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 12: {
                if (this.playlist == null)
                    break;
                AudioItem cacheTrackItem = playlist.getItem(trackIndex);
                if (cacheTrackItem == null || !cacheTrackItem.isDownloadable() || cacheTrackItem.type.isStream())
                    break;
                if (audioCacheService != null) {
                    // Download without playing; downloadIfMissing leaves an existing file alone,
                    // while the intent fallback sends AUTOPLAY false.
                    audioCacheService.downloadIfMissing(cacheTrackItem.uri);
                } else {
                    Intent startIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", cacheTrackItem.uri);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                    startService(startIntent);
                }
                break;
            }

            case 13: {
                // Cancelling needs a bound cache service; there is no intent fallback here.
                if (this.playlist == null || audioCacheService == null)
                    break;
                AudioItem cacheCancelItem = playlist.getItem(trackIndex);
                if (cacheCancelItem != null) {
                    audioCacheService.cancelDownload(cacheCancelItem.uri);
                }
                break;
            }

            case 19: {
                if (this.playlist == null)
                    break;
                AudioItem deleteItem = playlist.getItem(trackIndex);
                if (deleteItem != null) {
                    if (audioCacheService != null) {
                        // Delete uses the bound service when available, otherwise a DELETE intent
                        // to AudioCacheService with the item's uri.
                        audioCacheService.deleteDownload(deleteItem.uri);
                    } else {
                        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        startIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", deleteItem.uri);
                        startService(startIntent);
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION (-1) are ignored; any other click plays
     * that row.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0)
            return;

        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Play gives the local playlist to the service and plays its current index, or 0 without a
     * playlist. Previous and next go to the service only when it holds this playlist; otherwise
     * they just move the local current index and redraw, without starting playback. The shuffle
     * indicator toggles between SEQUENTIAL and SHUFFLE. The repeat indicator cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist, the service moves to the previous track
            // itself, and the list updates from its broadcasts.
            if (isServicePlaylistActive()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isServicePlaylistActive()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            if (getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // A missing playlist or repeat mode counts as OFF, so the first tap selects ONE_TRACK.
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

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a stream, and the device has telephony when the type is ringtone, showing a
     * toast for the first check that fails. It then starts SetRingtoneService with the item, its
     * folder and the RingtoneManager type.
     */
    private void setAsRingtone(int id, int type) {
        boolean hasSdCard = isExternalStorageMounted();
        if (!hasSdCard) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(id) ? playlist.getItem(id) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent startIntent = new Intent(this, SetRingtoneService.class);
        startIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
        startIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        startIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
        startService(startIntent);
    }

    /**
     * Maps RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display
     * strings. Any other type throws IllegalArgumentException.
     */
    private String soundTypeName(int type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(id);
    }

    /**
     * Second step of the set-sound flow. It records the pending type and row. Without
     * WRITE_EXTERNAL_STORAGE, it either explains in a confirm dialog whose OK requests the
     * permission, or requests it directly, using the type (1, 2 or 3) as the request code. With
     * the permission, it sets the sound at once and clears the pending state. Example: type 2, row
     * 5 and permission granted call setAsRingtone(5, TYPE_NOTIFICATION).
     */
    private void requestStoragePermission(int type, int id) {
        pendingPermissionType = type;
        pendingPermissionRequest = id;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the platform reports it should, typically
            // after an earlier denial; its OK button re-reads pendingPermissionType as the request
            // code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615199496_c2d2d982f5.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        listener, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        });
                return;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            switch (type) {
                case 1:
                    setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * The same listener receives both buttons and tells them apart by the which argument;
     * dismissing the dialog without a button goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * First step when the app cannot yet write system settings. After the user confirms, it opens
     * the MANAGE_WRITE_SETTINGS screen for this app's package with request code 50, and
     * onActivityResult continues from there. Declining or cancelling clears the pending state.
     */
    private void requestWriteSettingsPermission(int type, final int id) {
        pendingPermissionType = type;
        pendingPermissionRequest = id;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                }
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    /**
     * Back from the settings screen: if write access is now granted and a request is still
     * pending, the flow continues with the storage step; otherwise the pending state is cleared.
     * Every result also reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1)
                    requestStoragePermission(pendingPermissionType, pendingPermissionRequest);
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the sound types from requestStoragePermission; a granted result
     * sets the sound for the row held in pendingPermissionRequest. An empty grantResults array,
     * which the platform returns for an interrupted request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending state is cleared after every result, including codes passed to the
        // superclass.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Builds share text through the listening_to format. The title comes first, followed by
     * whichever of artist, album and year are present, in parentheses and separated by commas,
     * then the uri for remote items. Example: title "Song", artist "A", year "1999" and no album
     * give "Song (A, 1999)". An untitled item uses its uri, and with no item or uri the format
     * gets an empty string.
     */
    private String getShareText(AudioItem item) {
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String message = item.title;

                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    message += " (";
                    if (hasArtist) {
                        message += artist;
                        if (hasAlbum) {
                            message += ", " + album;
                        }
                        if (hasYear) {
                            message += ", " + year;
                        }
                    } else if (hasAlbum) {
                        message += album;
                        if (hasYear) {
                            message += ", " + year;
                        }
                    } else if (hasYear) {
                        message += year;
                    }
                    message += ")";
                }
                if (item.isRemote()) {
                    if (message.length() > 0)
                        message += " ";
                    message += item.uri;
                }
                return getString(R.string.listening_to, message);
            } else if (item.uri != null && item.uri.length() > 0) {
                return getString(R.string.listening_to, item.uri);
            }
        }
        return getString(R.string.listening_to, "");
    }

    /**
     * Views are found lazily and cached; onStop clears seekBar and trackTitleView so they are
     * looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Each run flips the elapsed-time view between visible and invisible, producing a blink. It is
     * started when playback pauses and stopped on stop, play and prepare, where the view is also
     * made visible again.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Reuses a single Toast object, changing its text on each call; null or empty messages show
     * nothing.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0)
            return;

        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Keeps this initial value only when applyControlColors finds no toolbar theme and is given no
     * swatch.
     */
    private int accentColor = -536870913;
    private int themeAccent = -536870913;
    /**
     * bindRequested prevents a second bind before onServiceConnected sets serviceBound; onStop
     * resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private int toolbarColor;
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Feature switches. The ringtone, notification and alarm entries stay out of the context menu
     * while false, and sharing is offered through both menus.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionEnabled = true;

    /**
     * With -1 the tint comes from the toolbar theme's text color, if the theme attribute resolves;
     * otherwise it comes from the given swatch. themeAccent is then taken from the same theme,
     * with accentColor as the default. The play, pause and stop icons are tinted with SRC_IN, and
     * the title and time text are recoloured with accentColor.
     */
    private void applyControlColors(int contentTextSwatch) {
        if (contentTextSwatch == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                int color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
                contentTextSwatch = color;
                accentColor = color;
            }
        } else {
            accentColor = contentTextSwatch;
        }
        themeAccent = accentColor;

        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), accentColor);
        }

        ImageView control;
        control = (ImageView)findViewById(R.id.play);
        if (control != null)
            control.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        control = (ImageView)findViewById(R.id.pause);
        if (control != null)
            control.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(accentColor);
        TextView elapsedTime = (TextView)findViewById(R.id.time_current);
        if (elapsedTime != null)
            elapsedTime.setTextColor(accentColor);
        control = (ImageView)findViewById(R.id.stop);
        if (control != null)
            control.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    private boolean cacheBound;

    /**
     * Shows one of play or pause: pause only when asked and the service holds this playlist, so
     * playback of another playlist leaves the play button visible.
     */
    private void updatePlayPauseButtons(boolean show) {
        boolean showPause = show && isServicePlaylistActive();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * On connect, takes the service from the binder's reference, refreshes the controls and starts
     * the pause blink if needed. It then reconciles playlists: an empty or missing service
     * playlist receives the local one, and an equal one replaces the local object, so both sides
     * share one instance and the adapter switches to it. Finally it applies the same auto-play
     * rules as refreshList and clears both flags.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceRef.get();
            serviceBound = true;
            updateControls();

            if (audioService != null && isServicePlaylistActive()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null)
                        blinkController.start();
                }
            }

            if (playlist == null || audioService == null)
                return;

            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
            } else if (playlist.isSameAs(servicePlaylist)) {
                // Sharing the instance means later mode changes and index moves on the local
                // playlist reach the service directly.
                playlist = servicePlaylist;
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }

            if (autoPlayTrack >= 0) {
                // Plays only when the service is stopped, or paused on another playlist, so an
                // ongoing session is not restarted.
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylistActive()))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylistActive()))
                    playTrack(0);
                autoPlayPending = false;
            }
        }

        // Only the bound flag changes; audioService keeps its last reference.
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Selects the shared audio_cache.dat cache and merges this screen's own cache file into it as
     * soon as the service connects.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName names, final IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615199496_c2d2d982f5_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName names) {
            cacheBound = false;
            cacheHolder = null;
        }
    };

    /**
     * The list this screen shows. After onServiceConnected it may be the same object the service
     * plays.
     */
    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private int autoPlayTrack = -1;
    /**
     * Request code for the MANAGE_WRITE_SETTINGS screen, checked in onActivityResult.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;

    /**
     * Treats a missing TelephonyManager as a phone; otherwise any phone type other than
     * PHONE_TYPE_NONE counts as having telephony.
     */
    private boolean hasTelephony() {
        boolean isPhone = false;
        TelephonyManager telManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            isPhone = true;
        } else if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            isPhone = true;
        }
        return isPhone;
    }

    /**
     * Below API 23 (Android M) write access counts as granted; from API 23 it is the per-app
     * toggle reported by Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean allowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            allowed = Settings.System.canWrite(this);
        return allowed;
    }

    private static boolean isExternalStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Shows progress by expanding the refresh item's action view. Before the menu exists, the
     * request is kept in progressActive, which onCreateOptionsMenu acts on.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else
            progressActive = true;
    }

    private void stopRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    /**
     * Acts only when the service holds this playlist. While the service is active, it rewrites the
     * title only if trackTitleView was cleared, shows the formatted position or 0:00 when the
     * position is -1, and while playing schedules progressTicker one second out. The method ends
     * by syncing the play and pause buttons.
     */
    private void updateControls() {
        if (audioService == null)
            return;

        if (isServicePlaylistActive()) {
            if (audioService.isActive()) {
                if (trackTitleView == null)
                    setStatusText(audioService.getNowPlayingText());
                int seekPosition = audioService.getPosition();
                String elapsedTime = seekPosition != -1 ?
                        TimeFormatter.format(seekPosition) :
                        "0:00";
                setElapsedTime(elapsedTime);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing pending callbacks first keeps a single ticker chain when
                        // updateControls runs several times in a row.
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private boolean progressBlinkVisible = false;
    private final Handler handler = new Handler();

    /**
     * Runs about once a second while the service is playing. It copies the position to the seek
     * bar and the time text, showing 0:00 for -1, and reposts itself through the seek bar when one
     * is cached, or else through the time view. The chain ends once the service is no longer
     * playing, because nothing is reposted.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService == null)
                return;

            if (seekBar != null) {
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    seekBar.setProgress(seekPosition);
                    setElapsedTime(TimeFormatter.format(seekPosition));
                } else {
                    seekBar.setProgress(seekPosition);
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressTicker, 1000);
            } else {
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setElapsedTime(TimeFormatter.format(seekPosition));
                } else {
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying())
                    currentTimeView.postDelayed(progressTicker, 1000);
            }
        }
    };

    /**
     * The accessors the pieces call: StreamInfoResultListener's result goes to showTrackInfo under
     * the page's type.
     */
    static void showStreamInfo(Shoutcastradio_1615199496_c2d2d982f5 page, AudioItem item, StreamInfo info) {
        // ShoutcastMetadata.of converts the StreamInfo, and showTrackInfo then posts the switch
        // from progress dialog to info dialog on the handler.
        page.showTrackInfo(item, ShoutcastMetadata.of(info));
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615199496_c2d2d982f5 page) {
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615199496_c2d2d982f5 page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615199496_c2d2d982f5 page) {
        page.pendingItem = null;
    }
}
