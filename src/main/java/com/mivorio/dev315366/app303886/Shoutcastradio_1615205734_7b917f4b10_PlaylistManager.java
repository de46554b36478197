/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread and
 * reports each outcome by local broadcast. Each step records a PlaylistStatus both in the status
 * field and in private SharedPreferences, so the static readStatus helpers can check progress from
 * any component. The loaded or expanded playlist is kept in a static field, which the broadcast
 * methods set before sending and which save and expand read. A cancel intent is intercepted in
 * onStartCommand on the main thread, which flags the instance and cancels the current loader or
 * expander before the intent reaches the worker queue.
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

/* Defines a background service used to load, save, and expand playlists.
 * 
 */
public class Shoutcastradio_1615205734_7b917f4b10_PlaylistManager extends IntentService {
    /**
     * IntentService takes this name for its worker thread; the platform creates the service
     * through this no-argument constructor.
     */
    public Shoutcastradio_1615205734_7b917f4b10_PlaylistManager() {
        super("Shoutcastradio_1615205734_7b917f4b10_PlaylistManager");
    }

    // ACTIONS
    static private final String ACTION_PREFIX = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.getActionPrefix();
    /**
     * Action strings are built at class load from getActionPrefix, so an intent must carry exactly
     * these strings for onHandleIntent to act on it.
     */
    static private final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    static private final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    static private final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static private final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // EXTRA values and keys
    static private final String EXTRA_PREFIX                       = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    static private final String EXTRA_PLAYLIST_ID                  = EXTRA_PREFIX + "PLAYLIST_ID";
    static private final String EXTRA_FILENAME                     = EXTRA_PREFIX + "FILENAME";
    static private final String EXTRA_STATUS                       = EXTRA_PREFIX + "STATUS";
    static private final String EXTRA_MAX_AGE_MILLIS               = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static private final String EXTRA_FILES_RES_ID                 = EXTRA_PREFIX + "FILES_RES_ID";
    static private final String EXTRA_TITLES_RES_ID                = EXTRA_PREFIX + "TITLES_RES_ID";
    static private final String EXTRA_TRACK_TYPES_RES_ID           = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static private final String EXTRA_DESCRIPTIONS_RES_ID          = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static private final String EXTRA_SAVE_AFTER_EXPANDING         = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // BROADCASTS
    static private final String BROADCAST_PREFIX            = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.getActionPrefix() + "broadcast.";
    /**
     * Every broadcast goes through LocalBroadcastManager, so only receivers registered in this
     * process get it.
     */
    static private final String BROADCAST_PLAYLIST_LOADED   = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static private final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static private final String BROADCAST_PLAYLIST_SAVED    = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static private final String BROADCAST_ERROR             = BROADCAST_PREFIX + "ERROR";
    static private final String BROADCAST_PLAYLIST_NOT_LOADED= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    // PREFERENCES
    static private final String PREFS_NAME  = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager";
    static private final String PREF_STATUS = "STATUS";

    /**
     * Volatile, so onDestroy on the main thread sees the values that onHandleIntent writes through
     * setStatus on the worker thread.
     */
    private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;

    // The current playlist.
    static private Playlist currentPlaylist;

    // Sends local broadcasts to notify on loading complete, error, etc.
    private LocalBroadcastManager broadcastManager;

    // The loader and expander objects - used to allow cancelling of long loads/saves and/or expansions.
    private volatile Playlist.PlaylistLoader  loader;
    /**
     * Every load and save replaces loader, and every expand replaces expander. onStartCommand
     * cancels whatever these fields hold, even an object left from an earlier request.
     */
    private volatile Playlist.PlaylistBuilder expander;

    // Set to true when a cancel action is intended. If true, nothing else happens.
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which runs before any intent is handled, so every broadcast method can
        // use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.";
    }

    /**
     * Builds an explicit intent for this service with the load action and filename. The max age of
     * 0 fails the maxAge > 0 test in loadPlaylist; a load intent without that extra gets 86400000
     * ms, or 24 hours.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Set the extra values for the load intent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L); // Disable stale check.
        return intent;
    }

    /**
     * The field is static and shared by every instance and caller in the process. It holds
     * whatever was last loaded, expanded or set, and is null before that.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    /**
     * Returns UNKNOWN when the preferences are null or the key is absent; otherwise returns the
     * enum constant whose name setStatus last stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            String statusName = PlaylistStatus.UNKNOWN.name();
            if (sharedPreferences.contains(PREF_STATUS)) {
                statusName = sharedPreferences.getString(PREF_STATUS, statusName);
                status     = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     * These three helpers read the persisted status rather than an instance field, so they work
     * from any ContextWrapper; for example, a stored EXPANDING makes all three return true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents over one at a time on its worker thread, so loads, expands
        // and saves never overlap within one instance; a null intent does nothing.
        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String filename   = intent.getStringExtra(EXTRA_FILENAME);
                long   maxAgeMils = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING through an
                // error broadcast.
                if (filename != null && filename.equals("") == false) {

                    final Playlist playlist = loadPlaylist(filename, maxAgeMils);
                    // Cancellation is checked after loadPlaylist returns. Any of the three signals
                    // wins over the result, so even a playlist that was read is dropped and
                    // CANCELLED_LOADING is broadcast instead.
                    if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else {
                        // A null playlist means loadPlaylist stored NOT_FOUND, ERROR_LOADING or
                        // STALE, or the loader failed without an exception, in which case the
                        // status is still LOADING.
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                        else {
                            broadcastLoadFailure(filename);
                        }
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Use the current playlist to create an expanded version.
                final Playlist oldPlaylist       = currentPlaylist;
                // Expanding needs a playlist already in currentPlaylist; without one the request
                // ends with ERROR_EXPANDING and an error broadcast that carries no filename or id.
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist newPlaylist             = null;
                final String playlistId          = oldPlaylist.playlistId;
                // All four ids must name string-array resources; a missing extra reads as 0, which
                // getStringArray cannot resolve.
                final int    filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int    titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int    descriptionsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int    trackTypesResId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String savePlaylistFilename= intent.getStringExtra(EXTRA_FILENAME); // Where to optionally save the playlist to.
                // The check only rules out an empty name. A null filename with the flag set still
                // gives true, and savePlaylist then reports ERROR_SAVING after the expanded
                // broadcast.
                boolean savePlaylistAfterExpand  = ("".equals(savePlaylistFilename) == false) &&
                                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived earlier ends the request before any builder exists,
                // reporting CANCELLED_EXPANDING with the old playlist's id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.playlistId);
                    return;
                }
                else if (oldPlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The builder keeps the old id and name, and is stored in the field before
                        // use so a cancel or onDestroy can reach it while addTracks and build run.
                        expander = new Playlist.PlaylistBuilder(oldPlaylist.playlistId, oldPlaylist.playlistName);
                        if (expander != null) {
                            // Load the values into arrays from the string-array resources.
                            String[] files         = resources.getStringArray(filesResId);
                            String[] titles        = resources.getStringArray(titlesResId);
                            String[] descriptions  = resources.getStringArray(descriptionsResId);
                            String[] trackTypeStrs = resources.getStringArray(trackTypesResId);
                            // Copy the old playlist's file names, titles
                            // descriptions and track types arrays INTO the
                            // expander object.
                            expander.fileNames    = oldPlaylist.fileNames;
                            // These lines give the builder the old playlist's array references; no
                            // new arrays are made here.
                            expander.descriptions = oldPlaylist.descriptions;
                            expander.titles       = oldPlaylist.titles;
                            expander.trackTypes   = oldPlaylist.trackTypes;
                            //
                            // Expand the playlist.
                            newPlaylist = expander.addTracks(files, titles, descriptions, trackTypeStrs).build();
                        }
                    }
                }

                // The expansion was cancelled while it ran.
                if (expander != null && expander.isCancelled()) {
                    // A builder cancelled during addTracks or build overrides its result, so
                    // currentPlaylist keeps the old playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else {
                    if (newPlaylist != null) {
                        // AudioService.onPlaylistExpanded gets the old playlist while
                        // currentPlaylist still holds it; broadcastPlaylistExpanded replaces it
                        // next.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Let the audio service know about the expansion.
                        AudioService.onPlaylistExpanded(oldPlaylist);

                        // Broadcast the playlist expanded message.
                        if (newPlaylist != null) {
                            broadcastPlaylistExpanded(newPlaylist);
                        }

                        // Save the playlist, as needed.
                        if (savePlaylistAfterExpand) {
                            // The save runs on this worker thread after the broadcast, so
                            // receivers see the expanded broadcast before the saved or error one.
                            savePlaylist(newPlaylist, savePlaylistFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds now; with no current playlist or no usable
                // filename, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loader is stopped by writing CANCELLED into its state field, as onStartCommand does;
        // while the status field reads SAVING, the loader is left alone even if busy.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) { // Stop loading immediately unless saving.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) { // Stop expanding, no matter what
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This is intercepted before super.onStartCommand queues the intent, since the worker
            // thread may still be busy with the load or expansion to stop. The queued cancel
            // intent later reaches onHandleIntent and does nothing.
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class resets the flag, so each later load or expansion handled
                // by this instance ends as cancelled.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels again whatever is still
                // running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Loads the specified playlist file (filename) into a Playlist object and
    // returns it. Also saves the status after loading to SharedPreferences
    // and updates the status field.
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // This local shadows the field; it only carries an exception's outcome to the setStatus
        // call after the catch blocks.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The loader is stored in the field before open, so a cancel during the load can mark it
        // CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long   startTimeMillis    = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) { // If cancelled or failed, the playlist stays null
                    // Age runs from the loader's timestamp to the moment before open. For example,
                    // timestamp 1,000 and start 86,402,000 give age 86,401,000, which exceeds
                    // 86,400,000 and marks the playlist STALE. A timestamp later than the start
                    // gives a negative age, which is also STALE.
                    long   ageMillis = startTimeMillis - loader.timestamp;
                    long   maxAge    = maxAgeMillis;
                    if (maxAge > 0 && // No point in wasting time checking age if max age millis is <= 0
                            (ageMillis < 0 || ageMillis > maxAge)) {
                        // A stale playlist is never read; null goes back and onHandleIntent sends
                        // the not-loaded broadcast with STALE.
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    else {
                        playlist = loader.read(this);
                        // currentPlaylist is not changed here; only broadcastPlaylistLoaded
                        // assigns it.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                return playlist;
            }
            catch (FileNotFoundException e) {
                // A missing file is expected; a null playlist is returned.
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                // The error is printed and recorded as ERROR_LOADING; both catch paths then reach
                // setStatus and return null.
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return playlist;
    }

    // Uses the specified playlist info and filename to save a playlist object to file.
    private void savePlaylist(Playlist newPlaylist, String filename) {
        // A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
        // touching the loader field.
        if (newPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The save replaces loader, so onDestroy during the write finds this loader and skips
            // it because the status is SAVING.
            loader = new Playlist.PlaylistLoader(newPlaylist);
            if (loader != null) {
                try {
                    // SAVED and the saved broadcast follow only a write that returns normally; an
                    // IOException gives ERROR_SAVING and an error broadcast with the filename.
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
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is assigned before sending, so a receiver calling getCurrentPlaylist
            // gets the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastLoadFailure(String filename) {
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status extra carries the reason: NOT_FOUND, ERROR_LOADING, STALE, or LOADING
            // when the loader failed without an exception.
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist newPlaylist) {
        if (newPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = newPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.playlistId);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The intent always carries the current status name; filename and playlist id are added only
     * when non-null, so receivers must handle either one being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    // Saves the specified PlaylistStatus value to shared preferences under
    // the specified key.
    private void writeStatus(String key, PlaylistStatus status) {
        Context        context           = this;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                String statusName = status.name();
                editor.putString(key, statusName);
                // commit writes synchronously, so the new status is stored before the request
                // continues and readStatus elsewhere can see it.
                editor.commit();
            }
        }
    }

    /**
     * The field and the persisted value change together; this is the only place the status field
     * is assigned.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }
}
