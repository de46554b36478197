/*
 * Runs playlist load, expand, save and cancel requests as a background IntentService, one intent
 * at a time, and reports each outcome to in-process listeners through LocalBroadcastManager.
 * Loading opens a file through Playlist.PlaylistLoader, checks the file's age and stores the
 * result in the static lastPlaylist. Expanding rebuilds lastPlaylist with tracks taken from four
 * string-array resources and can then save it. Saving writes lastPlaylist to a file. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so static
 * helpers can read progress from any Context. Cancel intents are handled in onStartCommand, before
 * they reach the worker queue, by flagging the current loader and expander.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Shoutcastradio_1615205964_a7d87f0105_PlaylistManager extends IntentService {
    /**
     * These action names select the branch in onHandleIntent. ACTION_CANCEL is also caught in
     * onStartCommand before it is queued.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.action.CANCEL";

    /**
     * Extra keys are shared by request intents and result broadcasts. The four resource-id extras
     * name the string arrays read during expansion.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Result broadcasts go through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * in this process get them. ERROR carries the current status name, plus the filename or
     * playlist id when either is known.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.broadcast.ERROR";

    /**
     * This preference file holds the latest status under STATUS_KEY, where readStatus can find it
     * from outside the service.
     */
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager";
    private LocalBroadcastManager broadcastManager;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent uses them on the worker thread. loader and expander hold whatever object the
     * current request created, so a cancel can reach it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String STATUS_KEY = "STATUS";
    /**
     * Every request shares this playlist. A successful load or expansion sets it, as does
     * setLastPlaylist, and expand and save requests read it as their source. Being static, it
     * outlives the service instance.
     */
    private static Playlist lastPlaylist = null;

    // Prefix shared by this service's action and broadcast names.
    public static String getPrefsName() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205964_a7d87f0105.PlaylistManager.";
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1615205964_a7d87f0105_PlaylistManager() {
        super("Shoutcastradio_1615205964_a7d87f0105_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * regardless of its age.
     *
     * @see IntentService
     */
    static Intent makeLoadingIntent(Context context, String filename) {
        Intent intent = new Intent(context, Shoutcastradio_1615205964_a7d87f0105_PlaylistManager.class);
        intent.setAction(ACTION_LOAD);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of zero or less skips the age test in loadPlaylist, so any existing file is
        // read. Without this extra, the one-day default would apply.
        intent.putExtra(EXTRA_MAX_AGE_MS, (long) 0);
        return intent;
    }

    /**
     * Keeps the in-memory status and the persisted one in step. Every status change in this class
     * goes through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        Shoutcastradio_1615205964_a7d87f0105_PlaylistManager.this.saveStatusPref(STATUS_KEY, status);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored string that names no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Checks the persisted status, not a live field, so the answer reflects the last status
     * written, even by a service instance that has since stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onHandleIntent and every broadcast helper send through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, the loader is left alone so the file write can finish.
        // Otherwise an active load or save is flagged as cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // An expansion is cancelled whether it is running or only pending.
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, so a cancel takes effect while the
        // worker thread is still busy with an earlier request. The cancel intent is still passed
        // to super, queued, and ignored once onHandleIntent reaches it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class clears this flag, so later load or expand requests handled
                // by the same service instance also report cancellation.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called to handle the intents. Decides what to do, according to the
     * intents action.
     * <p/>
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else. When all
     * requests have been handled, the IntentService stops itself, so you
     * should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link android.app.Service#onStartCommand}
     *               for details.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status becomes LOADING before the filename is checked, so a concurrent
                // readStatus sees the request as active.
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
                // A missing or empty filename fails at once with ERROR_LOADING, and no file is
                // opened.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading finishes and takes priority over a
                    // loaded playlist. A cancelled builder left from an earlier expansion also
                    // counts, because expander is kept between requests.
                    if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        this.broadcastLoaded(playlist, filename);
                    } else {
                        // Cancellation is ruled out here, so the status left by loadPlaylist
                        // explains the failure, for example STALE or NOT_FOUND. It travels in the
                        // broadcast so receivers can tell why nothing loaded.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, this.status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Expansion works only from a playlist already stored in lastPlaylist. With none,
                // it ends in ERROR_EXPANDING and an error broadcast that has neither a filename
                // nor an id.
                Playlist sourcePlaylist = lastPlaylist;
                if (sourcePlaylist != null) {
                    final String id = sourcePlaylist.id;
                    // If an id extra is absent, it defaults to 0 and is still passed to
                    // getStringArray.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a filename that is not empty. A null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = "".equals(saveFilename) == false &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the source playlist's id and title and
                            // copies its other metadata. It then appends tracks from the four
                            // parallel resource arrays.
                            this.expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                            if (this.expander != null) {
                                final String[] filesArray = resources.getStringArray(filesResId);
                                final String[] titlesArray = resources.getStringArray(titlesResId);
                                final String[] descsArray = resources.getStringArray(descsResId);
                                final String[] typesArray = resources.getStringArray(trackTypesResId);
                                this.expander.description = sourcePlaylist.description;
                                this.expander.artwork = sourcePlaylist.artwork;
                                this.expander.author = sourcePlaylist.author;
                                this.expander.category = sourcePlaylist.category;
                                playlist = this.expander
                                        .addTracks(filesArray, titlesArray, descsArray, typesArray)
                                        .build();
                            }
                        }
                    }

                    // A cancel that reaches the builder during build overrides any playlist the
                    // build returned.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, id);
                    } else if (playlist != null) {
                        // On success the audio service is told first, with the source playlist,
                        // and then listeners are told. broadcastExpanded replaces lastPlaylist
                        // with the expanded playlist before the optional save runs.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        this.broadcastExpanded(playlist);
                        if (save) {
                            this.savePlaylist(playlist, saveFilename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, id);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // no need to handle, we just want it to interrupt a running task
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever lastPlaylist currently holds. If that is null, savePlaylist
                // reports ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = lastPlaylist;
                this.savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Lets other code supply the playlist that later expand and save requests will use.
     */
    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Storing the loaded playlist here makes it the source for later expand and save
            // requests.
            lastPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            lastPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * The status in the extra is the one set just before this call, such as CANCELLED_LOADING or
     * ERROR_SAVING. Receivers of this single action tell failures apart by that status.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(error);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A save needs a playlist and a non-empty filename. Otherwise it ends with ERROR_SAVING
        // and an error broadcast.
        final boolean ok = playlist != null && filename != null & !"".equals(filename);
        if (ok) {
            this.setStatus(PlaylistStatus.SAVING);
            // The loader is kept in the field so onStartCommand and onDestroy can see it while the
            // write runs.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.write(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, null);
                }
            }
        } else {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Opens the file, then reads it only if it is fresh enough. It returns null for a stale,
     * missing, cancelled or failed file, after setting the matching status. A cancelled or failed
     * open leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The start time is taken before open, so the age measures the file's modification
                // time against when the request began. For example, with a max age of 86400000, a
                // file modified 3600000 ms before start has age 3600000 and is read as FRESH. A
                // file modified two days earlier is STALE, and so is one whose modification time
                // is after start, which gives a negative age.
                final long start = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                } else {
                    final long mtime = this.loader.lastModified;
                    final long age = start - mtime;
                    if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
                        playlist = this.loader.read(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // The audio service learns of the playlist before onHandleIntent sends the
                        // load broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

}
