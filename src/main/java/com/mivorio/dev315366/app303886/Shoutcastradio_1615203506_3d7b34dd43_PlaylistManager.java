/*
 * Runs playlist work on an IntentService worker thread: loading a playlist from a named file under
 * an age limit, expanding the currently loaded playlist with tracks taken from string-array
 * resources, and saving it back to a file. Each step records its progress as a PlaylistStatus,
 * both in a volatile field and through setStatus in private shared preferences, so the static
 * isLoading, isSaving and isExpanding checks can read it without a service instance. Results go
 * out as local broadcasts. The last loaded or expanded playlist is kept in a static field that
 * other code reads through getLoadedPlaylist. A cancel intent is intercepted in onStartCommand on
 * the calling thread and flags the running loader and builder, so the worker can stop and report a
 * cancelled status.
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

public class Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager extends IntentService {
    /**
     * Returned by both getPrefix and actionPrefix; the action strings below spell out their full
     * values rather than being built from it.
     */
    private static final java.lang.String PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.";
    /**
     * Name of the private preferences file, which here holds only the persisted status under
     * KEY_STATUS.
     */
    private static final java.lang.String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager";

    /**
     * Same string as ACTION_LOAD_PLAYLIST_FILE_NAME and ACTION_SAVE_PLAYLIST_FILE_NAME, so the
     * filename extra on saved and error broadcasts uses the same key a caller sends it with.
     */
    private static final java.lang.String KEY_STATUS_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final java.lang.String KEY_STATUS_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final java.lang.String KEY_STATUS = "STATUS";

    /**
     * Shared across instances and threads: replaced by a successful load or expansion, and read as
     * the source for expand and save. It outlives this service, which IntentService stops once its
     * queue drains.
     */
    private static Playlist loadedPlaylist;

    public static final java.lang.String ACTION_LOAD_PLAYLIST = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.LOAD";
    /**
     * Also read by the expand action to name the file to save to, because
     * ACTION_SAVE_PLAYLIST_FILE_NAME has the same value.
     */
    public static final java.lang.String ACTION_LOAD_PLAYLIST_FILE_NAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final java.lang.String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.EXPAND";
    public static final java.lang.String ACTION_EXPAND_PLAYLIST_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final java.lang.String ACTION_EXPAND_PLAYLIST_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final java.lang.String ACTION_EXPAND_PLAYLIST_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final java.lang.String ACTION_EXPAND_PLAYLIST_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final java.lang.String ACTION_LOAD_PLAYLIST_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final java.lang.String ACTION_SAVE_PLAYLIST = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.SAVE";
    public static final java.lang.String ACTION_SAVE_PLAYLIST_FILE_NAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final java.lang.String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.action.CANCEL";
    public static final java.lang.String ACTION_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; used only when a load intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    public static final java.lang.String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final java.lang.String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final java.lang.String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final java.lang.String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final java.lang.String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203506_3d7b34dd43.PlaylistManager.broadcast.ERROR";
    private static final java.lang.String BROADCAST_ERROR_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    /**
     * Set in onCreate; every result goes through it, so results reach only receivers registered in
     * this process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker. broadcastError copies this value's name into each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Only ever set to true, so once a cancel arrives it stays set for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Holds the current loader and builder so a cancel on the main thread can reach the objects
     * the worker is using; savePlaylist also stores its writer here.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;

    /**
     * Builds an explicit load intent. Its max age of 0 makes loadPlaylist skip the age test, so
     * the file is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null,
                context, Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager.class);
        intent.putExtra(ACTION_LOAD_PLAYLIST_FILE_NAME, filename);
        intent.putExtra(ACTION_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than the instance field, so callers can query it whether
     * or not a service instance exists; with no stored value it reports UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving because an expand request may end by writing the
     * playlist to a file.
     */
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static public String getPrefix() {
        return PREFIX;
    }

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager() {
        super("Shoutcastradio_1615203506_3d7b34dd43_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing (status SAVING) is not marked cancelled, whereas a running
        // builder is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        if (builder != null) {
            if (builder.isPending() || builder.isRunning()) {
                builder.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a load, expand and save
     * queued together run in that sequence against the same static loadedPlaylist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent != null) {
            final java.lang.String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // Each branch below sets its final status before broadcasting, because
                // broadcastError and the not-loaded broadcast copy the current status into the
                // intent.
                setStatus(PlaylistStatus.LOADING);
                java.lang.String filename = intent.getStringExtra(ACTION_LOAD_PLAYLIST_FILE_NAME);
                // A missing extra gives the one-day default; createLoadIntent always sends 0,
                // which means no limit.
                long maxAgeMillis = intent.getLongExtra(ACTION_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null) {
                    if (!"".equals(filename)) {
                        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                        // Cancellation is checked after loading, both through the flag set in
                        // onStartCommand and through the loader and builder states, since a cancel
                        // can arrive while the file is being opened or read.
                        if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        } else {
                            // A null result without cancellation leaves the status that
                            // loadPlaylist set, for example NOT_FOUND or STALE, and that status
                            // travels with this broadcast.
                            if (playlist == null) {
                                Intent broadCastIntent = new Intent();
                                broadCastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadCastIntent.putExtra(BROADCAST_ERROR_STATUS, status.name());
                                broadCastIntent.putExtra(ACTION_LOAD_PLAYLIST_FILE_NAME, filename);
                                broadcastManager.sendBroadcast(broadCastIntent);
                            } else {
                                if (playlist != null) {
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Stored before broadcasting so receivers that call
                                    // getLoadedPlaylist see the new playlist; the status stays
                                    // FRESH as loadPlaylist set it.
                                    loadedPlaylist = playlist;
                                    broadcastIntent.putExtra(ACTION_LOAD_PLAYLIST_FILE_NAME, filename);
                                    broadcastIntent.putExtra(KEY_STATUS_PLAYLIST_ID, playlist.id);
                                    broadcastManager.sendBroadcast(broadcastIntent);
                                }
                            }
                        }
                    } else {
                        // An empty name is rejected without touching any file.
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever playlist the last load or expansion left. With none,
                // the request fails at once with ERROR_EXPANDING and a broadcast that has no
                // playlist id.
                final Playlist origPlaylist = loadedPlaylist;
                Resources res = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;
                if (origPlaylist != null) {
                    // Each array id defaults to 0 when its extra is absent; the four arrays are
                    // handed together to addTracks.
                    filesResId = intent.getIntExtra(ACTION_EXPAND_PLAYLIST_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(ACTION_EXPAND_PLAYLIST_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(ACTION_EXPAND_PLAYLIST_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(ACTION_EXPAND_PLAYLIST_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(ACTION_SAVE_PLAYLIST_FILE_NAME);
                    // Only a name that is not exactly empty lets the save flag through. A null
                    // name still passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(ACTION_LOAD_PLAYLIST_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist playlist = null;
                    // Checked before any resources are read, so a cancel already received skips
                    // the build entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                        return;
                    } else {
                        if (origPlaylist != null) {
                            res = getResources();
                            if (res != null) {
                                builder = new Playlist.PlaylistBuilder(origPlaylist.id,
                                        origPlaylist.name);
                                if (builder != null) {
                                    java.lang.String[] files =
                                            res.getStringArray(filesResId);
                                    java.lang.String[] titles =
                                            res.getStringArray(titlesResId);
                                    java.lang.String[] descriptions =
                                            res.getStringArray(descriptionsResId);
                                    java.lang.String[] trackTypes =
                                            res.getStringArray(trackTypesResId);
                                    builder.description = origPlaylist.description;
                                    builder.artwork = origPlaylist.artwork;
                                    builder.author = origPlaylist.author;
                                    builder.copyright = origPlaylist.copyright;
                                    playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // builder.cancel from onStartCommand or onDestroy can land during build, so
                    // cancellation is checked again before the result is used.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told about the original playlist before
                            // loadedPlaylist is replaced with the expanded one.
                            AudioService.onPlaylistExpanded(origPlaylist);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra(KEY_STATUS_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // Saving happens after the expanded broadcast, so the status moves on
                            // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, origPlaylist.id);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves the static loadedPlaylist; if nothing has been loaded, savePlaylist
                // reports ERROR_SAVING along with the filename.
                setStatus(PlaylistStatus.SAVING);
                java.lang.String filename = intent.getStringExtra(ACTION_SAVE_PLAYLIST_FILE_NAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which is why a cancel can take effect
     * while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            java.lang.String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag and both worker objects are all marked, so the cancel is visible
                // whichever step the worker is in.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf ends the service, leading to onDestroy. The intent is still passed on
                // to IntentService below, where onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * May return null before any successful load or after setLoadedPlaylist(null).
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Opens the file to read its timestamp, then reads the body only if the stored copy is young
     * enough. Otherwise it returns null and leaves a status saying why.
     */
    private Playlist loadPlaylist(java.lang.String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so the time spent opening does not count toward the age.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillis = now - loader.timestamp;
                    // Example: with the default limit of 86,400,000 ms, a file stamped 3,600,000
                    // ms ago is read as FRESH, while one stamped 90,000,000 ms ago is STALE. A
                    // timestamp in the future gives a negative age and is STALE unless the limit
                    // is 0 or less.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        loadedPlaylist = loader.read(this);
                        // AudioService is notified only after the read has returned.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Writes through a PlaylistLoader that wraps the playlist. A null playlist, a null or empty
     * filename, or a failed write each end in ERROR_SAVING and an error broadcast carrying the
     * filename.
     */
    private void savePlaylist(Playlist playlist, java.lang.String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field, replacing any loader left over from a load.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returns so that the error path below runs only when the write did not complete.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The saved broadcast carries the filename but no status extra.
     */
    private void broadcastSaved(java.lang.String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(KEY_STATUS_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Either argument may be null, in which case it is left out of the intent; the status extra is
     * always present.
     */
    private void broadcastError(java.lang.String filename,
                                java.lang.String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(BROADCAST_ERROR_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(KEY_STATUS_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(KEY_STATUS_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(java.lang.String tag, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(tag, status.name());
                // commit writes synchronously, so the stored status is persisted before the
                // broadcast that follows each setStatus call.
                editor.commit();
            }
        }
    }

    /**
     * Updates both the field used in broadcasts and the stored copy read by getStatus, keeping the
     * two in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * Returns the same value as getPrefix.
     */
    public static String actionPrefix() {
        return PREFIX;
    }
}
