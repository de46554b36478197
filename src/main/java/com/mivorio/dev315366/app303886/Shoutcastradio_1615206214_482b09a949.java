/*
 * Drives a radio playlist screen. It builds or loads a playlist of stations, shows it in a
 * RecyclerView, and passes play, pause, stop, skip and mode changes to a bound AudioService,
 * either through start intents carrying the service's action strings or by direct calls. Loading,
 * expanding and saving the playlist run in the playlist manager service, whose broadcasts swap a
 * new playlist into both the list and the audio service. AudioService broadcasts update the title,
 * the elapsed-time text and the play and pause buttons. Both services are bound in onStart and
 * unbound in onStop, so each service field is checked for null before use. Context menu actions
 * can fetch track info into a dialog, share a text description, set a sound after a permission
 * round trip, or manage downloads through the cache service.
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
 * Acts as the click listener for its own control buttons, and as the item-click and context-menu
 * listener for PlaylistAdapter; setupList passes this activity to the adapter in all three roles.
 */
public class Shoutcastradio_1615206214_482b09a949 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Set when cacheServiceConnection reports a connection, and cleared on disconnect or after
     * onStop unbinds; onStop calls unbindService only while it is true.
     */
    private boolean cacheBound;

    /**
     * Muted swatch color from onToolbarSwatchReady, which also paints it onto the music controls
     * background.
     */
    private int toolbarColor;

    /** Toolbar accent color. */
    private int accentColor;

    /** Theme accent color. */
    private int themeAccent;

    /**
     * Taken from the binder in audioServiceConnection. It is null until the bind completes and
     * again after onDestroy, so every use here is guarded by a null check or by
     * isPlayingOurPlaylist.
     */
    private AudioService audioService;

    /**
     * Set by cacheServiceConnection. While it is null, the download, delete and download-only menu
     * actions start AudioCacheService with an intent instead of calling it directly.
     */
    private AudioCacheService audioCacheService;

    /**
     * True when the resource arrays describe a playlist the playlist manager must expand. It makes
     * onCreate and onRestart load or expand through the manager and makes onStop save, and it
     * survives recreation through the saved state.
     */
    private boolean playlistExpandable;

    /**
     * True only on a fresh launch that did not come from a notification. The first row then plays
     * once both a playlist and the service exist, and the flag is cleared after that one attempt.
     */
    private boolean autoPlayPending;
    /**
     * Row from the AutoPlayTrack launch extra, or -1 for none. It takes precedence over
     * autoPlayPending and goes back to -1 after one attempt, whether or not playback started.
     */
    private int autoPlayTrack;

    private CacheSession cacheHolder;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Records a refresh-spinner request made before the refresh menu item existed;
     * onCreateOptionsMenu replays showRefreshAction when it is true. Saved across recreation under
     * StartProgressWhenActionReady.
     */
    private boolean progressActive;

    /**
     * Refresh item found in the inflated menu; null while the menu is not built or when
     * needRefreshAction removed the item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Playlist shown in the list. It can be replaced by the service's own object when the contents
     * match, or by a playlist taken from the playlist manager after a load or expansion.
     */
    private Playlist playlist;
    /**
     * Player type read from PodcastPreferences on every onStart; it starts as STREAM.
     */
    private PlayerType playbackMode;

    /**
     * Inflated body of the track info dialog (id 2). onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * True while the track info dialog is meant to be visible. The OK button and cancel clear it,
     * and onCreate uses the restored value to choose a zero maximum age for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Texts shown by the track info dialog, filled by showTrackInfo or by the asset error path and
     * saved in onSaveInstanceState; a null or empty field hides its heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the dialog body, reapplied after onPrepareDialog sets the
     * description and reset to 0 for each new info result.
     */
    int trackInfoScrollY;

    /**
     * Lookup currently running for pendingItem. The progress dialog's cancel listener and
     * onDestroy cancel it, and showTrackInfo clears it when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * Item whose info is being fetched. onPrepareDialog for dialog 3 reads it, and it is saved as
     * a Parcelable, so a recreated activity knows a lookup was under way.
     */
    AudioItem pendingItem;

    /**
     * Value that isNewBadHtml compares against; it is restored from the saved state. The volatile
     * modifier makes writes to it visible across threads.
     */
    volatile String lastBadHtml;

    /**
     * Last text passed to setTrackTitle. It is saved and written back into the title view on
     * recreation, and the Stopped and text-changed broadcasts compare it with the no_track string.
     */
    private String statusText;

    /**
     * Prevents onStart from binding again while an earlier bind is still pending; onStop resets it
     * together with serviceBound.
     */
    private boolean bindRequested;
    private boolean serviceBound;
    /**
     * Flags that decide which sound entries the context menu offers and which selections act;
     * ringtone, notification and alarm start false, and only the constructor assigns them.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    /**
     * Gates the share entry of the context menu and its handler; the constructor sets it true.
     */
    private boolean shareAllowed;
    /**
     * Chooses between pinning the share item to the action bar and removing it from the options
     * menu.
     */
    private boolean showShareAction;

    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainingInstance;

    /** Toast instance used to briefly display status messages. */
    private Toast toast;

    /**
     * Looked up lazily by setCurrentTimeText; the blink timer and the Preparing, Playing and
     * Stopped handlers act on it only once it exists.
     */
    private TextView currentTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Periodically flips the elapsed-time view between visible and invisible. It is started on
     * Preparing, Playing and Stopped broadcasts, and stopped on Paused, when the service connects
     * paused on this playlist, and in onDestroy.
     */
    private BlinkTimer blinkTimer;
    private boolean progressBlinkVisible;

    /**
     * Created on the main thread with the activity, so runnables posted from info-task callbacks
     * change dialogs on the UI thread.
     */
    private final Handler handler = new Handler();

    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local broadcast manager obtained in onCreate; onStart registers the three receivers with it
     * and onStop unregisters them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference.
     */
    private SyncCacheTask cacheSyncTask;

    /**
     * Station index from StationNames.getTitleResId, used for the station-name fallback in shared
     * text; it stays -1 until onCreate fills it and is not recomputed once set.
     */
    int accentColorIndex = -1;

    /** Type of sound to apply during permission request/response. */
    private int pendingPermissionType = -1;

    /** Playlist position of the item targeted by the pending permission request. */
    private int pendingPermissionRequest = -1;

    /**
     * Display rotation captured once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Shared checker created once in the static initializer and consulted by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker;

    private static boolean enabled;

    static {
        enabled = true;
        parentChecker = new MivorioActivity.ParentChecker();
    }

    /**
     * Sets the default colors and the menu feature flags, then creates a blink timer whose
     * runnable flips the time view's visibility on each run; no views exist yet, so the runnable
     * checks currentTimeView for null itself.
     */
    public Shoutcastradio_1615206214_482b09a949() {
        super();

        accentColor = 0xDfffffff;
        themeAccent = 0xDfffffff;

        serviceBound = false;
        bindRequested = false;

        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;

        shareAllowed = true;
        showShareAction = true;

        progressBlinkVisible = false;

        blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    if (progressBlinkVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    // XOR with true inverts the flag, so the next run takes the other branch:
                    // visible, invisible, visible, and so on.
                    progressBlinkVisible ^= true;
                }
            }
        });

        autoPlayTrack = -1;
        playbackMode = PlayerType.STREAM;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int id = v.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                // The playlist is handed to the service before the PLAY intent is sent, so the
                // service plays from this list; the index extra is the playlist's current index,
                // or 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.playbackMode = 3;

                final Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                startService(intent);
                analyticsEvent();
                getActivityTitleForAnalytics();
            }
            return;
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            return;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            return;
        } else if (id == R.id.prev) {
            if (isPlayingOurPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // Without the service holding this list, only the local index moves; the adapter
                // redraw shows the new selection without starting playback.
                playlist.previous();

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.next) {
            if (isPlayingOurPlaylist()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.indicator_shuffle) {
            // The mode saved in preferences takes priority over the live playlist, so the toggle
            // flips whatever was last chosen; SEQUENTIAL becomes SHUFFLE and any other mode
            // becomes SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = currentShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing playlist or mode
            // counts as OFF, so the press then selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null
                    ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    return;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    return;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);
        analyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.playlist == null) {
            return;
        } else if (!this.playlist.isValidIndex(position)) {
            return;
        }

        final AudioItem item = this.playlist.getItem(position);
        // A row without an item still gets a header from the generic title, but no track info
        // entry.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(Menu.NONE + 6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Offered only when isNonPhone is true, meaning no TelephonyManager is available or its
        // phone type is not PHONE_TYPE_NONE.
        if (ringtoneAllowed && isNonPhone()) {
            menu.add(Menu.NONE + 1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
            menu.add(Menu.NONE + 2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
            menu.add(Menu.NONE + 3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            menu.add(Menu.NONE + 4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    private String describeItem(AudioItem item) {
        // Returns the listening_to string formatted with a one-line description. With a title, the
        // description is the title plus a parenthesised list of the non-empty artist, album and
        // year, and for remote items a space and the URI. Without a title it is the URI alone.
        // Example: title Song, artist A, no album, year 1999, local item gives Song (A, 1999). A
        // null item leaves the description empty before formatting.
        String description = "";

        if (item != null) {
            final String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String fullTitle = title;

                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));

                // Commas go only between the parts that are present: artist and year alone give
                // (A, 1999), album alone gives (Album), and a year alone gives (1999).
                if (haveArtist || haveAlbum || haveYear) {
                    fullTitle += " (";
                    if (haveArtist) {
                        fullTitle += artist;
                        if (haveAlbum) {
                            fullTitle += ", " + album;
                        }
                        if (haveYear) {
                            fullTitle += ", " + year;
                        }
                    } else if (haveAlbum) {
                        fullTitle += album;
                        if (haveYear) {
                            fullTitle += ", " + year;
                        }
                    } else if (haveYear) {
                        fullTitle += year;
                    }
                    fullTitle += ")";
                }

                description = fullTitle;

                if (item.isRemote()) {
                    final String uri = item.uri;
                    // Within this branch the title is non-empty, so the separating space is always
                    // added before the URI.
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += uri;
                }
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    description = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id carries the row position and the group id carries the action. Id -1 and
        // unknown groups go to the superclass; every known group returns true even when its guard
        // skipped the work.
        final int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        Intent intent;

        switch (menuItem.getGroupId()) {
            case Menu.NONE + 1:
                // Set as ringtone
                if (ringtoneAllowed) {
                    // Without WRITE_SETTINGS on API 23 and later, the user is sent to the system
                    // screen first; the storage step runs only after onActivityResult sees the
                    // permission granted.
                    boolean canWrite = canWriteSettings();
                    if (canWrite) {
                        setSoundWithStorage(1, position);
                    } else {
                        setSoundWithWriteSettings(1, position);
                    }
                }
                break;

            case Menu.NONE + 2:
                // Set as notification sound
                if (notificationAllowed) {
                    boolean canWrite = canWriteSettings();
                    if (canWrite) {
                        setSoundWithStorage(2, position);
                    } else {
                        setSoundWithWriteSettings(2, position);
                    }
                }
                break;

            case Menu.NONE + 3:
                // Set as alarm sound
                if (alarmAllowed) {
                    boolean canWrite = canWriteSettings();
                    if (canWrite) {
                        setSoundWithStorage(3, position);
                    } else {
                        setSoundWithWriteSettings(3, position);
                    }
                }
                break;

            case Menu.NONE + 4:
                // Share
                if (shareAllowed) {
                    // Builds a plain-text ACTION_SEND from describeItem, with the station name as
                    // the fallback text; a missing playlist or item shows a toast instead, and the
                    // chooser starts only if an intent was built.
                    intent = null;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            String description = describeItem(item);
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to,
                                        StationNames.getStationName(this, accentColorIndex));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", description);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case Menu.NONE + 6:
                // Stores the item and shows the progress dialog (id 3). onPrepareDialog then
                // starts the matching lookup for pendingItem, and showTrackInfo swaps in the info
                // dialog.
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;

            case Menu.NONE + 11:
                // Queues a download whose completion is wired to a PendingIntent for the audio
                // service's PLAY action on this row, so playback can follow once the file arrives.
                // Streams and non-downloadable items are skipped.
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        if (item.isDownloadable() && !item.trackType.isStream()) {
                            // Queue for download and play when ready

                            final int downloadedActionId = RequestCodes.next();
                            // Both PendingIntents take fresh request codes from
                            // RequestCodes.next(); PendingIntents whose intents differ only in
                            // extras are otherwise treated as the same.
                            final Playlist currentPlaylist = this.playlist;
                            final String trackTitle = item.title;

                            intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this,
                                    AudioService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615206214_482b09a949_PlaylistManager.getPrefix());
                            if ((trackTitle != null) && !trackTitle.isEmpty()) {
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", trackTitle);
                            }

                            // A PendingIntent for the playlist manager's load of the saved
                            // playlist file rides along as an extra of the PLAY intent.
                            final Intent loadIntent = Shoutcastradio_1615206214_482b09a949_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1615206214_482b09a949_playlist.json");
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            final PendingIntent pendingIntent = PendingIntent.getService(this, downloadedActionId,
                                    intent, 0);

                            // With the cache service bound, the download is requested directly;
                            // otherwise the same request goes out as a DOWNLOAD intent with
                            // AUTOPLAY true and the PendingIntent attached.
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.uri, false, true, pendingIntent);
                                } else {
                                    intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                            pendingIntent);

                                    startService(intent);
                                }
                                analyticsEvent();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            case Menu.NONE + 12:
                // Downloads without autoplay, through downloadIfMissing when the cache service is
                // bound or a DOWNLOAD intent with AUTOPLAY false when it is not.
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        if (item.isDownloadable() && !item.trackType.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadIfMissing(item.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case Menu.NONE + 13:
                // Cancel download
                if ((this.playlist != null) && (audioCacheService != null)) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;

            // Both groups play the row the same way a list click does.
            case Menu.NONE + 14:
            case Menu.NONE + 15:
                // Play
                playTrack(position);
                analyticsEvent();
                getActivityTitleForAnalytics();
                break;

            case Menu.NONE + 16:
                // Pause
                if (audioService != null) {
                    if (this.playlist != null) {
                        final boolean isSeleted = this.playlist.contentEquals(audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(position);
                        if (isSeleted) {
                            audioService.playbackMode = 3;
                            audioService.setAutoPlay(false);

                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case Menu.NONE + 17:
                // Stop
                if (audioService != null) {
                    if (this.playlist != null) {
                        final boolean isSeleted = this.playlist.contentEquals(audioService.getPlaylist());
                        if (isSeleted && this.playlist.isCurrentIndex(position)) {
                            audioService.playbackMode = 3;
                            audioService.setAutoPlay(false);

                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

            case Menu.NONE + 18:
                // Delete from local storage
                if (audioService != null) {
                    if (this.playlist != null) {
                        boolean updateUI = false;

                        final boolean isSeleted = this.playlist.contentEquals(audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(position);
                        if (isSeleted) {
                            updateUI = true;

                            audioService.playbackMode = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();

                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
                                updateUI = true;
                            }
                        }

                        if (updateUI) {
                            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            case Menu.NONE + 19:
                // Remove from cache
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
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

            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /** Share current track title and artist. */
    private void shareCurrentTitle() {
        // Get title from the audio service
        String title = "";
        // While the service is active, the text is the now-playing line (skipped when empty or
        // equal to no_track), plus the current item's URI when that item is remote. Otherwise the
        // text comes from describeItem on this playlist's current item. Anything still empty falls
        // back to the station name.
        if (audioService != null && audioService.isActive()) {
            String serviceTitle = audioService.getNowPlayingText();
            if (serviceTitle != null && serviceTitle.length() > 0 &&
                    !serviceTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, serviceTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += currentItem.uri;
            }
        } else {
            if (this.playlist != null &&
                    this.playlist.getCurrentIndex() != -1) {
                AudioItem item = this.playlist.getCurrentItem();
                title = describeItem(item);
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", title);
        startActivity(shareIntent);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ParentChecker, passing the string material.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206214_482b09a949_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private void setSoundWithStorage(final int type, int position) {
        // Records the sound type and the row. With WRITE_EXTERNAL_STORAGE already granted, it
        // applies the sound at once and clears the pending pair. Otherwise it requests the
        // permission with the type as the request code, so onRequestPermissionsResult can map it
        // back. When a rationale is due, a dialog asks first, and declining or cancelling it
        // clears the pending pair.
        pendingPermissionType = type;
        pendingPermissionRequest = position;

        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is pendingPermissionType, which equals
                                        // type because it was set at the top of this method.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615206214_482b09a949.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingPermissionType);
                                        break;
                                    // The default label falls through to the negative case, so any
                                    // button other than OK also clears the pending request.
                                    default:
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                        break;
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
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        type);
            }
        } else {
            // We do have permission to write external storage
            switch (type) {
                case 1:
                    applySoundSetting(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    applySoundSetting(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    applySoundSetting(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // The pending pair is cleared here because no permission callback will follow.
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    private void setSoundWithWriteSettings(int type, int position) {
        // Keeps the pending type and row, explains the request in a dialog, and on OK opens the
        // system screen that manages write-settings access for this package with request code 50;
        // onActivityResult continues from there.
        pendingPermissionType = type;
        pendingPermissionRequest = position;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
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

    private void applySoundSetting(int position, int type) {
        // Checks, in order, that external storage is mounted, that the row exists, that it is not
        // a live stream, and that a ringtone is not requested while isNonPhone is false; each
        // failure shows its own toast. On success it starts SetRingtoneService with the item, the
        // playlist folder and the RingtoneManager type.
        if (!isExternalStorageReady()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist != null) {
            // An out-of-range position yields null and the could-not-get-item toast rather than an
            // exception from getItem.
            final AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
            if (item != null) {
                if (item.trackType.isStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, soundTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (!isNonPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                final Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);

                startService(intent);
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private String soundTypeLabel(int ringtoneType) {
        // Maps a RingtoneManager type to its label string; any other value throws
        // IllegalArgumentException, so callers pass only the three constants used in this file.
        final int labelId;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(labelId);
    }

    private static boolean isExternalStorageReady() {
        // True only for MEDIA_MOUNTED; read-only or removed media count as not ready.
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener that tells them apart by its which argument; the back
        // key or a touch outside goes to the separate cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusMessage) {
        // Applies the mode to this playlist and to the service's playlist, which may be a
        // different object. It then commits the mode name under PLAYLIST_MODE, where
        // currentShuffleMode reads it back. A null or empty message skips the toast, as the
        // options menu does.
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }

        Playlist playlistToSet;
        if (audioService != null) {
            playlistToSet = audioService.getPlaylist();
        } else {
            playlistToSet = null;
        }
        if (playlistToSet != null) {
            playlistToSet.shuffleMode = shuffleMode;
        }

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes to disk synchronously before returning.
                editor.commit();
            }
        }

        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        // Follows the same pattern as setShuffleMode, but goes through audioService.setRepeatMode
        // and stores the mode name under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }

    private void showToast(String message) {
        // Reuses a single Toast, so a new message replaces the text already on screen instead of
        // queueing another toast.
        if ((message != null) && (message.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private boolean isPlayingOurPlaylist() {
        // Compares by contentEquals, so a separate playlist object with the same content counts as
        // ours; both the service and a playlist must exist.
        return (audioService != null) &&
                (this.playlist != null) &&
                (this.playlist.contentEquals(audioService.getPlaylist()));
    }

    private void setupList() {
        // Creates the adapter on the first call or swaps the playlist into the existing one, then
        // scrolls to the saved row. Auto-play needs both a playlist and the service. A set
        // autoPlayTrack plays that row; otherwise a pending autoPlayPending plays row 0. Either
        // plays only when the service is stopped, or paused on other content. Example:
        // autoPlayTrack 4 with a stopped service plays row 4 and resets the field to -1.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615206214_482b09a949);
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                final boolean isSameContent = this.playlist.contentEquals(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameContent)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                final boolean isSameContent = this.playlist.contentEquals(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameContent)) {
                    playTrack(0);
                }
            } else {
                // Nothing is pending here, and autoPlayPending is already false on this path.
                return;
            }

            // Reached after either auto-play branch, so a request is used up even when the service
            // state prevented playback.
            autoPlayPending = false;
        }
    }

    private SharedPreferences getPrefs() {
        // Preferences file for the shuffle and repeat modes; it is separate from getPreferences,
        // which holds the list position.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode currentShuffleMode() {
        // The order is: saved PLAYLIST_MODE name, then this playlist's mode, then the service's
        // mode, then SEQUENTIAL. The stored string is converted with valueOf, so it has to be a
        // ShuffleMode constant name, as setShuffleMode writes it.
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void restoreListPosition() {
        // Scrolls to the row stored by saveListPosition, 0 if none was stored.
        int listIndex = 0;

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        // Stores the first completely visible row (stored as 0 when no row is fully visible), plus
        // this playlist's state name and current index, in the activity's private preferences. It
        // runs on every onPause and before a refresh, and does nothing without a layout manager.
        int listIndex;

        if (layoutManager != null) {
            listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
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

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists from API 23 on; earlier versions return true here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean isNonPhone() {
        // Returns true when no TelephonyManager is available, or when its phone type is anything
        // but PHONE_TYPE_NONE.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return true;
        }
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean isNewBadHtml(String html) {
        // True for a non-null value that differs from lastBadHtml; it only compares and does not
        // update the field.
        return (html != null) && !html.equals(lastBadHtml);
    }

    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        // Called from the info-task callbacks. It clears the task and pending item at once, then
        // posts to the main thread to remove the progress dialog and fill the dialog fields. With
        // real StreamInfo, the title gains the stream name after a blank line, and the stream
        // block lists online state, current and unique listeners, peak, maximum and bitrate, one
        // per line. With null or StreamInfo.empty(), only the title and item description are
        // shown.
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    // The empty result is compared by reference with the shared StreamInfo.empty()
                    // instance, which the stream path passes when isNewBadHtml is false.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String listenerText;
                        String eol = System.getProperty("line.separator");

                        if (streamInfo.getName().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + streamInfo.getName();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        listenerText = getString(streamInfo.online != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        listenerText += eol;

                        listenerText += getString(
                                        R.string.metadata_current_listeners,
                                        streamInfo.currentListeners,
                                        streamInfo.uniqueListeners);
                        listenerText += eol;

                        listenerText += getString(
                                R.string.metadata_peak_listeners,
                                streamInfo.peakListeners);
                        listenerText += eol;

                        listenerText += getString(R.string.metadata_max_listeners,
                                streamInfo.maxListeners);
                        listenerText += eol;

                        listenerText += getString(R.string.metadata_bitrate,
                                streamInfo.bitrate);

                        trackInfoShoutcast = listenerText;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // Set before showDialog, because onPrepareDialog fills the view only while
                    // this flag is true.
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshAction();
            }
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

    private void showRefreshAction() {
        // Expands the refresh item's action view when the item exists; otherwise it sets
        // progressActive, so onCreateOptionsMenu shows the spinner later.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);

            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    private void hideRefreshAction() {
        // Collapses the action view if there is one and drops any deferred spinner request.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressActive = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.share:
                shareCurrentTitle();
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll position, then asks the playlist manager to expand the playlist
                // again; the spinner stays until an EXPANDED or ERROR_EXPANDING broadcast hides
                // it.
                saveListPosition();
                expandPlaylist();
                analyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean expandSaved;

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615206214_482b09a949_activity_title);

        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated root keeps the id set in its own layout instead of taking a
            // new one.
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up once and this activity becomes its click listener; onClick
        // dispatches by id.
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

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Computed only when still unset.
        if (this.accentColorIndex == -1) {
            this.accentColorIndex = StationNames.getTitleResId(this);
        }

        expandSaved = false;
        if (savedInstanceState != null) {
            // Read back the saved instance state.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // expandSaved becomes true when track info was open or being fetched; the playlist
            // load below then uses a maximum age of 0.
            expandSaved = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A non-null parcel means a lookup was under way when the old instance went away.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                expandSaved = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // Writing the restored text back also refreshes statusText through setTrackTitle.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restores a spinner request that had not yet reached the menu; onCreateOptionsMenu
            // reads it.
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();

        if (intent != null) {
            // The AutoPlayTrack extra selects a row to play once the service is bound; an absent
            // extra gives -1. This is read on recreation too, because the launch intent is the
            // same.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            final boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
            // autoPlayPending is true only for a first creation not opened from a notification;
            // with a saved state it stays false.
            autoPlayPending = (savedInstanceState == null) && !fromNotification;
        } else {
            autoPlayPending = savedInstanceState == null;
        }

        // While no load or expansion is running, the activity picks the source itself; otherwise
        // it waits for the manager's broadcast.
        if (!Shoutcastradio_1615206214_482b09a949_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615206214_482b09a949_track_types,
                    R.array.Shoutcastradio_1615206214_482b09a949_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Asks the manager to load the saved playlist file. The maximum age is 86,400,000
                // ms (one day), or 0 when expandSaved is set. A NOT_LOADED broadcast then leads to
                // expandPlaylist.
                startPlaylistLoad(expandSaved ? 0L : 86400000L);
            } else {
                final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);

                // The key and id match those used in expandPlaylist, so both paths describe the
                // same playlist.
                playlistBuilder.key = "Shoutcastradio_1615206214_482b09a949/radio_playlist_92";
                final Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.withResources(this,
                        R.array.Shoutcastradio_1615206214_482b09a949_track_files,
                        R.array.Shoutcastradio_1615206214_482b09a949_track_titles,
                        R.array.Shoutcastradio_1615206214_482b09a949_track_descriptions,
                        R.array.Shoutcastradio_1615206214_482b09a949_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.id = this.getClass().getName();

                playlist = resourceBuilder.build();

                setupList();
            }
        } else {
            // After recreation, the saved expandability and refresh flags are kept; only a first
            // creation recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615206214_482b09a949_track_types,
                        R.array.Shoutcastradio_1615206214_482b09a949_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1615206214_482b09a949_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this activity is in the foreground.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Passing -1 makes applyAccentColor take the color from the toolbar theme.
        applyAccentColor(-1);
    }

    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        // Set up and bind to the audio service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed. The connection arrives
            // asynchronously, so audioService may still be null when updateNowPlaying runs below.
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheBound, set when this connection completes, tells onStop whether to unbind.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Create broadcast receivers
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    private void updateNowPlaying() {
        // Acts only while the service holds this playlist's content. When the service is active,
        // it sets the title if the view is not yet cached, shows the position as time text (0:00
        // when the position is -1), and restarts the one-second progress ticker while playing. The
        // play and pause buttons are synced in every case.
        if ((audioService != null) && isPlayingOurPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int position = audioService.getPosition();
                setCurrentTimeText((position != -1) ?
                        TimeFormatter.format(position) : "0:00");

                if (audioService.isPlaying() && (currentTimeView != null)) {
                    // Removing first leaves at most one pending tick, so repeated calls do not
                    // stack several tickers and speed up the clock.
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlaybackButtons(audioService.isPlaying());
        }
    }

    private void updatePlaybackButtons(boolean playbackActive) {
        // Pause shows and play hides only when playback is active and the service holds this
        // playlist; every other case shows play.
        final boolean playing = playbackActive && isPlayingOurPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so it can still be saved and
        // restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void playTrack(int index) {
        // Sets the index on this playlist and reads the item through the adapter. If both the item
        // and the service exist, it hands the playlist over, turns service autoplay off and starts
        // the PLAY action with the index. Clearing trackTitleView makes the next updateNowPlaying
        // look the view up and set the title again.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        RecyclerView.Adapter adapter;

        AudioItem item = null;

        adapter = recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) ((PlaylistAdapter) adapter).getItem(index);
        }

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.playbackMode = 3;
                audioService.setAutoPlay(false);

                final Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                startService(intent);

                trackTitleView = null;

                // While unbound, the same PLAY intent is used for the bind, and the connection
                // then calls updateNowPlaying; otherwise the views refresh now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable &&
                (!Shoutcastradio_1615206214_482b09a949_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            this.cacheBound = false;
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

        // These views are looked up again on next use, so stale references do not outlive the
        // stop.
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list position is saved on every pause, so restoreListPosition can scroll back to it.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615206214_482b09a949_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progress = null;
        Dialog dialog = null;

        switch (id) {
            case 3:
                progress = new ProgressDialog(this);

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Acts only while a task exists; removeDialog drops the managed instance
                        // instead of keeping it for reuse.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;

                            removeDialog(3);
                        }
                    }
                });

                dialog = progress;
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Skipped when the flag is false or the view was never inflated, which leaves the
                // previous contents in place.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView textView;
                    View headingView;
                    View lineView;

                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
                            textView.setText(getString(R.string.track_has_no_title));
                        } else {
                            textView.setText(trackInfoTitle);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll is posted, so it runs after the new text is laid out;
                            // scrolling at once could be clamped to the old content height.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                final AudioItem item = pendingItem;
                if (item != null) {
                    boolean proceed;

                    // A stream whose URI passes isNewBadHtml gets a StreamInfoTask2 lookup;
                    // otherwise the dialog opens at once with StreamInfo.empty(), showing only the
                    // title and description.
                    if (item.trackType.isStream()) {
                        // Get Shoutcast info for current stream.
                        proceed = isNewBadHtml(item.uri);
                        if (proceed) {
                            pendingItem = item;

                            final StreamInfoTaskCallback callback = new StreamInfoTaskCallback() {
                                @Override
                                public void onTrackInfoResult(final StreamInfo streamInfo) {
                                    showTrackInfo(item, streamInfo);
                                }
                            };
                            final StreamInfoTask2 liveTask = new StreamInfoTask2(callback);
                            infoTask = liveTask;
                            liveTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = item;

                        final StreamInfoTaskCallback callback = new StreamInfoTaskCallback() {
                            @Override
                            public void onTrackInfoResult(final StreamInfo streamInfo) {
                                showTrackInfo(item, streamInfo);
                            }
                        };

                        if (item.isAsset()) {
                            final AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try {
                                String uri = item.uri;
                                String folder = this.playlist.folder;
                                // Assets in a playlist folder are opened as folder/uri; a null or
                                // empty folder uses the URI alone.
                                if ((folder != null) && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor; the catch then shows the info dialog with the
                                // title and an error line in the description.
                                AssetFileDescriptor afd = getAssets().openFd(uri);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();

                                infoTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);

                                            String eol;
                                            String description;

                                            eol = System.getProperty("line.separator");

                                            description = item.title;

                                            description += eol;

                                            description += getString(R.string.error_getting_track_info);

                                            trackInfoTitle = "";
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";

                                            trackInfoDescription = description;

                                            trackInfoScrollY = 0;

                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            final RemoteInfoTask streamTask = new RemoteInfoTask(callback);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", progressActive);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void setContentView() {
        // Supplies the layout for the superclass's setup; the music controls stub and the recycler
        // are found in it.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reloads the content ad into the same container that onCreate used.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onToolbarSwatchReady(int mutedColor, int swatchColor) {
        if (mutedColor != -1) {
            toolbarColor = mutedColor;

            final LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(toolbarColor);
            }
        }

        applyAccentColor(swatchColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void applyAccentColor(int color) {
        // Picks the accent: the toolbar theme's text color when -1 is passed and the theme
        // attribute resolves, otherwise the given color. It derives themeAccent from the theme,
        // tints the play, pause and stop icons, and colors the title and time text. When -1 is
        // passed and no theme resolves, the previous accentColor stays.
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));

                accentColor = color;
            }
        } else {
            accentColor = color;
        }

        themeAccent = accentColor;

        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeResId), accentColor);
        }

        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                boolean canWrite = canWriteSettings();
                if (canWrite) {
                    if ((this.pendingPermissionType != -1) && (this.pendingPermissionRequest != -1)) {
                        setSoundWithStorage(this.pendingPermissionType, this.pendingPermissionRequest);
                    }
                } else {
                    this.pendingPermissionType = -1;
                    this.pendingPermissionRequest = -1;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySoundSetting(this.pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySoundSetting(this.pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySoundSetting(this.pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // On connection, it takes the service from the binder's reference, refreshes the views,
        // and stops the blink when the service is paused on this playlist. It then reconciles the
        // playlists: a non-empty service playlist with equal content replaces this one, while an
        // empty or missing one receives this playlist. Pending auto-play runs last.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updateNowPlaying();

            if (audioService != null) {
                if (isPlayingOurPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist != null) &&
                            (servicePlaylist.size() != 0)) {
                        if (playlist.contentEquals(servicePlaylist)) {
                            // From here on, this activity and the adapter use the service's
                            // object, including its current index.
                            playlist = servicePlaylist;

                            audioService.playbackMode = 3;
                            audioService.setAutoPlay(false);

                            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playbackMode = 3;
                        audioService.setAutoPlay(false);
                    }

                    // Auto-play waits for the bind, because playTrack needs the service. Each flag
                    // is consumed once.
                    // As in setupList, auto-play starts only when the service is stopped, or paused
                    // on another list.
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
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Takes the cache service from the binder's reference, marks it bound and sets its cache
        // file names.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615206214_482b09a949_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheHolder = null;
        }
    };

    /** Hands the given playlist to the audio service, keeping the service's current track selected. */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds a different playlist object with the same content, the new
        // playlist's index is aligned with the service's current item. It uses the service
        // playlist's index if that still points at the item; otherwise it searches the new list by
        // item, then by URI. Example: service index 2 no longer matches, the item is found at row
        // 5 of the new list, so row 5 becomes current. Different content returns without touching
        // the service.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance((Object) this.playlist)) {
                    if (!servicePlaylist.contentEquals(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state whenever the service already
                // had a playlist.
                newPlaylist.state = audioService.getState();
            }
            // Also reached when the service had no playlist at all, in which case the new list is
            // simply handed over.
            audioService.setPlaylist(newPlaylist);
            audioService.playbackMode = 3;
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts.
     */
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
     * Ignores every broadcast unless the service holds this playlist's content. State changes
     * update the title, buttons, blink and clock and redraw the rows; position changes move the
     * seek bar and clock; text changes set the title; errors show their message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcast updates that aren't about our current playlist.
            if (!isPlayingOurPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName;
                stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra is converted with valueOf, so it has to be the exact name of a
                // PlaybackState constant.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlaybackButtons(true);

                        if (blinkTimer != null) {
                            if (currentTimeView != null) {
                                blinkTimer.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        updateNowPlaying();
                        updatePlaybackButtons(true);

                        if (blinkTimer != null) {
                            if (currentTimeView != null) {
                                blinkTimer.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    // Resets the bar and clock, shows play, and blanks the title unless it already
                    // reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlaybackButtons(false);

                        if (blinkTimer != null) {
                            if (currentTimeView != null) {
                                blinkTimer.start();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (statusText != null) {
                            String noTrackText = getString(R.string.no_track);
                            if (!statusText.equals(noTrackText)) {
                                setTrackTitle("");
                            }
                        }
                        break;

                    case Paused:
                        // Paused only swaps the buttons and halts the blink, leaving the clock at
                        // its last value.
                        updatePlaybackButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;

                    default:
                        break;
                }

                // Every handled state redraws the rows, so row indicators follow the playback
                // state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                final int position;
                if (seekBar != null) {
                    // The time text follows the SEEK_POSITION extra whether or not a seek bar is
                    // cached; 0 is used when the extra is missing.
                    position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // While the service is stopped, a new text does not replace a title other than
                // no_track; it blanks the title instead. A missing or empty text becomes no_track.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    if ((audioService != null) &&
                            (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                        if ((statusText != null) &&
                                !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isSeleted;
                // Computed before the playlist is replaced: true when the service has no playlist
                // or one equal in content to the old list, and then the new list is handed to the
                // service as well.
                isSeleted = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().contentEquals(playlist));

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // takePendingPlaylist hands over the manager's result; a null result leaves the
                // current list untouched.
                Playlist newPlaylist = Shoutcastradio_1615206214_482b09a949_PlaylistManager.takePendingPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupList();
                    savePlaylist();

                    if (isSeleted) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackMode = 3;
                    }

                    updateNowPlaying();

                    if ((audioService != null) &&
                            isPlayingOurPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.stop();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load of the saved file falls back to a fresh expansion from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isSeleted;
                isSeleted = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().contentEquals(playlist));

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist newPlaylist = Shoutcastradio_1615206214_482b09a949_PlaylistManager.takePendingPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupList();

                    if (isSeleted) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackMode = 3;
                    }
                }
                // The spinner is hidden even when no pending playlist came back.
                hideRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra is converted with valueOf, so it has to be a PlaylistStatus
                    // constant name; only ERROR_EXPANDING acts.
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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

    /** Brings cache entries in line with the local files and the current playback state. */
    final class SyncCacheTask extends AsyncTask {

        /**
         * Activity whose playlist and services the task reads from the background thread.
         */
        Shoutcastradio_1615206214_482b09a949 activity;

        @Override
        protected final Object doInBackground(Object[] objs) {
            // Walks every row and reconciles its cache entry. Pinned entries lose the pin when the
            // file is missing or the cache setting is off; unpinned DOWNLOADED entries are pinned
            // when the file exists and reset to NONE otherwise. With the audio service present, it
            // also resumes QUEUED downloads when auto-download is on, marks stray PLAYING or
            // STREAMING entries STOPPED, and writes the current row's playback state. It returns
            // true when any entry changed.
            Playlist currentPlaylist = activity.playlist;
            boolean result = false;

            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                boolean autoRemove = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isSeleted = activity.playlist.contentEquals(activity.audioService.getPlaylist());
                    // isCurrent is only read together with isSeleted, so the item chosen when
                    // isSeleted is false does not affect any decision.
                    AudioItem currentItem = (isSeleted) ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    result = false;
                    for (int position = 0; position < count; ++position) {
                        // Checked on each row, so cancel(true) from onStop ends the walk early.
                        if (isCancelled()) {
                            break;
                        }

                        final AudioItem item = activity.playlist.getItem(position);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);

                            if (activity.audioCacheService.contains(uri)) {
                                final CacheItem entry = activity.audioCacheService.getItem(uri);
                                if (entry.pinned) {
                                    // A false autoRemove makes cachedFileExists false, so in that
                                    // case every pinned entry loses its pin.
                                    boolean cachedFileExists = autoRemove && isCachedFile(activity, entry.fileName);
                                    if (!cachedFileExists) {
                                        // Unpin file, not currently in local storage
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        result = true;
                                    }
                                } else {
                                    if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean cachedFileExists = autoRemove && isCachedFile(activity, entry.fileName);
                                        if (cachedFileExists) {
                                            // File already downloaded, just pin it
                                            activity.audioCacheService.setDownloaded(uri, true);
                                        } else {
                                            // File already downloaded but not cached locally
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }

                                // Resume queued downloads; stop play states of items that are not current
                                CacheItem.CacheState state = entry.state;
                                // A QUEUED entry is resumed only for downloadable non-stream
                                // items; because of the else-if, a QUEUED entry is never also
                                // marked STOPPED.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.trackType.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING)
                                        || (state == CacheItem.CacheState.STREAMING)) &&
                                        !(isSeleted && isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }

                            // Reflect the current playback state in the cache entry
                            if (isSeleted) {
                                if (isCurrent) {
                                    // The current row becomes STREAMING or PLAYING while playing,
                                    // or PAUSED while paused; other states leave the entry as it
                                    // is.
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                        }
                                        result = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the pin and DOWNLOADED checks run.
                    int count = activity.playlist.size();
                    result = false;
                    for (int position = 0; position < count; ++position) {
                        if (isCancelled()) {
                            break;
                        }

                        final AudioItem item = activity.playlist.getItem(position);
                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {
                                final CacheItem entry = activity.audioCacheService.getItem(uri);
                                if (entry.pinned) {
                                    boolean cachedFileExists = autoRemove && isCachedFile(activity, entry.fileName);
                                    if (!cachedFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);

                                        result = true;
                                    }
                                } else {
                                    if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean cachedFileExists = autoRemove && isCachedFile(activity, entry.fileName);
                                        if (cachedFileExists) {
                                            activity.audioCacheService.setDownloaded(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }

                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws the list only when the task was not cancelled and at least one entry
            // changed.
            boolean localResult = (Boolean)result;

            if (!isCancelled() && localResult && (activity.recyclerView != null)) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    private static boolean isCachedFile(Shoutcastradio_1615206214_482b09a949 activity, String fileName) {
        // True only when the cache service is bound, the name is non-empty, and a file exists at
        // the path the service gives for that name.
        boolean result = true;
        if (activity.audioCacheService == null) {
            result = false;
        } else if (fileName == null || fileName.length() <= 0) {
            result = false;
        } else {
            File file = new File(activity.audioCacheService.getCacheFilePath(fileName));

            if (!file.exists()) {
                result = false;
            }
        }
        return result;
    }

    private Playlist.RepeatMode currentRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    private static String analyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    private Runnable progressTicker = new Runnable() {
        // Once per second while the service is playing, it copies the position into the seek bar
        // and the time text; a position of -1 shows 0:00. It reschedules itself on the seek bar
        // when one is cached, otherwise on the time view, and stops rescheduling once playback
        // ends.
        @Override
        public void run() {
            int position;

            if (audioService != null) {
                if (seekBar != null) {
                    position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                } else {
                    position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    private void startPlaylistLoad(long maxAgeMillis) {
        // Asks the playlist manager service to load the playlist JSON file with the given maximum
        // age; the outcome returns as a LOADED or NOT_LOADED broadcast to PlaylistManagerReceiver.
        final Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615206214_482b09a949_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206214_482b09a949_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        // Stores the current playlist with the manager's static setter, then starts the SAVE
        // action for the same playlist file; the PLAYLIST_SAVED broadcast is ignored.
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615206214_482b09a949_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206214_482b09a949_playlist.json");

        Shoutcastradio_1615206214_482b09a949_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void expandPlaylist() {
        // Gives the manager a playlist built without resources but with the same key, id and modes
        // as onCreate's resource playlist, plus the four resource array ids, the file name and
        // save-after-expanding. The refresh spinner shows until EXPANDED or an expand error
        // arrives.
        final Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615206214_482b09a949_PlaylistManager.class);

        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.key = "Shoutcastradio_1615206214_482b09a949/radio_playlist_92";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = this.getClass().getName();

        Shoutcastradio_1615206214_482b09a949_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615206214_482b09a949_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615206214_482b09a949_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615206214_482b09a949_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615206214_482b09a949_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206214_482b09a949_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshAction();
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615206214_482b09a949 page) {
        page.infoTask = null;
    }

    /**
     * Puts the description back at the top the next time the dialog is filled.
     */
    static void resetTrackInfoScroll(Shoutcastradio_1615206214_482b09a949 page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * Leaves onPrepareDialog with no item to look up, so dialog 3 is simply removed.
     */
    static void clearPendingItem(Shoutcastradio_1615206214_482b09a949 page) {
        page.pendingItem = null;
    }
}
