/*
 * Shows one station list as a scrollable playlist and drives playback through a bound
 * AudioService, with a second bound AudioCacheService for downloads. On create, the playlist is
 * either built from resource arrays or requested from the playlist manager service, which answers
 * by local broadcast. onStart binds both services and registers three receivers, and onStop
 * unbinds and unregisters them. Once the player connects, the activity and the service settle on
 * one shared Playlist instance and may start an automatic first track. The fields audioService,
 * playlist and the trackInfo values are shared by the UI callbacks, the receivers and the track
 * info dialogs, so their null checks matter.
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
 * Acts as the adapter's item click and context menu callback, and as the click listener for the
 * play, pause and stop buttons that onCreate wires up.
 */
public class Shoutcastradio_1615203574_ca9b102087 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * about the "material" parent.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private static boolean sFirstLaunch = true;

    /**
     * Set by requestRingtoneSet and requestWriteSettings to the context menu group (1, 2 or 3)
     * while a permission or settings prompt is open, and reset to -1 once that prompt ends.
     */
    private int pendingRequestCode = -1;
    /**
     * Holds the playlist position that later becomes the first argument of setAsRingtone, not a
     * RingtoneManager type; -1 means no request is pending.
     */
    private int pendingRingtoneType = -1;

    /**
     * Set only by onToolbarSwatchReady, and used there as the background of the music controls.
     */
    private int accentColor;
    /**
     * The tint applied to the play, pause and stop icons and to the title and time text;
     * applyThemeColor overwrites the constructor's starting value.
     */
    private int toolbarColor;
    private int toolbarAccentColor;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Becomes true in onServiceConnected and false on disconnect or when onStop unbinds; onStart
     * and playTrack check it before binding again.
     */
    private boolean serviceBound = false;
    /**
     * True only on a fresh launch that did not come from a notification; it is cleared once
     * onServiceConnected or refreshList has acted on it.
     */
    private boolean autoPlayPending;

    /**
     * Each receiver field is non-null only while registered: onStart creates and registers it, and
     * onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * These views are looked up lazily; onStop clears trackTitleView and seekBar so the next use
     * finds them again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * These strings fill the track info dialog in onPrepareDialog and survive rotation through
     * onSaveInstanceState; an empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set when the track info dialog is created, so onPrepareDialog and onSaveInstanceState can
     * reach its child views.
     */
    private View trackInfoView;

    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored.
     */
    private String statusText;

    /**
     * Taken from the player binder on connect and set to null in onDestroy; nearly every playback
     * path checks it for null first.
     */
    private AudioService audioService;
    /**
     * The playlist this screen shows; receivers and syncServicePlaylist may replace it with the
     * manager's or the service's instance.
     */
    private Playlist playlist;

    /**
     * Non-null only while the refresh action is kept in the options menu, which showRefreshSpinner
     * and hideRefreshSpinner use to tell whether the menu exists yet.
     */
    private MenuItem refreshMenuItem;

    private CacheSession cacheRequest;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * onStop cancels it if set, and onPostExecute checks isCancelled so a cancelled run does not
     * redraw the list.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The ringtone, notification and alarm entries start disabled and sharing starts enabled; both
     * onCreateContextMenu and onContextItemSelected check these flags.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of pinning it to the
     * toolbar.
     */
    private boolean shareActionVisible = true;

    private LocalBroadcastManager broadcastManager;

    /**
     * A single Toast is created on first use and reused, so a new message replaces the one on
     * screen instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * These two keys live in the named preferences file from getPrefs, while PLAYER_STATE and
     * CURRENT_TRACK below go to this activity's own getPreferences file.
     */
    private final static String REPEAT_MODE_PREF_KEY = "REPEAT_MODE";
    private final static String PLAY_MODE_PREF_KEY = "PLAYLIST_MODE";
    private final static String PLAYER_STATE_PREF_KEY = "playerState";
    private final static String CURRENT_TRACK_PREF_KEY = "currentTrack";

    /**
     * Ids for the managed dialogs built in onCreateDialog: one shows the collected info, the other
     * is the progress dialog whose preparation starts the fetch.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int GET_TRACK_INFO_DIALOG = 3;
    /**
     * Bundle key under which lastBadHtml is saved and restored across rotation.
     */
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";

    private boolean blinkVisible = false;
    /**
     * Created with the activity, so the runnables it posts run on the UI thread, including those
     * posted from track info callbacks.
     */
    private final Handler handler = new Handler();

    // Toggles the current time text on and off while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips blinkVisible, so with blinkVisible false the text is hidden and the
            // next tick shows it again.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reads the service position, shows it, and posts itself again after 1000 ms only while the
     * service reports playing, so the chain ends once playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the time text falls back to
                    // "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a seek bar the repost goes through currentTimeView, which the
                    // setCurrentTimeText call just above has looked up.
                    int position = audioService.getPosition();
                    if (position != -1)
                        setCurrentTimeText(TimeFormatter.format(position));
                    else
                        setCurrentTimeText("0:00");
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds a share line from an item's tags. A title with artist "A", no album and year "1999"
     * gives "Title (A, 1999)". A remote item also gets a space and its uri appended. With no title
     * the uri alone is used, and a null item gives an empty text. The result is always passed
     * through the listening_to format string.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String trackTitle = audioItem.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackArtist = audioItem.artist;
                String trackAlbum = audioItem.album;
                String trackYear = audioItem.year;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // present, and the separators depend on which ones come first.
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle += " (";
                    if (hasArtist) {
                        trackTitle += trackArtist;
                        if (hasAlbum) trackTitle += ", " + trackAlbum;
                        if (hasYear) trackTitle += ", " + trackYear;
                    } else {
                        if (hasAlbum) {
                            trackTitle += trackAlbum;
                            if (hasYear) trackTitle += ", " + trackYear;
                        } else {
                            if (hasYear) trackTitle += trackYear;
                        }
                    }
                    trackTitle += ")";
                }
                nowPlayingText = trackTitle;
                // For remote items the uri follows the title, separated by a space only when the
                // title is not empty.
                if (audioItem.isRemote()) {
                    if (trackTitle.length() > 0) trackTitle += " ";
                    nowPlayingText = trackTitle + audioItem.uri;
                }
            } else {
                String trackUri = audioItem.uri;
                if (trackUri != null && trackUri.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Receives the player binder. It adopts or hands over the playlist so both sides share one
     * instance, then runs any automatic playback requested by the intent or by a first launch.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder holds a reference to the service; the null checks below cover the case
            // where get() returns nothing.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();

            serviceBound = true;

            // Runs before the playlist sync, so the controls show the state of whatever list the
            // service is already on.
            updatePlaybackUi();

            // A service left paused on this list makes the time text blink again after
            // reconnecting.
            if (audioService != null && isPlayingThisPlaylist()) {
                final AudioService.PlaybackState playbackState = audioService.getState();
                if (playbackState == AudioService.PlaybackState.Paused) {
                    if (blinker != null) blinker.start();
                }
            }

            // If the service has a non-empty list equal to ours, its instance replaces ours and is
            // given to the adapter, so the current index and state are shared. If the service list
            // is null or empty, ours is handed over. A different non-empty list is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track index from the intent takes priority over the first-launch autoplay.
                // Each request is cleared after it is used so a later rebind does not start
                // playback again.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // The index request is cleared whether or not it could play, so a later reconnect
                // does not start playback again.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615203574_ca9b102087.this.playTrack(autoPlayTrack);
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

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Receives the cache binder, records it, and calls selectCache and then mergeCache with the
     * two cache file names, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;

            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203574_ca9b102087_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // cacheRequest is dropped together with the binding, since it belongs to the
            // disconnected service.
            cacheBound = false;
            cacheRequest = null;
        }
    };

    /**
     * Scroll offset of the track info text, saved in onSaveInstanceState and reapplied after the
     * description is set.
     */
    int trackInfoScrollY;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means no request.
     */
    int autoPlayTrack = -1;

    /**
     * Resolved once in onCreate and later used to look up the station name for share texts.
     */
    int themeId = -1;

    /**
     * Both colors start from the same value; applyThemeColor replaces them once the views exist.
     */
    public Shoutcastradio_1615203574_ca9b102087() {
        toolbarColor = 0xdfffffff;
        toolbarAccentColor = 0xdfffffff;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The first argument is a playlist position, the second a RingtoneManager type. It checks in
     * turn for mounted external storage, a playlist, a valid position, a non-stream item, and a
     * phone when the type is a ringtone. It shows a toast at the first failed check, and otherwise
     * starts SetRingtoneService with the item, folder and type.
     */
    private void setAsRingtone(final int ringtoneType, final int audioType) {
        if (isExternalStorageMounted()) {
            final Playlist playlist_tmp = playlist;
            if (playlist_tmp != null) {
                final AudioItem selectedItem = playlist_tmp.isValidIndex(ringtoneType) ? playlist_tmp.getItem(ringtoneType) : null;
                if (selectedItem != null) {
                    // Live streams are refused because there is no fixed audio file to hand to
                    // SetRingtoneService.
                    if (selectedItem.mediaType.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(audioType)), Toast.LENGTH_LONG).show();
                    } else {

                        // Only the ringtone type needs a phone; notification and alarm sounds pass
                        // this check on devices without telephony.
                        if (isPhoneAvailable() || audioType != RingtoneManager.TYPE_RINGTONE) {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist_tmp.folder);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", audioType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(audioType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, which may be
     * separate instances, then stores its name so getPlaylistMode can read it back. The options
     * menu passes a null message and so shows no toast.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        if (playlist != null) playlist.shuffleMode = mode;
        Playlist servicePlaylist = null;
        if (audioService != null) servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) servicePlaylist.shuffleMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAY_MODE_PREF_KEY, mode.name());
                // commit writes synchronously, so getPlaylistMode sees the new value right away.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The repeat mode reaches the service through its setter and the local playlist through its
     * field, and is stored in preferences under REPEAT_MODE_PREF_KEY.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value; every caller in this class passes one of the
     * three.
     */
    private String ringtoneTypeName(final int ringtoneType) {
        int messageId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                messageId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                messageId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                messageId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(messageId);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * Finds the time view on first use; when the layout has none, the call does nothing.
     */
    private void setCurrentTimeText(final String text) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     * statusText is updated even when no title view is found, so onSaveInstanceState still keeps
     * the latest status.
     */
    private void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * A color of -1 means none was given, so the contrast color of the toolbar theme background is
     * derived. If no toolbar theme attribute resolves, the previous toolbarColor stays. The result
     * tints the play, pause and stop icons with SRC_IN and colors the title and time text.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                final int theme = ThemeUtils.getThemeBackgroundColor(this, toolbarTheme);
                color = ThemeUtils.getContrastColor(theme);
                toolbarColor = color;
            }
        } else {
            toolbarColor = color;
        }

        // The accent starts as the plain toolbar color and is replaced by a blend with the theme
        // background when a toolbar theme resolves.
        toolbarAccentColor = toolbarColor;

        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            final int theme = ThemeUtils.getThemeBackgroundColor(this, toolbarTheme);
            toolbarAccentColor = ThemeUtils.blendColors(theme, toolbarColor);
        }

        final ImageView playBtn = (ImageView) findViewById(R.id.play);
        if (playBtn != null) playBtn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        final ImageView pauseBtn = (ImageView) findViewById(R.id.pause);
        if (pauseBtn != null) pauseBtn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);

        final TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(toolbarColor);
        }

        final TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(toolbarColor);
        }

        final ImageView stopBtn = (ImageView) findViewById(R.id.stop);
        if (stopBtn != null) stopBtn.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Starts the background lookup for a non-stream item. Bundled assets are opened as file
     * descriptors and read by AssetInfoTask; any other uri goes to MediaMetadataInfoTask. Both
     * report through the same callback bound to this activity and item, and the task is kept in
     * trackInfoTask so it can be cancelled.
     */
    private void getTrackInfo(final AudioItem audioItem) {
        final InfoCallback callback = new Shoutcastradio_1615203574_ca9b102087_TrackInfoLoadedCallback(this, audioItem);

        if (audioItem.isAsset()) {
            AssetInfoTask assetTask = new AssetInfoTask(callback);
            trackInfoTask = assetTask;
            try {
                final String path;
                final String assetPath = audioItem.uri;
                String folder = playlist != null ? playlist.folder : null;
                // Asset paths are relative to the playlist folder, so folder "radio" and uri
                // "a.mp3" give "radio/a.mp3"; a null or empty folder leaves the uri unchanged.
                if (folder != null && !"".equals(folder)) {
                    path = folder + "/" + assetPath;
                } else {
                    path = assetPath;
                }

                AssetFileDescriptor afd = getAssets().openFd(path);
                assetTask.execute(new AssetFileDescriptor[]{afd});
            } catch (IOException ioe) {
                ioe.printStackTrace();
                trackInfoTask = null;
                trackInfoItem = null;
                if (handler != null) {
                    handler.post(new Shoutcastradio_1615203574_ca9b102087_ShowTrackInfoRunnable(this, audioItem));
                }
            }
        } else {
            MediaMetadataInfoTask metadataTask = new MediaMetadataInfoTask(callback);
            trackInfoTask = metadataTask;
            metadataTask.execute(new String[]{audioItem.uri});
        }
    }

    //Note: trackInfoTask and trackInfoItem are valid until the task calls showTrackInfo
    TrackInfoTask trackInfoTask;
    AudioItem trackInfoItem;

    /**
     * Volatile because the value can be read and written on different threads; it is restored from
     * the bundle in onCreate.
     */
    volatile String lastBadHtml;

    /**
     * Returns true for a non-null uri that differs from lastBadHtml, which lets onPrepareDialog
     * start a fresh stream lookup. A null uri, or one equal to lastBadHtml, returns false.
     */
    private boolean hasNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Clears the pending task and item at once on the calling thread, then posts the dialog work
     * to the UI thread. The title gains the stream description, and the stream status text lists
     * status, listeners, peak, maximum and bitrate on separate lines. Without stream info that
     * status text is empty, which hides its section.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so the next showDialog
                    // builds a new one and runs onPrepareDialog again.
                    removeDialog(GET_TRACK_INFO_DIALOG);
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = streamInfo.getDescription().length() > 0 ? audioItem.title + newLine + newLine + streamInfo.getDescription() : audioItem.title;
                        trackInfoShoutcast = getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                                + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.totalListeners) + newLine
                                + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newLine
                                + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newLine
                                + getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are blanked because stream info has none, which makes
                    // onPrepareDialog hide those three sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    // The flag is set before showDialog because onPrepareDialog fills the views
                    // only while it is true.
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);

                    hasNewHtml(audioItem.uri);
                }
            });
        }
    }

    // For the helper files: showTrackInfo above, and the steps of it that they take one at a time.
    static void onStreamInfoLoaded(final Shoutcastradio_1615203574_ca9b102087 page, final AudioItem audioItem, final StreamInfo streamInfo) {
        page.showTrackInfo(audioItem, streamInfo);
    }

    /**
     * Clears only the task; trackInfoItem stays set until clearPendingItem or showTrackInfo runs.
     */
    static void clearInfoTask(final Shoutcastradio_1615203574_ca9b102087 page) {
        page.trackInfoTask = null;
    }

    static void clearPendingItem(final Shoutcastradio_1615203574_ca9b102087 page) {
        page.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(final Shoutcastradio_1615203574_ca9b102087 page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * Recorded from the default display in onCreate; -1 until then.
     */
    int rotation = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203574_ca9b102087_activity_title);

        // The stub is filled with the radio controls layout. -1 is View.NO_ID, so the inflated
        // root keeps the id from its own layout file. If inflation returns nothing, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The layout must contain this view: unlike the buttons, it is used without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that adapter changes do not resize the view itself, so
        // notifyDataSetChanged does not trigger a relayout of its parent.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only on the first create, while themeId still holds its initial -1.
        if (themeId == -1) themeId = StationNames.getTitleResId(this);

        boolean gettingTrackInfo = false;
        // Restores what onSaveInstanceState wrote under the same keys. A saved trackInfoItem means
        // a lookup was running, which is remembered in gettingTrackInfo for the load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            progressActive = savedInstanceState.getBoolean(START_PROGRESS_WITH_REFRESH_ACTION_KEY);
            refreshNeeded = savedInstanceState.getBoolean(NO_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give -1 and false, so a plain launch requests no particular track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Rotation restores a bundle and a notification launch sets the flag, so neither starts
        // playback from track 0.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // While the manager is already loading, no second load is started. The expandable flags
        // are computed only on a fresh create, because a restore already brought them back from
        // the bundle.
        if (Shoutcastradio_1615203574_ca9b102087_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203574_ca9b102087_track_types, R.array.Shoutcastradio_1615203574_ca9b102087_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Shoutcastradio_1615203574_ca9b102087_PlaylistManager.isExpanding(this)) showRefreshSpinner();
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203574_ca9b102087_track_types, R.array.Shoutcastradio_1615203574_ca9b102087_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A lookup or open info dialog passes a maximum age of 0, otherwise 86,400,000 ms
                // (one day); the manager receives the value in its MAX_AGE_MILLISECS extra.
                final long maxAge = showingTrackInfo || gettingTrackInfo ? 0 : 86400000L;
                startPlaylistLoad(maxAge);
            } else {
                // Lists that cannot be expanded are built directly from the resource arrays and
                // shown at once with refreshList, without going through the playlist manager.
                final int trackTypes = R.array.Shoutcastradio_1615203574_ca9b102087_track_types;
                final Playlist.PlaylistBuilder keyBuilder = new Playlist.PlaylistBuilder(this);
                keyBuilder.key = "Shoutcastradio_1615203574_ca9b102087/radio_playlist_51";
                final Playlist.PlaylistBuilder builder = keyBuilder.withResources(this,
                        R.array.Shoutcastradio_1615203574_ca9b102087_track_files,
                        R.array.Shoutcastradio_1615203574_ca9b102087_track_titles,
                        R.array.Shoutcastradio_1615203574_ca9b102087_track_descriptions,
                        trackTypes);
                builder.sourceType = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                // The class name doubles as the playlist id that getAutoPlayCallbackIntent later
                // sends to the service.
                builder.playlistId = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // Runs after the controls are inflated, so the icons and text found by id can be tinted.
        applyThemeColor(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int accentColor, int accentTextColor) {
        // An accent color of -1 leaves the controls background unchanged, but applyThemeColor
        // still runs with the text color, which may itself be -1 and then be derived from the
        // theme.
        if (accentColor != -1) {
            this.accentColor = accentColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.accentColor);
            }
        }
        applyThemeColor(accentTextColor);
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
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Brings the cache entries of this playlist into line with the files on disk and with the
     * player state on a background thread. It returns true when any entry changed, so
     * onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615203574_ca9b102087 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // When caching is off, foundCached below is false for every entry, so each cached
                // entry is marked not downloaded and each DOWNLOADED one is reset.
                boolean keepCached = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isPlayingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another list is playing, the comparison item is AudioItem.empty(), so
                    // the playing state is not given to this list's items.
                    AudioItem currentItem = isPlayingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    final int n = activity.playlist.size();
                    // The loop checks isCancelled on every pass, so the cancel in onStop ends it
                    // between items.
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameTrack(currentItem);
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // An entry marked cached whose file is gone is marked not downloaded.
                            // Example: path "x" whose cache file no longer exists gives
                            // setDownloaded(uri, false).
                            if (cacheItem.cached) {
                                boolean foundCached = keepCached &&
                                        activity.audioCacheService != null &&
                                        cacheItem.path != null &&
                                        cacheItem.path.length() > 0 &&
                                        new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists();
                                if (!foundCached) {
                                    //Cache file not found
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else {
                                // A DOWNLOADED entry that is not flagged cached is flagged once
                                // its file is found, or moved back to NONE when the file is
                                // missing.
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean foundCached = keepCached &&
                                            activity.audioCacheService != null &&
                                            cacheItem.path != null &&
                                            cacheItem.path.length() > 0 &&
                                            new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists();
                                    if (foundCached) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        //Download but no cache file - Expired
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                            final CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries are fetched only with auto-download on, and only for
                            // downloadable non-stream items.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.mediaType.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                if (!isPlayingThisPlaylist || !isCurrentTrack) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track gets its live state even when the cache did not list
                        // it yet: STREAMING or PLAYING while the service plays, PAUSED while
                        // paused.
                        if (isPlayingThisPlaylist && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // No audio service bound
                    final int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.cached) {
                                boolean foundCached = keepCached &&
                                        activity.audioCacheService != null &&
                                        cacheItem.path != null &&
                                        cacheItem.path.length() > 0 &&
                                        new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists();
                                if (!foundCached) {
                                    //Cache file not found
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean foundCached = keepCached
                                            && activity.audioCacheService != null
                                            && cacheItem.path != null
                                            && cacheItem.path.length() > 0
                                            && new File(activity.audioCacheService.getCacheFilePath(cacheItem.path)).exists();
                                    if (foundCached) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        //Download but no cache file - Expired
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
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

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws only for a run that was not cancelled and changed something, and only while
            // the list view still exists.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203574_ca9b102087_activity_title);
    }

    /**
     * Null or empty messages are ignored, so callers may pass a null message to mean no toast.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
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
     * Both buttons share one listener, which tells them apart by the BUTTON_POSITIVE or
     * BUTTON_NEGATIVE value of which; back or a tap outside goes to the cancel listener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    final static String START_PROGRESS_WITH_REFRESH_ACTION_KEY = "StartProgressWhenActionReady";
    final static String NO_REFRESH_ACTION_KEY = "NeedRefreshAction";
    final static String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Set when a spinner is requested before the options menu exists; onCreateOptionsMenu replays
     * the request and the flag is saved across rotation.
     */
    boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; it is saved under
     * NO_REFRESH_ACTION_KEY.
     */
    boolean refreshNeeded;

    /**
     * With a menu item, the spinner is shown by expanding its action view; otherwise the request
     * is remembered in progressActive for the menu's creation.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Does nothing unless the service is bound and playing this list. The title is read from the
     * service only when the title view must be looked up again, which happens after onStop or
     * playTrack cleared it.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1)
                        setCurrentTimeText(TimeFormatter.format(position));
                    else
                        setCurrentTimeText("0:00");

                    // Removing before posting keeps a single progressUpdater chain running, even
                    // when this method runs many times.
                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                updatePlayControls(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON, passing the maximum age
     * the stored file may have.
     */
    private void startPlaylistLoad(final long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615203574_ca9b102087_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203574_ca9b102087_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Registers a resource-free playlist with the manager's settings and passes the resource ids.
     * The manager expands the playlist from them and saves the result, as the SAVE_AFTER_EXPANDING
     * extra asks. Its answer arrives as a PLAYLIST_EXPANDED or ERROR broadcast, which stops the
     * spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615203574_ca9b102087_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.key = "Shoutcastradio_1615203574_ca9b102087/radio_playlist_51";
        builder.sourceType = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.playlistId = getClass().getName();
        Shoutcastradio_1615203574_ca9b102087_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203574_ca9b102087_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203574_ca9b102087_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203574_ca9b102087_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203574_ca9b102087_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203574_ca9b102087_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Creates the adapter on first use, or hands the current playlist to the existing one, then
     * restores the saved scroll position.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                            R.layout.audio_list_row_shoutcastradio_1615203574_ca9b102087));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreScrollPosition();

        // With no bound service, the requests stay set so onServiceConnected can act on them
        // later. Autoplay runs only when the service is stopped, or paused on a different list, so
        // it does not take over playback the user started elsewhere.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameAsCurrent = playlist.isSameAs(servicePlaylist);
                boolean isPlayable = audioService.isStopped() || (audioService.isPaused() && !sameAsCurrent);
                if (isPlayable) playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameAsCurrent = playlist.isSameAs(servicePlaylist);
                boolean isPlayable = audioService.isStopped() || (audioService.isPaused() && !sameAsCurrent);
                if (isPlayable) playTrack(0);
            } else {
                // Nothing was requested, so autoPlayPending is left as it is.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * A named file shared by the audio screens for shuffle and repeat modes, unlike
     * getPreferences, which is private to this activity and holds the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        int baseResId = R.menu.radio_list_options_menu;
        inflater.inflate(baseResId, menu);
        // When sharing is visible its item is pinned to the toolbar with a share icon; otherwise
        // it is removed from the menu.
        if (shareActionVisible) {
            final MenuItem shareItem = menu.findItem(R.id.share);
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
        // With refresh needed, the item is kept and a spinner requested before the menu existed is
        // shown now; otherwise the item is removed and its field cleared.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) showRefreshSpinner();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * The content ad is loaded again after the base class's delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // A running info task is cancelled and the references are dropped, so a late callback
        // finds no pending item; the blinker is stopped after the base class teardown.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
        if (blinker != null) blinker.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This screen never reports a current track for this action and shows the
                // no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before the expand request, so refreshList can scroll
                // back to it when the new playlist arrives.
                saveListState();
                expandPlaylist();
                radioEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stopping goes through a service intent with the service's stop action, not a
                    // direct method call.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // Uses the service's now-playing text unless it is empty or the no_track text, and
            // appends the uri of a remote item. Without an active service it describes the
            // playlist's current item. If the text is still empty, it names the station.
            case R.id.share: {
                String nowPlayingText = "";
                boolean hasPlayingTrack = audioService != null && audioService.isActive();
                if (hasPlayingTrack) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) nowPlayingText = nowPlayingText + " ";
                        nowPlayingText = nowPlayingText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, StationNames.getStationName(this, themeId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // The repeat choices count as handled only with a playlist; without one the item falls
            // through to the base class.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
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
            // Shuffle choices are applied without a playlist check and are not marked handled, so
            // the base class also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            default:
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // trackInfoItem is non-null only while a lookup is running, so onCreate can tell a pending
        // fetch from an idle screen.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live ScrollView only while the info dialog is
        // showing; otherwise the key is not written.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollV = trackInfoView.findViewById(R.id.scrollview);
            if (scrollV != null) {
                trackInfoScrollY = scrollV.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WITH_REFRESH_ACTION_KEY, progressActive);
        outState.putBoolean(NO_REFRESH_ACTION_KEY, refreshNeeded);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        outState.putString("StatusText", statusText);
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
        // The list position is saved on every pause, and configRetained is reset here until
        // onRetainCustomNonConfigurationInstance sets it again.
        saveListState();
        configRetained = false;
    }

    private boolean configRetained;
    private boolean playlistExpandable;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Scrolls to the position saved by saveListState, or to 0 if none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int index = 0;
        if (prefs != null) {
            index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // Position -1 (no fully visible row) is stored as 0. The playlist's playback state and
            // current index are saved in the same commit.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            index = index != -1 ? index : 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_PREF_KEY, playlist.playbackState.name());
                        editor.putInt(CURRENT_TRACK_PREF_KEY, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private static String radioEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * False while either side is missing, so callers need no separate null checks before comparing
     * lists.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this playlist to the service and asks it to play the current index, or
            // index 0 when there is no playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    radioEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else if (viewId == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else if (viewId == R.id.prev) {
                // When the service plays this list, previous and next go through the service;
                // otherwise only the local index moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // The toggle reads getPlaylistMode, so it follows the saved preference rather than
                // just the playlist field.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // The repeat indicator cycles OFF, ONE_TRACK and ALL_TRACKS, starting from the
                // playlist's current repeat mode.
                switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    // Example: a playlist on OFF moves to ONE_TRACK and shows the
                    // repeating_current_song toast.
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
     * Only MEDIA_MOUNTED counts; a read-only mount does not.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    //List adapter and view click/touch listeners

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Each entry's group id names the action and its item id carries the list position, which
        // onContextItemSelected reads back. The track info entry needs a non-null item, and the
        // ringtone entry also needs a phone.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && isPhoneAvailable()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // A negative position is ignored before playTrack would set it as the current index.
        if (position < 0) return;
        playTrack(position);
        radioEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The inflated view is kept in trackInfoView. OK and cancel both clear
            // showingTrackInfo, so the dialog does not reopen after a rotation.
            case TRACK_INFO_DIALOG:
                LayoutInflater infoInflater = LayoutInflater.from(this);
                trackInfoView = infoInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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

            case GET_TRACK_INFO_DIALOG:
                // Cancelling the progress dialog cancels the running lookup, clears the pending
                // item and removes the dialog. Without a task the cancel does nothing more.
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                String msg = getString(R.string.getting_track_info);
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG);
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
        // Runs on every showDialog. Each of the five sections is shown only when its text is
        // non-empty, and a missing title is replaced by track_has_no_title.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                TextView titleText;

                if (trackInfoView != null) {
                    titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                        titleText.setText(title);
                    }
                    //Artist
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null) artistLineView.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }
                    //Album
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null) albumLineView.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }
                    //Year
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null) yearLineView.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }
                    //Shoutcast metadata
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    //Description
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            //Restore scroll position after updating text
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out; it is restored only when there is a description.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.GONE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            // Preparing the progress dialog is what starts the lookup. Streams with a new uri go
            // to StreamInfoTask2, repeated stream uris show empty stream info at once, and other
            // items go to getTrackInfo.
            if (trackInfoItem != null) {
                final AudioItem audioItem = trackInfoItem;
                if (audioItem.mediaType.isStream()) {
                    if (hasNewHtml(audioItem.uri)) {
                        trackInfoItem = audioItem;
                        final StreamInfoTask2.ResultListener callback = new Shoutcastradio_1615203574_ca9b102087_StreamInfoResultListener(this, audioItem);
                        StreamInfoTask2 streamTask = new StreamInfoTask2(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                    } else {
                        final StreamInfo streamInfo = StreamInfo.empty();
                        showTrackInfo(audioItem, streamInfo);
                    }
                } else {
                    trackInfoItem = audioItem;
                    getTrackInfo(audioItem);
                }
            } else {
                // With no pending item there is nothing to look up, so the failure runnable is
                // posted instead.
                if (handler != null) {
                    handler.post(new Shoutcastradio_1615203574_ca9b102087_UnableToGetTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * True from showTrackInfo until the info dialog is dismissed; it is saved so a rotation can
     * show the dialog again.
     */
    boolean showingTrackInfo;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded when the activity comes back: an EXPANDED status
        // expands again, and a SAVED status loads with a one-day maximum age.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203574_ca9b102087_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The podcast player type is read again on each start, so a changed preference takes
        // effect the next time the screen is shown.
        podcastPlaybackMode = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first is still waiting for
        // onServiceConnected; onStop clears it after unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache binding is made on each start and released in onStop while cacheBound is true.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // The service, ringtone and playlist receivers are registered with the local broadcast
        // manager, so only broadcasts sent inside this app reach them.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls when the service binding is already set, before any broadcast
        // arrives.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Shoutcastradio_1615203574_ca9b102087_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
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
        // The cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The playlist is registered with the manager before startService, so the service finds it
     * when it handles the SAVE action.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203574_ca9b102087_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203574_ca9b102087_playlist.json");
        Shoutcastradio_1615203574_ca9b102087_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Below API 23 (M) there is no separate permission to change system settings, so the answer is
     * true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Stores the request first so the permission callbacks can finish it. Without storage
     * permission it either shows a rationale before asking, or asks at once, and then returns; the
     * grant arrives in onRequestPermissionsResult under the same code. With permission, codes 1, 2
     * and 3 map to ringtone, notification and alarm.
     */
    private void requestRingtoneSet(final int requestCode, final int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203574_ca9b102087.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return;
            }
        }
        switch (requestCode) {
            case 1:
                setAsRingtone(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(ringtoneType, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Opens the system screen where the user can allow this package to change system settings;
     * onActivityResult picks up the return under request code 50.
     */
    private void requestWriteSettings(final int requestCode, final int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        final Uri uri = Uri.parse("package:com.mivorio.dev315366.app303886");
                        intent.setData(uri);
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                // The result code of the settings screen is not used; the permission is checked
                // again instead, and the stored request resumes only when both pending values are
                // set.
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                        requestRingtoneSet(pendingRequestCode, pendingRingtoneType);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRingtoneType = -1;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1 to 3 come from requestRingtoneSet. An empty grant array, as on a cancelled request,
     * does nothing, and the pending values are cleared for every request code, including those
     * passed on to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * With no telephony service the device counts as a phone; only PHONE_TYPE_NONE reports no
     * phone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position set in onCreateContextMenu; an id of -1 is passed
        // straight to the base class.
        int index = item.getItemId();
        if (index != -1) {
            Intent intent;
            switch (item.getGroupId()) {
                // The ringtone, notification and alarm groups act only when their menu flag is on.
                // If settings cannot be written, the write-settings prompt comes first and its
                // result resumes the request.
                case 1:
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            requestRingtoneSet(1, index);
                        } else {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestRingtoneSet(2, index);
                        } else {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestRingtoneSet(3, index);
                        } else {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Only the item is stored here; showing the progress dialog runs
                            // onPrepareDialog, which starts the lookup.
                            trackInfoItem = audioItem;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem playlistItem = this.playlist.getItem(index);
                        if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.mediaType.isStream()) {
                            // Without a bound cache service the download is requested through an
                            // intent to that service, with autoplay off.
                            if (audioCacheService == null) {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadIfMissing(playlistItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    if (this.playlist != null && audioCacheService != null) {
                        AudioItem playlistItem = this.playlist.getItem(index);
                        if (playlistItem != null) audioCacheService.cancelDownload(playlistItem.uri);
                    }
                    break;
                case 11:
                    // Download the track and start playing it once it is cached
                    if (this.playlist != null) {
                        AudioItem playlistItem = this.playlist.getItem(index);
                        if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.mediaType.isStream()) {
                            // A fresh request code keeps this PendingIntent distinct from earlier
                            // ones, since same-code intents that compare equal would be treated as
                            // one.
                            final int cacheCallbackCode = RequestCodes.next();
                            final Playlist currentlyPlayingTracks = this.playlist;
                            final String title = playlistItem.title;
                            final PendingIntent callback = getAutoPlayCallbackIntent(cacheCallbackCode, currentlyPlayingTracks, index, title);
                            if (callback != null) {
                                if (audioCacheService == null) {
                                    intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", callback);
                                    startService(intent);
                                } else {
                                    audioCacheService.download(playlistItem.uri, false, true, callback);
                                }
                                radioEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem playlistItem = this.playlist.getItem(index);
                        if (playlistItem != null) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteDownload(playlistItem.uri);
                            }
                        }
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        String text = "";
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, StationNames.getStationName(this, themeId));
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
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    break;
                case 18:
                    if (this.playlist != null) {
                        boolean playedNext = false;
                        if (audioService != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean isPlayingThis = this.playlist.isSameAs(servicePlaylist);
                            // When the chosen track is the one playing in this list, playback
                            // stops before its downloaded size is reset to 0. Either way the rows
                            // are redrawn only after a reset.
                            if (isPlayingThis && this.playlist.isCurrentIndex(index)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stop();
                                if (audioCacheService != null)
                                    audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
                                playedNext = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
                                playedNext = true;
                            }
                            if (playedNext) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    this.playTrack(index);
                    radioEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only on the track currently playing in this list; other
                // positions are ignored but still count as handled.
                case 16:
                    if (this.audioService != null) {
                        Playlist servicePlaylist = this.audioService.getPlaylist();
                        boolean isPlayingThis = this.playlist != null && this.playlist.isSameAs(servicePlaylist);
                        if (isPlayingThis && this.playlist.isCurrentIndex(index)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isPlayingThis = this.playlist != null && this.playlist.isSameAs(servicePlaylist);
                        if (isPlayingThis && this.playlist.isCurrentIndex(index)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the PLAY intent the cache service fires once a download ends. It carries the index,
     * player type, playlist id, the manager's action prefix and the title. It also carries a
     * PendingIntent that starts the manager's load of the saved playlist file. The two
     * PendingIntents use separate request codes, so neither replaces the other.
     */
    private PendingIntent getAutoPlayCallbackIntent(final int callbackCode, final Playlist playlist, final int index, String title) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
        if (playlist != null) intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.playlistId);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203574_ca9b102087_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
        final Intent loadPlaylistIntent = Shoutcastradio_1615203574_ca9b102087_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203574_ca9b102087_playlist.json");
        final PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);
        return PendingIntent.getService(this, callbackCode, intent, 0);
    }

    private void playTrack(final int index) {
        // The index is set before the adapter lookup. An index with no item, or no bound service,
        // means nothing is sent to the service.
        if (playlist != null) playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the title view makes updatePlaybackUi read the new track's text from the
            // service.
            trackTitleView = null;
            // When not bound yet, the play intent is also used to bind, and the UI catches up in
            // onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Moves the service onto a newly loaded playlist without losing its place. If the service
     * holds another instance of the same list, the current track is carried over, and a different
     * list makes the method return unchanged. Example: the service is at index 3, but its item
     * sits at index 5 in the new list, so indexOf finds 5.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.ensureInitialized();
                if (!serviceList.isSameInstance(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) return;
                    int index = serviceList.getCurrentIndex();
                    // The service list's own index is trusted only when it points at the item
                    // actually playing; otherwise the item is searched in the new list, first by
                    // item and then by uri.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                //Pick up the current playback state
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * True from the bind call until onStop unbinds.
     */
    private boolean bindRequested;
    /**
     * Starts as STREAM and is replaced in onStart from the stored podcast preferences.
     */
    private PodcastPlaybackMode podcastPlaybackMode = PodcastPlaybackMode.STREAM;

    private void updatePlayControls(final boolean isPlaying) {
        // The pause button replaces play only while playing this list, and the stop button is left
        // as it is. Example: the service playing another list gives isPlaying true but showPause
        // false.
        final boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getPrefs().getString(PLAY_MODE_PREF_KEY, null);
        // The stored text is a name written by setShuffleMode, so valueOf turns it back into the
        // same constant.
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) mode = playlist.shuffleMode;
            else if (audioService != null) mode = audioService.getShuffleMode();
            else mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Whether the service is on this list is decided before the playlist is replaced, and
            // a service with no playlist counts as on it. Repeat is always reset to OFF while
            // shuffle follows getPlaylistMode.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlayingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist loadedPlaylist = Shoutcastradio_1615203574_ca9b102087_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The loaded list is saved again right after it is shown, through the same
                    // manager service.
                    savePlaylist();
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        final boolean playingThisPlaylist = isPlayingThisPlaylist();
                        if (playingThisPlaylist) {
                            final AudioService.PlaybackState playbackState = audioService.getState();
                            if (playbackState == AudioService.PlaybackState.Paused) {
                                if (blinker != null) blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that cannot be loaded is rebuilt from the resource arrays through the
                // expand request.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a load, but with no save, since expandPlaylist already asked the
                // manager to save; the spinner is hidden whether or not a playlist came back.
                boolean isPlayingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist loadedPlaylist = Shoutcastradio_1615203574_ca9b102087_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshSpinner();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                // Only ERROR_EXPANDING needs a reaction here, hiding the spinner that
                // expandPlaylist showed.
                PlaylistStatus status = statusName != null ? PlaylistStatus.valueOf(statusName) : null;
                if (status != null) {
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every broadcast is ignored unless the service is on this playlist, so another list's
            // playback does not change this screen.
            if (!isPlayingThisPlaylist()) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Stopped resets the seek bar and time, stops the blink with the text left
                    // visible, and clears the title unless it already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayControls(false);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");
                        break;
                    // Preparing shows the new title and the pause button at once, before any audio
                    // plays.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayControls(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Paused:
                        updatePlayControls(false);
                        if (blinker != null) blinker.start();
                        break;
                    // Playing goes through updatePlaybackUi, which also restarts the one-second
                    // progress updates.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayControls(true);
                        if (blinker != null && currentTimeView != null) {
                            blinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change so each row's play state matches
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0, which formats as the start time.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty text is replaced by no_track. While stopped, the title is blanked
                // unless it already shows no_track, matching the Stopped handling above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // Errors replace the track title; a broadcast without a message leaves the title
                // as it was.
                if (errorMessage != null) setTrackTitle(errorMessage);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
