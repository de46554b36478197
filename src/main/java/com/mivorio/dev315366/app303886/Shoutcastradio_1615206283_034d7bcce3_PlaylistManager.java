/*
 * Runs playlist loading, expanding and saving as queued background work in an IntentService, and
 * reports each outcome through local broadcasts. Callers start it with a LOAD, EXPAND, SAVE or
 * CANCEL action. onHandleIntent handles one intent at a time on the worker thread, while
 * onStartCommand catches CANCEL on the main thread so it takes effect before queued work finishes.
 * A loaded or expanded playlist is kept in a static field shared across instances, and EXPAND and
 * SAVE work on whatever that field holds, so a LOAD or setCurrentPlaylist call must come first.
 * Each phase is also written to private SharedPreferences, so static helpers can read the status
 * without a running service.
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

public class Shoutcastradio_1615206283_034d7bcce3_PlaylistManager extends IntentService {
    /**
     * Start-intent actions. onHandleIntent compares them with equals, so an unknown or null action
     * does nothing.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.action.CANCEL";

    /**
     * Assigned in onCreate, so broadcasts can only be sent once the service has been created.
     */
    private LocalBroadcastManager broadcastManager;

    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries a PlaylistStatus name in NOT_LOADED and ERROR broadcasts, so receivers can tell why
     * an operation failed.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.broadcast.ERROR";

    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager";

    /**
     * Key under which setStatus stores the status enum's name as a string, inside the PREFS_NAME
     * file.
     */
    private static final String PREFKEY_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Static, so it outlives each service instance and can be read through getCurrentPlaylist. It
     * is replaced only after a successful load or expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1615206283_034d7bcce3_PlaylistManager() {
        super("Shoutcastradio_1615206283_034d7bcce3_PlaylistManager");
    }

    /**
     * Reads the persisted status rather than the instance field, so it reports the last phase
     * written even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets other code supply the playlist that ACTION_EXPAND and ACTION_SAVE later operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy () {
        // While saving, the loader is writing the file, so it is left alone and the write can
        // finish. Otherwise a running loader is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        // The builder only exists after an EXPAND. Cancelling it stops a build that is still in
        // progress on the worker thread.
        if (builder != null) {
            if (builder.isRunning() || builder.isCancelled()) {
                builder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final Resources resources;
            Playlist playlist, expanded;
            final String filename;
            final Intent broadcastIntent;
            long maxAgeMillis;
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any work, so isLoadingOrExpanding sees it for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default age limit is one day (86400000 ms). A value of zero or less turns
                // off the staleness check in loadPlaylist.
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 86400000);
                // A null or empty name is rejected before any loader is created. The error
                // broadcast then carries ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after loading because CANCEL can arrive through
                // onStartCommand while loadPlaylist blocks. A cancelled load reports an error even
                // if a playlist was read.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist != null) {
                    if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the shared one before the broadcast is sent,
                        // so receivers can fetch it with getCurrentPlaylist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    return;
                }
                // Reached when loadPlaylist returned null without a cancel. The status it left
                // behind, such as STALE, NOT_FOUND or ERROR_LOADING, tells receivers the reason.
                broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = null;
                // Expansion starts from the shared current playlist. Without one, it goes straight
                // to the ERROR_EXPANDING branch at the end.
                expanded = currentPlaylist;
                if (expanded != null) {
                    // The id is captured here so the error broadcasts after the build can still
                    // name the playlist.
                    final String expandedId = expanded.playlistId;
                    final int filesResId;
                    // Each resource id defaults to 0 when its extra is absent.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveAs = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // Only a non-empty name enables saving. A null name still reads the flag, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    if (!("".equals(saveAs))) {
                        saveAfterExpanding =
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // Checks for a CANCEL that arrived before the build started, so no resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expanded.playlistId);
                        return;
                    } else if (expanded != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Rebuild the playlist from the resource arrays.
                            this.builder =
                                    new Playlist.PlaylistBuilder(expanded.playlistId, expanded.playlistName);
                            if (this.builder != null) {
                                // Each array is loaded from the resource id passed in its matching
                                // extra, and all four go to addTracks together.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Options, extras, flags and extraInfo are copied from the current
                                // playlist onto the builder, so the rebuilt playlist keeps them.
                                builder.options = expanded.options;
                                builder.extras = expanded.extras;
                                builder.flags = expanded.flags;
                                builder.extraInfo = expanded.extraInfo;
                                playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The builder is kept in a field so that onStartCommand can cancel it
                    // mid-build. That cancel is detected here, after build returns.
                    if (this.builder != null && this.builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the broadcast goes out and before any
                        // save starts.
                        AudioService.onPlaylistExpanded(expanded);
                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later
                            // ACTION_SAVE writes the expanded version.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs on the same worker thread after the EXPANDED broadcast, so a
                        // SAVED or error broadcast always follows it.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveAs);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared playlist. If it is null, or the filename is missing,
                // savePlaylist switches to ERROR_SAVING and broadcasts an error.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so the flag and the cancel
        // calls reach whatever onHandleIntent is doing right now. The CANCEL intent is still
        // passed to super and queued, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            // Asks the service to stop, which leads to onDestroy cancelling the loader and builder
            // again.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when no status has been stored yet.
        PlaylistStatus inferredStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREFKEY_STATUS)) {
                inferredStatus =
                        PlaylistStatus.valueOf(sp.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return inferredStatus;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Carries only the filename, so receivers learn where the playlist was written.
     */
    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status extra is read from the instance field, so callers must call setStatus before this
     * to report the right reason.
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

    /**
     * Updates the in-memory status used by broadcasts, and the persisted copy used by the static
     * readStatus helpers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFKEY_STATUS, status);
    }

    private void saveStatus(String prefName, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(prefName, status.name());
                // commit writes synchronously, so the stored status is updated before the caller
                // sends its broadcast.
                ed.commit();
            }
        }
    }

    /**
     * Returns the same prefix used by the ACTION_ and BROADCAST_ strings.
     */
    public static String getPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615206283_034d7bcce3.PlaylistManager.";
    }


    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, fails at once without creating a loader.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader is kept in the field while writing. Because the status is SAVING, onDestroy
        // leaves it running.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException ef) {
                ef.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Passes a max age of 0, which turns off the staleness check, so a stored playlist of any age
     * is read.
     */
    static Intent loadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Shoutcastradio_1615206283_034d7bcce3_PlaylistManager.EXTRA_MAX_AGE, 0L);
        return intent;
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // The loader is stored in the field so that a CANCEL arriving during open or read can mark
        // it cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before open, so age is measured from when loading began.
                final long startLoading = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancel during open stops before read, and onHandleIntent then reports
                // CANCELLED_LOADING.
                if (loader.isCancelled() || loader.isCancelled()) {
                    return null;
                }
                // Example: with maxAgeMillis 86400000 and loadedAt 3600000 ms before start, age is
                // 3600000, so the file is read. A loadedAt later than the start gives a negative
                // age, which also counts as STALE.
                long age = startLoading - loader.loadedAt;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException ef) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
}
