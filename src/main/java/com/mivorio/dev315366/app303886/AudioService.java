package com.mivorio.dev315366.app303886;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the items of the current playlist with a MediaPlayer: live streams and remote or local
 * files by URL or path, assets by file descriptor. It is started with the play, pause, stop, skip,
 * previous and rewind actions and bound by the pages, keeps the playlist, the current item, the
 * state and (through the playlist) the shuffle and repeat modes, moves on at the end of a track as
 * the playlist says, shows a notification while a track is loaded, and broadcasts its state to the
 * pages with LocalBroadcastManager. The PlaylistManagers hand it the lists they load.
 */
@SuppressWarnings("deprecation")
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Sent to the pages by name() in EXTRA_STATE, so renaming a constant changes what they
     * receive.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    enum FocusState { HELD, RELEASED }

    static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.audio.action.";
    static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.extra.";
    static final String BROADCAST_PREFIX = "com.mivorio.dev315366.app303886.broadcast.";
    static final String EXTRA_TRACK_INDEX = EXTRA_PREFIX + "TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = EXTRA_PREFIX + "PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = EXTRA_PREFIX + "PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = EXTRA_PREFIX + "STATE";
    static final String EXTRA_SEEK_POSITION = EXTRA_PREFIX + "SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = EXTRA_PREFIX + "NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + "ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = BROADCAST_PREFIX + "STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = BROADCAST_PREFIX + "POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = BROADCAST_PREFIX + "TRACK_CHANGED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /** getSourceType: each track by its own kind (asset, or a URL or path). */
    static final int SOURCE_BY_TRACK = 0;
    /** getSourceType: every track is an asset. */
    static final int SOURCE_ASSET = 1;
    /** getLoopType: at the end of a track the playlist moves on as its repeat and shuffle say. */
    static final int LOOP_PLAYLIST = 0;
    /** getLoopType: a track plays once and stops. */
    static final int LOOP_NONE = 2;

    /**
     * The same id serves startForeground and notify, so an update replaces the one notification.
     */
    private static final int NOTIFICATION_ID = 0x41554449;
    private static final String CHANNEL_ID = "com.mivorio.dev315366.app303886.audio";

    /** The services alive in this process, for the PlaylistManagers' static calls. */
    private static final List<AudioService> RUNNING = new ArrayList<>();

    /** The player type of the pages that last handed over a playlist; sent with every state. */
    public int playerType;
    /** The player type under the name one page writes it. */
    public int playbackMode;

    protected PlaybackState playbackState = PlaybackState.Stopped;
    protected PlayerController command;
    protected FocusManager focusManager;
    protected FocusState focusState = FocusState.RELEASED;

    private Playlist playlist;
    private AudioItem currentItem;
    private int resumePosition;
    private String notificationText = "";
    private LocalBroadcastManager broadcastManager;

    /** A play waits for its playlist (autoPlay) when it names a list the service doesn't hold. */
    private boolean autoPlay;
    private String pendingPlaylistId;
    private int pendingIndex = -1;
    private BroadcastReceiver managerReceiver;

    /**
     * Requests and abandons audio focus for the service; a lost focus pauses it (keeping the
     * focus request when the loss is only for a while) and focus coming back resumes it.
     */
    class FocusManager implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager audioManager;

        FocusManager(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        boolean requestAudioFocus() {
            return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean requestAudioFocus(AudioFocusRequest request) {
            return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        /** Abandons the focus requested for streamType (the platform abandons by listener). */
        boolean abandonAudioFocus(int streamType) {
            return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonAudioFocus(AudioFocusRequest request) {
            return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Only a pause that kept the focus (a passing loss) resumes; a user pause or a
                // full loss released it, leaving FocusState RELEASED.
                if (playbackState == PlaybackState.Paused && focusState == FocusState.HELD) {
                    resume();
                }
            } else {
                // Every loss, ducking included, pauses; only AUDIOFOCUS_LOSS gives the focus up.
                pause(focusChange == AudioManager.AUDIOFOCUS_LOSS);
            }
        }
    }

    public String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    /** Moves to the next track (the pages' next action). */
    public String getSkipAction() {
        return ACTION_PREFIX + "SKIP";
    }

    public String getPreviousAction() {
        return ACTION_PREFIX + "PREVIOUS";
    }

    /** Goes back to the start of the current track. */
    public String getRewindAction() {
        return ACTION_PREFIX + "REWIND";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        focusManager = new FocusManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        RUNNING.add(this);
    }

    @Override
    public void onDestroy() {
        RUNNING.remove(this);
        setAutoPlay(false);
        releaseCommand();
        abandonFocus();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                previous();
            } else if (getRewindAction().equals(action)) {
                rewind();
            }
        }
        // After killing the service the system doesn't recreate it; a page's next start does.
        return START_NOT_STICKY;
    }

    /**
     * Plays the track of the TRACK_INDEX extra (or the playlist's current one): a paused track
     * resumes, a playing one goes on. A PLAYLIST_ID the service doesn't hold makes the play wait
     * for that list: the PLAYLIST_LOAD_INTENT extra is sent to have its PlaylistManager load it
     * (see {@link #onPlaylistLoaded}), and the manager's failure broadcasts, under the
     * PLAYLIST_MANAGER_PREFIX extra, end the wait.
     */
    void play(Intent intent) {
        // An intent without the extra keeps the type of the last one.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A playlistId equal to the held list's id plays straight away.
        if (null != playlistId && (null == playlist || !playlistId.equals(playlist.id))) {
            awaitPlaylist(intent, playlistId, index);
            return;
        }
        if (null == playlist) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        if (index == -1) {
            index = startIndex(playlist);
        }
        // The same track with a live player: paused resumes, playing or preparing is left as it
        // is. A stopped service has no command, so it prepares the track again.
        if (null != command && AudioItem.areSame(currentItem, playlist.getItem(index))) {
            if (playbackState == PlaybackState.Paused) {
                resume();
            }
        } else {
            playTrack(index);
        }
    }

    void playUrl(Intent intent) {
        // With no playlist, playTrack(-1) reports that no track is selected.
        playTrack(null != playlist ? playlist.indexOfUri(intent.getDataString()) : -1);
    }

    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            play(intent);
        }
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    /**
     * Pauses a playing track; releaseFocus gives up the audio focus too (a pause for a passing
     * focus loss keeps it, so the track resumes when focus comes back).
     */
    void pause(boolean releaseFocus) {
        // A preparing track isn't paused.
        if (playbackState == PlaybackState.Playing && null != command) {
            command.pause();
            setPlaybackState(PlaybackState.Paused);
            // false keeps the notification up while the service leaves the foreground; the rebuilt
            // notification is no longer ongoing, so it can be swiped away.
            stopForeground(false);
            setNotificationText(notificationText);
        }
        // Focus is given up even when nothing was playing.
        if (releaseFocus) {
            abandonFocus();
        }
    }

    /** Stops and releases the player; the track stays current and plays again from its start. */
    void stop() {
        // Order: player, focus, then state; currentItem and the playlist's index are kept.
        // stopSelf doesn't end a service that pages are still bound to.
        releaseCommand();
        abandonFocus();
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        onPlaybackStopped();
        stopSelf();
    }

    /** Plays the next track; at the end of the list with repeat off nothing changes. */
    void skip() {
        int index = null != playlist ? playlist.next(Playlist.AdvanceReason.MANUAL) : -1;
        if (index != -1) {
            playTrack(index);
        }
    }

    /** Plays the previous track; at the start of the list with repeat off nothing changes. */
    void previous() {
        int index = null != playlist ? playlist.previous() : -1;
        if (index != -1) {
            playTrack(index);
        }
    }

    /** Goes back to the start of the current track, where the track can seek. */
    void rewind() {
        // A MediaPlayer can't seek while it is still preparing.
        if (null != command && playbackState != PlaybackState.Preparing
                && command.supports(PlayerController.PlayerCapability.SEEK_TO)) {
            command.seekTo(0);
            broadcastPosition(0);
        }
    }

    private void resume() {
        requestFocus();
        // resumePosition is already 0, so onPlaybackStarted carries on where the pause left off.
        setPlaybackState(PlaybackState.Playing);
        onPlaybackStarted();
    }

    /** Makes the track at index current and starts preparing it from its start. */
    private void playTrack(int index) {
        AudioItem item = null != playlist ? playlist.getItem(index) : null;
        if (null == item) {
            broadcastError(getString(R.string.error_no_track_selected));
            return;
        }
        // The old player goes first, so two never play at once.
        releaseCommand();
        // Before onTrackChanged, so its broadcast carries the new index.
        playlist.setCurrentIndex(index);
        currentItem = item;
        requestFocus();
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        // Deprecated call, hence the class's SuppressWarnings.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        command = new PlayerController(player, !item.isStream());
        setPlaybackState(PlaybackState.Preparing);
        onTrackChanged(item.title);
        try {
            // SOURCE_ASSET treats every item as an asset. Folder "music" and uri "a.mp3" open
            // "music/a.mp3"; a null or empty folder opens the uri alone.
            if (getSourceType() == SOURCE_ASSET || item.isAsset()) {
                String folder = playlist.folder;
                AssetFileDescriptor asset = getAssets().openFd(
                        null == folder || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
                // Offset and length pick the asset out of the packed file; the descriptor may be
                // closed once setDataSource returns.
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
                player.prepareAsync();
            } else {
                prepareSource(item.uri, 0);
            }
        } catch (IOException | IllegalArgumentException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Prepares the current track from url, a stream or file URL or a local path, to start at
     * autoResumeAtPosition (ms).
     */
    protected void prepareSource(String url, long autoResumeAtPosition) throws IOException {
        // Applied in onPlaybackStarted once the player is prepared.
        resumePosition = (int) autoResumeAtPosition;
        command.player.setDataSource(url);
        command.player.prepareAsync();
    }

    /** {@link #SOURCE_BY_TRACK} or {@link #SOURCE_ASSET}. */
    int getSourceType() {
        // The default; a subclass in this package can override it.
        return SOURCE_BY_TRACK;
    }

    /** {@link #LOOP_PLAYLIST} or {@link #LOOP_NONE}. */
    int getLoopType() {
        return LOOP_PLAYLIST;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlaybackState(PlaybackState.Playing);
        // The state is already Playing, so this updates the notification before it goes
        // foreground.
        setNotificationText(getNowPlayingText());
        onPlaybackStarted();
    }

    /** Starts the prepared or paused player and puts the notification in the foreground. */
    protected void onPlaybackStarted() {
        if (null != command) {
            if (resumePosition > 0 && command.supports(PlayerController.PlayerCapability.SEEK_TO)) {
                command.seekTo(resumePosition);
            }
            // Clearing it keeps a later resume from jumping back to that position.
            resumePosition = 0;
            command.start();
        }
        // Called on every start and resume, returning to the foreground that a pause left.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (getLoopType() == LOOP_PLAYLIST) {
            onPlaybackCompleted();
        } else {
            stop();
        }
    }

    /** The track has ended: the playlist moves on (repeat and shuffle), or playback stops. */
    protected void onPlaybackCompleted() {
        int index = null != playlist ? playlist.next(Playlist.AdvanceReason.AUTOMATIC) : -1;
        // -1 from next means no track to move to, and playback stops.
        if (index != -1) {
            playTrack(index);
        } else {
            stop();
        }
    }

    /** A track that can't be opened or played stops the player and reports why to the pages. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releaseCommand();
        abandonFocus();
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        AudioItem item = currentItem;
        // Only an asset names its uri; every other item, local files included, gets the stream
        // message.
        broadcastError(null != item && item.isAsset()
                ? getString(R.string.error_unable_to_read_local_asset, item.uri)
                : getString(R.string.error_unable_to_start_stream));
        // true marks the error as handled, so MediaPlayer doesn't call onCompletion afterwards and
        // move to the next track.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBufferStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBufferEnd();
        }
        return false;
    }

    /** The stream stalls: the pages show it loading. */
    protected void onBufferStart() {
        // Broadcast only: playbackState stays Playing, so isPlaying holds during the stall;
        // onBufferEnd sends the real state again.
        broadcastState(PlaybackState.Preparing);
    }

    protected void onBufferEnd() {
        broadcastState(playbackState);
    }

    protected void onPlaybackStopped() {
        broadcastPosition(0);
    }

    /** A new track is loading: the pages learn its index and title. */
    protected void onTrackChanged(String trackName) {
        // Two broadcasts: the index first, then the title.
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.putExtra(EXTRA_TRACK_INDEX, null != playlist ? playlist.getCurrentIndex() : -1);
        broadcastManager.sendBroadcast(intent);
        Intent textIntent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        textIntent.putExtra(EXTRA_NOW_PLAYING_TEXT, trackName);
        broadcastManager.sendBroadcast(textIntent);
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        broadcastState(state);
    }

    private void broadcastState(PlaybackState state) {
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPosition(int position) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(intent);
    }

    private void releaseCommand() {
        if (null != command) {
            command.release();
            command = null;
        }
    }

    /** The notification shows text while a track is loaded. */
    void setNotificationText(String text) {
        notificationText = text;
        // The text is kept even when stopped and shown by the next notification built.
        if (isActive()) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android O; the channel is created once, with low importance so it
        // makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null == manager.getNotificationChannel(CHANNEL_ID)) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setOngoing(playbackState == PlaybackState.Playing)
                .build();
    }

    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    AudioFocusRequest buildFocusRequest() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(getAudioAttributes())
                .setOnAudioFocusChangeListener(focusManager)
                .build();
    }

    void requestFocus() {
        // Requests only while released, so repeated calls ask once. A refused request leaves it
        // RELEASED, and then a focus gain won't resume.
        if (focusState == FocusState.RELEASED && null != focusManager && focusManager.requestAudioFocus()) {
            focusState = FocusState.HELD;
        }
    }

    void abandonFocus() {
        // If abandoning isn't granted the state stays HELD.
        if (focusState != FocusState.RELEASED && null != focusManager
                && focusManager.abandonAudioFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.RELEASED;
        }
    }

    private void awaitPlaylist(Intent intent, String playlistId, int index) {
        // Ends an earlier wait first, so at most one manager receiver is registered.
        setAutoPlay(false);
        autoPlay = true;
        pendingPlaylistId = playlistId;
        pendingIndex = index;
        String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        if (null != managerPrefix) {
            // A prefix "p." listens for "p.broadcast.PLAYLIST_NOT_LOADED" and "p.broadcast.ERROR".
            // Without a prefix, only the list's arrival, another wait, setAutoPlay(false) or
            // onDestroy ends the wait.
            IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(managerPrefix + "broadcast.ERROR");
            // Needed if those broadcasts carry CATEGORY_DEFAULT: every category of an intent must
            // be in the filter for it to match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            managerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent failure) {
                    setAutoPlay(false);
                    broadcastError(getString(R.string.error_no_playlist));
                }
            };
            broadcastManager.registerReceiver(managerReceiver, filter);
        }
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        // With no load intent the wait lasts until some manager loads the list; a cancelled one
        // ends it.
        if (null != loadIntent) {
            try {
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                setAutoPlay(false);
            }
        }
    }

    /** Takes a loaded list that a play waits for and plays the track it asked for. */
    private void takeLoadedPlaylist(Playlist loaded) {
        // A list with another id leaves the wait as it is.
        if (autoPlay && null != loaded && null != loaded.id && loaded.id.equals(pendingPlaylistId)) {
            int index = pendingIndex;
            setAutoPlay(false);
            playlist = loaded;
            playTrack(index != -1 ? index : startIndex(loaded));
        }
    }

    /** The track a play that names none starts: the list's current one, else the next. */
    private static int startIndex(Playlist list) {
        // next may give -1 too; playTrack then reports that no track is selected.
        return list.getCurrentIndex() != -1 ? list.getCurrentIndex() : list.next(Playlist.AdvanceReason.MANUAL);
    }

    /** Lets go of a list that expanding has replaced, unless it is playing. */
    private void dropReplacedPlaylist(Playlist replaced) {
        // Compared by identity; a paused or playing service keeps the list.
        if (null != replaced && playlist == replaced && playbackState == PlaybackState.Stopped) {
            playlist = null;
        }
    }

    /**
     * Called by a PlaylistManager, on its worker thread, with a list it has just loaded: a play
     * waiting for that list (see {@link #play}) starts.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
        // Posted to the main thread, where the service's fields are used; the copy lets RUNNING
        // change during the loop. With no service running the list is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AudioService service : new ArrayList<>(RUNNING)) {
                    service.takeLoadedPlaylist(playlist);
                }
            }
        });
    }

    /**
     * Called by a PlaylistManager, on its worker thread, with the list that expanding has just
     * replaced: a stopped service holding it lets it go, so the next page to bind hands over the
     * new one; a playing one keeps it until a page syncs it.
     */
    public static void onPlaylistExpanded(final Playlist replaced) {
        // The same main-thread hand-off as onPlaylistLoaded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AudioService service : new ArrayList<>(RUNNING)) {
                    service.dropReplacedPlaylist(replaced);
                }
            }
        });
    }

    /** The list the service plays from; the pages hand theirs over before they play. */
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** The item loaded last (playing, paused or stopped), or null. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** Nothing loaded: a page may start its own auto-play. */
    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean isActive() {
        return playbackState != PlaybackState.Stopped;
    }

    /** A loaded track comes over the network (not an asset, not a local file). */
    public boolean isStreaming() {
        // isNetworkUrl takes http and https addresses, so a remote FILE counts as streaming too.
        return isActive() && null != currentItem && !currentItem.isAsset() && URLUtil.isNetworkUrl(currentItem.uri);
    }

    /** The position in the current track in ms, or -1 when none is playing or paused. */
    public int getPosition() {
        return null != command && (isPlaying() || isPaused()) ? command.getPosition() : -1;
    }

    /** The title of the loaded track, or "" when none has been loaded. */
    public String getNowPlayingText() {
        return null != currentItem && null != currentItem.title ? currentItem.title : "";
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // SEQUENTIAL when no list is held; setRepeatMode likewise does nothing without one.
        return null != playlist ? playlist.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (null != playlist) {
            playlist.repeatMode = repeatMode;
        }
    }

    /** False ends a play that waits for its playlist (see {@link #play}). */
    public void setAutoPlay(boolean autoPlay) {
        // true only sets the flag; registering the receiver is awaitPlaylist's work.
        this.autoPlay = autoPlay;
        if (!autoPlay && null != managerReceiver) {
            broadcastManager.unregisterReceiver(managerReceiver);
            managerReceiver = null;
        }
    }
}
