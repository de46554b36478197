/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every state change goes through setStatus into a
 * volatile field and into the "STATUS" key of private preferences, so other components can read it
 * through the static getStatus helpers. A loaded or expanded playlist becomes the static
 * currentPlaylist, which later expand and save requests use as their source. A cancel is handled
 * in onStartCommand on the main thread, which flags the active loader or builder, and
 * onHandleIntent checks those flags once the work returns.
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

/**
 * An {@link IntentService} subclass for handling asynchronous playlist management
 * requests in a service on a separate handler thread.
 */
public class Shoutcastradio_1615202388_2132602457_PlaylistManager extends IntentService {

    /**
     * These are the base for the ACTION_, BROADCAST_ and PREFS names; the EXTRA_ keys are literal
     * strings, so changing PKG_NAME does not change them.
     */
    private static final String PKG_NAME =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457";
    private static final String PKG_PREFIX = PKG_NAME + '.';

    /**
     * Returns PKG_PREFIX plus "PlaylistManager.", which is the common start of every ACTION_ and
     * BROADCAST_ name.
     */
    public static String getPackagePrefix() { return PKG_PREFIX + "PlaylistManager."; }

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread; playlistLoader holds the reader during a
     * load and the writer during a save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    public static final String BROADCAST_PLAYLIST_LOADED =
            PKG_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            PKG_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            PKG_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PKG_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            PKG_PREFIX + "PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

    private static final String ACTION_LOAD_PLAYLIST =
            PKG_PREFIX + "PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST =
            PKG_PREFIX + "PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST =
            PKG_PREFIX + "PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            PKG_PREFIX + "PlaylistManager.action.CANCEL";

    /**
     * Set by a cancel request on the main thread and read by onHandleIntent on the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * Passes a max age of 0, which turns off the staleness check in loadPlaylist so a saved copy
     * of any age is read; without this extra, onHandleIntent would use one day.
     */
    static Intent prepareLoadPlaylistIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
                Shoutcastradio_1615202388_2132602457_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Shoutcastradio_1615202388_2132602457_PlaylistManager() {
        super("Shoutcastradio_1615202388_2132602457_PlaylistManager");
    }

    private static final String PREFS = PKG_PREFIX + "PlaylistManager";

    /**
     * These checks read the persisted status rather than the field, so any component with a
     * ContextWrapper can ask; before any status is written they see UNKNOWN and return false.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit writes synchronously, so the stored status is in place before the worker thread sends
     * the broadcast that reports it.
     */
    private void putStatusPref(String key, PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Last status set by this instance; broadcasts take EXTRA_STATUS from it, and onDestroy checks
     * it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single request and is shared with getCurrentPlaylist callers;
     * broadcasts for a loaded or expanded playlist replace it, and expand and save requests read
     * it.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Every status change in this class passes through here, which keeps the field and the
     * preference equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatusPref("STATUS", newStatus);
    }

    /**
     * Returns UNKNOWN when nothing is stored; the stored text comes from name() in putStatusPref,
     * so valueOf turns it back into the same constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = ctx.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save is not cancelled here, since playlistLoader then holds the writer from savePlaylist;
     * an active reader is only marked CANCELLED, and an active builder is cancelled.
     */
    @Override
    public void onDestroy() {
        // stop unfinished loader and builder work when the service goes away
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            // Set first, so getStatus callers see the request as started even if the filename
            // check then fails.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            // A null or empty filename ends the request with ERROR_LOADING and an error broadcast.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist loaded = loadPlaylist(filename, maxAge);
            // Cancellation is checked only after the load returns, and it can come from the flag,
            // from the loader being marked CANCELLED, or from a builder cancelled during an
            // earlier expand; it outranks a result, so a playlist read just before the cancel is
            // dropped.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                    playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null result is broadcast as not loaded, with EXTRA_STATUS holding STALE, NOT_FOUND
            // or ERROR_LOADING as set by loadPlaylist.
            if (loaded != null) {
                broadcastPlaylistLoaded(filename, loaded);
            } else {
                broadcastPlaylistNotLoaded(filename);
            }
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on currentPlaylist, so a playlist must have been loaded, expanded or
            // set beforehand; otherwise ERROR_EXPANDING is broadcast with no filename and no id.
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlist.id;
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: filename "list" with the extra set to true saves after expanding, while ""
            // never does; a null filename passes this test and is then turned down by savePlaylist
            // with ERROR_SAVING.
            final boolean saveResult = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist loaded = null;
            if (cancelled) {
                // cancelled before expansion started
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                loaded = playlist != null ? loadPlaylist(playlist, filesResId, titlesResId,
                        descsResId, typesResId) : null;
            }
            // A cancelled builder outranks a built result. On success EXPANDED is set before the
            // broadcast, and an optional save then moves the status to SAVING and then to SAVED or
            // ERROR_SAVING.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (loaded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                broadcastPlaylistExpanded(loaded);
                if (saveResult) {
                    savePlaylist(loaded, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            // If currentPlaylist is null, savePlaylist records ERROR_SAVING and broadcasts an
            // error.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // no-op, handled by onStartCommand below.
        }
    }

    // overriding so we can update state instance variables before entering
    // onHandleIntent.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
        // works through queued intents one at a time, so a cancel reaches the work in progress
        // instead of waiting behind it; stopSelf then asks the service to stop, which leads to
        // onDestroy.
        if (intent != null &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers set the status first; filename and
     * playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent response = new Intent();
        response.setAction(BROADCAST_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(Shoutcastradio_1615202388_2132602457_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            response.putExtra(Shoutcastradio_1615202388_2132602457_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            response.putExtra(Shoutcastradio_1615202388_2132602457_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(response);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_SAVED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(response);
    }

    /**
     * currentPlaylist is replaced before sendBroadcast, so a receiver can fetch the playlist
     * through getCurrentPlaylist; the intent itself carries only the filename and the id.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist loaded) {
        if (loaded == null) {
            // defensive, should not get called.
            return;
        }
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_LOADED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = loaded;
        response.putExtra(EXTRA_FILENAME, filename);
        response.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
        broadcastManager.sendBroadcast(response);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_STATUS, status.name());
        response.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(response);
    }

    private void broadcastPlaylistExpanded(Playlist exp) {
        if (exp == null) {
            // defensive, should not get called.
            return;
        }
        Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_EXPANDED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = exp;
        response.putExtra(EXTRA_PLAYLIST_ID, exp.id);
        broadcastManager.sendBroadcast(response);
    }

    /**
     * Returns the playlist read from filename, or null after recording STALE, NOT_FOUND or
     * ERROR_LOADING, or when the loader is already cancelled by the time open returns.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                final long now = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                // before building the result ensure the loader wasn't cancelled
                // while reading, and that age requirements are met (if requested)
                if (playlistLoader.isCancelled() || playlistLoader.isCancelled()) {
                    // onHandleIntent reports the cancellation
                    return null;
                }
                // Example: maxAge 86400000 and a timestamp 172800000 ms before now give an age of
                // 172800000, which is above maxAge, so the status becomes STALE and null is
                // returned. A negative age, from a timestamp after now, also counts as expired,
                // and a maxAge of 0 or less skips the check.
                final long age = (now - playlistLoader.timestamp);
                boolean expired = (age < 0) || age > maxAge;
                if (maxAge > 0 && expired) {
                    // saved copy is too old
                    setStatus(PlaylistStatus.STALE);
                } else {
                    final Playlist loaded = playlistLoader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(loaded);
                    return loaded;
                }
            } catch (FileNotFoundException fne) {
                // This clause has to come before the IOException one because FileNotFoundException
                // is its subclass, so a missing file records NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Builds an expanded copy of src with the same id, name and playback flags and with tracks
     * from four string-array resources, or returns null for a null src or null resources. The
     * builder is kept in playlistBuilder so that onStartCommand and onDestroy can cancel it.
     */
    private Playlist loadPlaylist(Playlist src, int filesResId, int titlesResId,
                                  int descriptionsResId, int typesResId) {
        Playlist loaded;
        Resources res = getResources();
        // cancellation processed by caller.
        if (src == null || res == null) {
            return null;
        }
        playlistBuilder = new Playlist.PlaylistBuilder(src.id, src.name);
        if (playlistBuilder == null) {
            return null;
        }
        // getStringArray throws if a resource is not found
        String[] files = res.getStringArray(filesResId);
        String[] titles = res.getStringArray(titlesResId);
        String[] descriptions = res.getStringArray(descriptionsResId);
        String[] types = res.getStringArray(typesResId);
        playlistBuilder.shuffle = src.shuffle;
        playlistBuilder.autoAdvance = src.autoAdvance;
        playlistBuilder.repeat =src.repeat;
        playlistBuilder.autoStart = src.autoStart;
        loaded = (playlistBuilder.addTracks(files, titles, descriptions, types)).build();
        return loaded;
    }

    /**
     * Writes playlist to filename through a new PlaylistLoader, ending in SAVED with a saved
     * broadcast or in ERROR_SAVING with an error broadcast; a null playlist or a null or empty
     * filename fails before any write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Because playlistLoader is replaced, a cancel during the write marks this writer
        // CANCELLED, while onDestroy leaves it alone in the SAVING state.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
}
