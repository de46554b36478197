/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, reports each
 * outcome through local broadcasts, and records a status both in a volatile field and in private
 * SharedPreferences. The intent's action selects the work. LOAD reads a file through a
 * PlaylistLoader. EXPAND rebuilds the static currentPlaylist from four string-array resources
 * through a PlaylistBuilder, and SAVE writes currentPlaylist to a file. CANCEL is acted on in
 * onStartCommand on the main thread: it sets a flag and cancels the active loader or builder, and
 * the worker checks that flag after its current call returns. Static helpers let other components
 * read the stored status and share the current playlist.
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
 */
public class Shoutcastradio_1615205619_3b30436136_PlaylistManager extends IntentService {

    // ---------------------------------------------------------------
    // Actions
    // ---------------------------------------------------------------

    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.SAVE";
    /**
     * CANCEL is consumed in onStartCommand rather than onHandleIntent, so it can reach a request
     * still running on the worker thread.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.action.CANCEL";

    // ---------------------------------------------------------------
    // Broadcast messages
    // ---------------------------------------------------------------

    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Receivers registered with LocalBroadcastManager get these. LOADED and EXPANDED carry
     * EXTRA_PLAYLIST_ID, while ERROR and NOT_LOADED carry EXTRA_STATUS, the status enum name at
     * the moment of sending.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    // ---------------------------------------------------------------
    // Preferences
    // ---------------------------------------------------------------

    public static final String PREF_STATUS = "STATUS";

    // ---------------------------------------------------------------
    // Extras
    // ---------------------------------------------------------------

    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    /**
     * A value of zero or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * All four must name string-array resources. A missing extra defaults to 0, and getStringArray
     * throws Resources.NotFoundException for that id.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    // ---------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------

    private volatile Playlist.PlaylistLoader loader;
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile. Each LOAD or SAVE replaces loader and each EXPAND replaces expander, so
     * cancelling reaches only the most recent one.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by CANCEL and never cleared in this class, so every later LOAD or EXPAND handled by this
     * instance reports itself cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the last value passed to setStatus; error and not-loaded broadcasts send its name so
     * receivers learn the cause.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance and is shared through getCurrentPlaylist
     * and setCurrentPlaylist. A successful LOAD sets it, EXPAND swaps in the expanded copy, and
     * SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    // ---------------------------------------------------------------

    public Shoutcastradio_1615205619_3b30436136_PlaylistManager() {
        super("Shoutcastradio_1615205619_3b30436136_PlaylistManager");
    }

    // ---------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------

    /**
     * Creates an intent that asks this service to perform action LOAD with the
     * given file name. If the service is already performing a task this action
     * will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205619_3b30436136_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Max age 0 makes loadPlaylist accept the stored file however old its timestamp is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // ---------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onHandleIntent runs, since every branch there may send a broadcast
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless the status is SAVING, so a loader
        // created for a save is left alone. A pending or running builder is cancelled in every
        // case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set current status for possible use in broadcasts
                // if there is an error during loading
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default allows a file up to one day (86400000 ms)
                // old.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING through an
                // error broadcast carrying no filename extra.
                if (filename != null && !"".equals(filename)) {
                    final Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked only after loadPlaylist returns. A cancelled run
                    // sends an error broadcast with CANCELLED_LOADING even if a playlist was read,
                    // and currentPlaylist is then left unchanged.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null result means the file was missing, stale, unreadable or reported
                        // as failed. The NOT_LOADED broadcast carries whatever status loadPlaylist
                        // left, for example STALE for a file two days old under a one-day limit,
                        // or LOADING if open reported failure without throwing.
                        if (p != null) {
                            if (p != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so a receiver calling
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = p;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static playlist, so a LOAD must have succeeded or
                // setCurrentPlaylist been called first. Otherwise the request ends in
                // ERROR_EXPANDING with neither filename nor id in the broadcast.
                Playlist p = currentPlaylist;
                if (p != null) {
                    String playlistId = p.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving whatever the flag says. A null filename
                    // does not, and with the flag set savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(saveFilename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist ex = expandPlaylist(p, filesResId, titlesResId, descriptionsResId,
                            trackTypesResId);

                    // A cancelled expansion and a failed one both send BROADCAST_ERROR, told apart
                    // only by the status name.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (ex != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the original playlist p, before currentPlaylist is
                        // swapped for the expanded ex.
                        AudioService.onPlaylistExpanded(p);
                        if (ex != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = ex;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, ex.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs synchronously on the same worker thread, so its SAVED or
                        // ERROR_SAVING status replaces EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(ex, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, p.id);
                    }
                }
                else{
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                // If currentPlaylist is null or the filename is null or empty, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(p, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // this is handled in onStartCommand so it can act immediately
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, which is why the
            // flag and the cancel calls take effect while earlier work is still running.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service; onDestroy then cancels any loader
                // or builder still pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super, so it is queued and later reaches
        // onHandleIntent, where that branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Opens the file to read its timestamp, then reads the body only if the file is fresh enough.
     * Any other outcome returns null after setting a status that says why.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return p;
        }
        try {
            // now is taken before open, so time spent opening does not count toward the file's
            // age.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // Example: a limit of 86400000 and a timestamp 90000000 ms old gives STALE. A
                // negative age, meaning a timestamp later than now, is also stale unless the limit
                // is 0 or less.
                if (maxAgeMillis <= 0 || ((age >= 0) && (age <= maxAgeMillis))) {
                    p = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService learns of the playlist here, before onHandleIntent checks
                    // whether the run was cancelled.
                    AudioService.onPlaylistLoaded(p);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException and is caught first, so a missing
            // file gets NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return p;
    }

    /**
     * Writes the playlist through a PlaylistLoader built around it. It broadcasts SAVED on
     * success, and sends an error with ERROR_SAVING on a null playlist, a null or empty filename,
     * or an IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (null == playlist || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else{
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader makes a CANCEL during the write target this writer; onDestroy skips
            // it because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Builds a new playlist with p's id and name, tracks from four string arrays, and p's
     * metadata, settings, extras and attributes assigned to the builder. Returns null without
     * touching resources if cancelled is set or p is null.
     */
    private Playlist expandPlaylist(final Playlist p, int filesResId, int titlesResId,
                                    int descriptionsResId, int trackTypesResId) {
        Playlist ex = null;
        // An earlier cancel stops expansion before any resource is read; onHandleIntent reports it.
        if (cancelled) {
            return ex;
        }
        Resources r = getResources();
        if (p == null || r == null) {
            return ex;
        }
        expander = new Playlist.PlaylistBuilder(p.id, p.name);
        if(expander != null) {
            String[] files = r.getStringArray(filesResId);
            String[] titles = r.getStringArray(titlesResId);
            String[] descriptions = r.getStringArray(descriptionsResId);
            String[] trackTypes = r.getStringArray(trackTypesResId);
            expander.metadata = p.metadata;
            expander.settings = p.settings;
            expander.extras = p.extras;
            expander.attributes = p.attributes;
            // addTracks receives the four arrays together, and its returned builder produces the
            // result through build.
            ex = expander.addTracks(files, titles, descriptions, trackTypes).build();
        }
        return ex;
    }

    /**
     * Every status change also goes to SharedPreferences, so readStatus in other components sees
     * it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Status is always included; filename and playlist id are added only when non-null, so
     * receivers must treat both as optional.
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
     * commit writes synchronously, so the value is stored by the time setStatus returns.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. Otherwise the enum name written by
     * writeStatus is parsed back with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            storedStatus = PlaylistStatus.valueOf(statusName);
        }
        return storedStatus;
    }

    /**
     * Matches the start of the action and broadcast constants and the preferences file name,
     * though not the extra keys.
     */
    public static String getPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205619_3b30436136.PlaylistManager.";
    }

    /**
     * Returns null until a load succeeds or setCurrentPlaylist is called in this process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Reads the persisted status, so the answer reflects the last status written, even one left
     * behind after the service stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a save or an expansion is the last recorded status; an expansion that saves
     * afterwards moves from EXPANDING to SAVING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Same stored-status check, narrowed to expansion alone.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

}
