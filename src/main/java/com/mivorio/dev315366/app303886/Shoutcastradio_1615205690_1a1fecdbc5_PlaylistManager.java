/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, and keeps the
 * current playlist in a static field that the static accessors also use. Each step sets a status.
 * The status is held in a volatile field and also committed to private SharedPreferences, so the
 * static read methods can check progress from any context. Results go out as local broadcasts:
 * loaded, not loaded, expanded, saved, or an error that carries the status name. Expanding works
 * on whatever playlist an earlier load or setCurrentPlaylist left in currentPlaylist. A cancel
 * intent is handled in onStartCommand on the main thread, where it flags the loader and builder
 * that the worker checks after each step.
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

public class Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.";
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    /**
     * Used only when a load intent carries no max-age extra: 24 h × 60 min × 60 s × 1000 ms =
     * 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE = 86400000;
    /**
     * Static, so it outlives each service instance; a successful load, a successful expand or
     * setCurrentPlaylist replaces it.
     */
    private static Playlist currentPlaylist = null;
    private static final String KEY_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Reassigned by loadPlaylist and savePlaylist, so cancel and destroy reach whichever loader is
     * newest.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;

    public Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager() {
        super("Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager");
    }

    /**
     * Creates Intent to load a Playlist from a file.
     *
     * @param source The file name
     * @return Intent
     */
    static Intent createLoadIntent(Context context, String source) {
        // A max age of 0 turns off the staleness check in loadPlaylist, which applies only when
        // maxAge > 0.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, source);
        loadIntent.putExtra(EXTRA_MAX_AGE, 0L);
        return loadIntent;
    }

    /**
     * Returns null when the data is stale, the file is missing, reading throws, or the loader ends
     * cancelled or failed. In that last case no new status is set, so the status stays LOADING.
     */
    private Playlist loadPlaylist(String source, long maxAge) {
        Playlist playlist = null;
        Playlist.PlaylistLoader playlistLoader = loader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            PlaylistStatus status = null;
            try {
                // The time is taken before open so that age counts from the start of the request.
                // Example: before = 100,000,000, timestamp = 10,000,000 gives age 90,000,000 >
                // 86,400,000, so the result is STALE. A timestamp later than before gives a
                // negative age, which is also STALE.
                long before = System.currentTimeMillis();
                // LOADING
                loader.open(Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.this, source);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    if (maxAge > 0) {
                        long age = before - loader.timestamp;
                        if (age < 0 || age > maxAge) {
                            // DATA TOO OLD
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    status = PlaylistStatus.FRESH;
                    // LOAD DATA
                    playlist = loader.read(Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.this);
                    setStatus(status);
                    // AudioService hears of the playlist here, before the manager's own loaded
                    // broadcast is sent.
                    AudioService.onPlaylistLoaded(playlist);
                    // LOADED
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String source = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
                Playlist playlist;
                // A null or empty file name is rejected before any loader is made, and the error
                // broadcast then has no file name.
                if (source != null && !"".equals(source)) {
                    playlist = loadPlaylist(source, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(source, null);
                    return;
                }
                // Cancellation is checked after loading, so even a playlist that loaded is dropped
                // and never becomes current.
                if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(source, null);
                    return;
                }
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist becomes current before the broadcast, so a receiver calling
                    // getCurrentPlaylist sees it.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, source);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This reads the status field, which holds STALE, NOT_FOUND, ERROR_LOADING, or
                    // LOADING when the loader failed without an exception.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, source);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Takes a snapshot, so a concurrent setCurrentPlaylist does not change which
                // playlist is expanded.
                Playlist parent = currentPlaylist;
                String parentId = null;
                if (parent != null) {
                    parentId = parent.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                boolean saveAfter = false;
                // The four array resource ids must all be supplied by the sender, since each is
                // passed directly to getStringArray.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String saveFileName = "";
                saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expansion needs the flag and a non-empty name. A null name passes
                // this test but is then rejected in savePlaylist with ERROR_SAVING.
                saveAfter = !"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A failed expansion falls through to the error checks below
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, parent.id);
                    return;
                } else if (parent != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder starts from the parent's id and title, and the next lines
                        // copy the parent's folder and its title, description and type sources.
                        builder = new Playlist.PlaylistBuilder(parent.id, parent.title);
                        if (builder != null) {
                            String[] sources = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] types = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistBuilder playlistBuilder = builder;
                            playlistBuilder.folder = parent.folder;
                            playlistBuilder.titleSource = parent.titleSource;
                            playlistBuilder.descriptionSource = parent.descriptionSource;
                            playlistBuilder.typeSource = parent.typeSource;
                            newPlaylist = playlistBuilder.addTracks(sources, titles, descriptions, types).build();
                        }
                    }
                }
                // builder.cancel() from onStartCommand or onDestroy is caught here, after build
                // returns, so the new playlist is thrown away.
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, parentId);
                    return;
                }
                if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is passed the parent playlist, while the broadcast below
                    // carries the new playlist's id.
                    AudioService.onPlaylistExpanded(parent);
                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (saveAfter) {
                        // Runs on the same worker thread after the expanded broadcast, so its
                        // saved or error broadcast comes second.
                        savePlaylist(newPlaylist, saveFileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, parentId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String saveFileName = "";
                // Saves whatever is current when this intent is handled; if nothing is current,
                // savePlaylist reports ERROR_SAVING.
                Playlist saveTarget = currentPlaylist;
                saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(saveTarget, saveFileName);
            }
        }
    }

    /**
     * Checks its inputs, writes through a loader built around the playlist, then reports SAVED or
     * ERROR_SAVING by broadcast.
     */
    private void savePlaylist(Playlist saveTarget, String saveFileName) {
        if (saveTarget == null || saveFileName == null || "".equals(saveFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The writing loader replaces the loader field, so a cancel intent arriving during the
        // write marks it cancelled.
        loader = new Playlist.PlaylistLoader(saveTarget);
        if (loader == null) {
            return;
        }
        try {
            loader.write(Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.this, saveFileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(saveFileName);
        } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFileName, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Mark a still active loader as cancelled, unless it is saving.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isExpanding())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (builder != null) {
            // The builder is cancelled when it is running or already done, which lets the expand
            // branch's isCancelled check discard its result.
            if (builder.isRunning() || builder.isDone())
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent joins the worker queue, so the flags flip
        // at once instead of waiting behind queued work. The cancel intent is still passed to
        // super and later reaches onHandleIntent, where no branch matches it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Never reset, so later loads handled by this instance also end as CANCELLED_LOADING.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field feeds the broadcasts, and the stored copy feeds the static readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    /**
     * Always carries the current status name; the file name and playlist id are added only when
     * they are non-null.
     */
    private void broadcastError(String saveFileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (saveFileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, saveFileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastSaved(String saveFileName) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, saveFileName);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * commit() writes synchronously, so a readStatus call made right after this returns already
     * sees the new value.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key , status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored. Stored values always come from
     * status.name(), so valueOf gets a valid constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(KEY_STATUS)) {
                storedStatus = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return storedStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts expansion as loading too, so a caller sees the manager busy with playlist data in
     * either phase.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Covers saving and expanding but not plain loading.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public static String getBroadcastPrefix() {
        return BROADCAST_PREFIX;
    }

    /**
     * Maps by constant name, so PlaylistManagerStatus needs a constant for every PlaylistStatus
     * name that can be stored.
     */
    static PlaylistManagerStatus getStatus(ContextWrapper context) {
        return PlaylistManagerStatus.valueOf(readStatus(context).name());
    }
}
