/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * through local broadcasts. onHandleIntent picks the load, expand or save path by the intent's
 * action. Each path records its progress with setStatus, which keeps a volatile field and also
 * persists the value to private SharedPreferences so other components can query it through the
 * static helpers. The playlist last loaded or expanded sits in a static field shared across the
 * process, and expand and save read from it. Cancel requests arrive in onStartCommand on the main
 * thread, which flags the in-flight loader or builder while the worker checks those flags between
 * steps.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615201672_feeb72b25d_PlaylistManager extends IntentService
{
    /**
     * ACTION strings select the branch in onHandleIntent, EXTRA keys name intent extras, and
     * BROADCAST strings are the actions of the local broadcasts sent back. EXTRA_STATUS carries a
     * PlaylistStatus name.
     */
    public static final String
        ACTION_LOAD =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.LOAD",
        ACTION_EXPAND =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.EXPAND",
        ACTION_SAVE =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.SAVE",
        ACTION_CANCEL =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.CANCEL",
        EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
        EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
        EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
        EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID",
        EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS",
        BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_LOADED",
        BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
        BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
        BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_SAVED",
        BROADCAST_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it outlives each service instance and can be reached through getCurrentPlaylist.
     * It is set by the loaded and expanded broadcasts and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The loader now opening, reading or writing. The main thread may mark it cancelled through
     * onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistBuilder expander;

    /**
     * Set when ACTION_CANCEL arrives and never cleared within this instance, so every later load
     * or expand in the queue ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1615201672_feeb72b25d_PlaylistManager() {
        super("Shoutcastradio_1615201672_feeb72b25d_PlaylistManager");
    }

    /**
     * A max age of 0 disables the staleness test in loadPlaylist, which runs only when
     * maxAgeMillisecs > 0. An intent without this extra gets the one-day default in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, and records the reason through
     * setStatus. If the loader reports cancelled or failed after open, it returns null and leaves
     * the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;
        Playlist playlist = null;
        try {
            // The time is taken before open, so age is measured from the start of this request.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // Example: with a max age of 86,400,000 and a file stamped 10 hours ago, age is
                // 36,000,000 and the file is read. A negative age, meaning a timestamp in the
                // future, also counts as stale.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService learns of the playlist here, before onHandleIntent checks for
                // cancellation and broadcasts.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components install the playlist that ACTION_EXPAND and ACTION_SAVE will operate
     * on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
        // broadcast, and nothing is written.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the write so onDestroy leaves this loader running and
        // isSavingOrExpanding reports true.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            this.loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and onHandleIntent only runs after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing is left alone so the save completes. A loader that is loading
        // and still running or pending is marked cancelled.
        if (status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds EXTRA_STATUS in broadcasts, and the saved copy serves readStatus in
        // other components.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. saveStatus stores status.name(), which
     * valueOf maps back to the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Like the two helpers below, this reads the persisted status, so callers need only a context
     * and no binding to the service.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread before setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Matches the preferences file name used above, plus a trailing dot.
     */
    public static String getKeyPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before validation so isLoadingOrExpanding reports true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default: 24*60*60*1000 = 86,400,000 ms (one day). This fits in an int and is
                // widened to long.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked only after loadPlaylist returns. Any of the three flags
                // discards the result and reports CANCELLED_LOADING.
                if (cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // The not-loaded broadcast carries the status that loadPlaylist left, such as
                    // STALE or NOT_FOUND, so listeners can tell why.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current playlist, and with none it fails immediately
                // with ERROR_EXPANDING.
                Playlist playlistToWrite = currentPlaylist;
                if (playlistToWrite == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist playlist = null;
                String playlistToWriteId = playlistToWrite.id;
                // Each resource ID defaults to 0 when its extra is absent.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving requires the flag and a non-empty filename. A null filename passes this
                // test, and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToWriteId);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder keeps the current playlist's id and title and copies its
                        // artist, artwork, album and genre. The four resource arrays supply the
                        // tracks.
                        this.expander = new Playlist.PlaylistBuilder(playlistToWrite.id, playlistToWrite.title);
                        if (this.expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            this.expander.artist = playlistToWrite.artist;
                            this.expander.artworkUrl = playlistToWrite.artworkUrl;
                            this.expander.album = playlistToWrite.album;
                            this.expander.genre = playlistToWrite.genre;
                            playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // onStartCommand may have cancelled the builder while it was building, and in that
                // case the result is dropped.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToWriteId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the playlist before expansion, while the broadcast and
                    // currentPlaylist receive the expanded one.
                    AudioService.onPlaylistExpanded(playlistToWrite);
                    broadcastPlaylistExpanded(playlist);
                    if (saveAfterExpanding) {
                        // The save runs after the expanded broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistToWriteId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current at the moment the request is handled, not when it was
                // sent.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling the service through a command intent is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, so a cancel reaches a loader or builder
     * while the worker is still busy. The cancel intent is still passed to super, which queues it,
     * and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Also makes the loaded playlist current, so later expand and save requests use it. The
     * playlist must be non-null because its id is read.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Replaces the current playlist with the expanded one before listeners hear of it.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(broadcastIntent);
    }


    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status is read from the field at send time. Filename and playlist id are added only when
     * non-null, so listeners must check whether they are present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
