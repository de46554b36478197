/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each request records its progress through
 * setStatus, which keeps the status in a field and also writes it to a private preferences file,
 * so other components can read it through the static isLoading, isExpanding and isSaving helpers.
 * The playlist that was last loaded or expanded is kept in a static field shared by all instances;
 * EXPAND and SAVE work on it, so a LOAD or setCurrentPlaylist call has to come first. A CANCEL
 * request is handled on the main thread in onStartCommand, which sets volatile flags that the
 * worker checks after each phase.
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

public class Shoutcastradio_1615202218_07b3effbb7_PlaylistManager extends IntentService {

    /**
     * Action ids for messages sent to this service
     */
    private static final String PACKAGE_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager.";
    private static final String ACTION_LOAD =    PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE =    PACKAGE_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND =  PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL =  PACKAGE_PREFIX + "action.CANCEL";

    /**
     * Extra info sent with messages to this service
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =         "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =        "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =  "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =   "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =    "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Default maximum age of a loaded playlist, after which it is treated as stale */
    private static final long DEFAULT_MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000;   // One day

    /**
     * Action ids for messages broadcast by this service
     */
    private static final String BROADCAST_PREFIX =         PACKAGE_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =          BROADCAST_PREFIX + "ERROR";

    /**
     * Extra info sent with broadcasts from this service
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so it outlives the service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1615202218_07b3effbb7_PlaylistManager() {
        super("Shoutcastradio_1615202218_07b3effbb7_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a max age of 0, which switches off the staleness check in
     * loadPlaylist, so a playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202218_07b3effbb7_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Name of the preferences file that holds the current status
     */
    private final static String PREFERENCES_FILENAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202218_07b3effbb7.PlaylistManager";

    /**
     * Volatile because onDestroy and the broadcasts read it on other threads while the worker
     * thread writes it through setStatus.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the preferences file has no STATUS key yet. Otherwise it maps the
     * stored enum name back to a PlaylistStatus with valueOf.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it too, because an EXPAND request can
     * end with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * These are kept in fields rather than locals so that onStartCommand and onDestroy, which run
     * on the main thread, can cancel work that is still in progress on the worker.
     */
    volatile private Playlist.PlaylistLoader loader;
    volatile private Playlist.PlaylistBuilder expander;
    volatile private boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Signal cancelled
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called to handle all incoming intents.
     * ACTION_LOAD:    load a playlist from a file.
     * ACTION_EXPAND:  expand an already-loaded playlist.
     * ACTION_SAVE:    save the current playlist to a file.
     * <p/>
     * Completion and error conditions are sent as local broadcasts
     *
     * @param intent Intent describing the action to take
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOAD request
                this.setStatus(PlaylistStatus.LOADING);
                Playlist playlist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the max age defaults to one day (86400000 ms).
                // createLoadIntent always sets it to 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE);

                // A null or empty filename never reaches loadPlaylist. It ends as ERROR_LOADING,
                // and the error broadcast carries the filename only when it is non-null.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked only after loadPlaylist returns, because the flags
                    // are set asynchronously from onStartCommand while the load was running.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Was cancelled during LOAD or EXPAND phases
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Loaded or already-found playlist

                        // Send 'loaded' message
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Failed to load
                        Intent errorIntent = new Intent();
                        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status attached here is whatever loadPlaylist left behind, such as
                        // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                        // loaded.
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(errorIntent);
                    }
                } else {
                    // Error loading
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND request
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is copied into a local so that a setCurrentPlaylist call
                // during the expand cannot switch the source halfway through.
                Playlist source = currentPlaylist;
                if (source != null) {

                    String playlistId = source.playlistId;

                    Playlist result = null;
                    // A missing resource id extra defaults to 0, which is not a valid resource id.
                    // Callers must therefore supply all four array ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, because "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean save = (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.playlistId);
                        return;
                    } else if (source != null){
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is created in the field so that a CANCEL arriving while
                            // tracks are added can reach it.
                            expander = new Playlist.PlaylistBuilder(source.playlistId, source.sourceUrl);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);


                                // The builder copies the source's title, description, category and
                                // track type, so the expanded playlist keeps the same metadata as
                                // the original.
                                expander.title = source.title;
                                expander.description = source.description;
                                expander.category = source.category;
                                expander.trackType = source.trackType;

                                result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A builder cancelled during addTracks or build takes priority over any result
                    // it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is notified with the source playlist, while currentPlaylist
                        // becomes the newly built result.
                        AudioService.onPlaylistExpanded(source);

                        // Send 'expanded' message
                        if (result != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.playlistId);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        // The save runs after the expanded broadcast, so receivers hear EXPANDED
                        // first and then SAVED or ERROR separately. The status also moves from
                        // EXPANDED to SAVING.
                        if (save) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // Error expanding - source playlist is null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVE request
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // No checks are made here. savePlaylist itself reports ERROR_SAVING when there is
                // no current playlist or no filename.
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Loads a playlist from a file
     * @param filename Playlist filename
     * @param maxAge Maximum age in milliseconds - after which, the playlist is treated as stale
     * @return Loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        // Stored in the field before open so that onStartCommand can mark it cancelled while
        // reading is under way.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long currentTime = System.currentTimeMillis();
                loader.open(this, filename);
                // The timestamp is trusted only when open neither failed nor was cancelled; both
                // of those cases return null without setting a new status.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Failed to load, or was cancelled
                    result = null;
                } else {
                    long age = currentTime - loader.timestamp;
                    // Example: with maxAge 86400000 and a file stamped 25 hours ago, age is
                    // 90000000, which exceeds maxAge, so the result is STALE and null. A timestamp
                    // in the future gives a negative age and is also treated as stale. A maxAge of
                    // 0 or less skips the check entirely.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                        result = null;
                    } else {
                        // Load and read the playlist
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }

            } catch (FileNotFoundException ex) {
                // A missing file becomes NOT_FOUND rather than ERROR_LOADING, so the NOT_LOADED
                // broadcast can tell an absent file apart from a read failure.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is built around the playlist for writing and takes over the loader field.
            // This is why onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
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

        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field and the preferences file are updated together, so status queries from within the
     * service and from other components agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Sends a local error broadcast.
     * Broadcast data includes the current status, plus a filename and/or playlist id as the error context.
     * @param filename Filename used in the operation
     * @param playlistId Id of the playlist used in the operation
     */
    private void broadcastError(String filename, String playlistId) {
        // The status is read from the field at send time, so setStatus must be called before this
        // method for the broadcast to carry the right reason.
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Stores a status value under the given key in the preferences file
     */
    private void saveStatus(String prefKey, PlaylistStatus prefValue) {
        // commit writes synchronously, so the new status is on disk before the broadcast that
        // usually follows is sent.
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(prefKey, prefValue.name());
                editor.commit();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This local deliberately shadows the field. Only a CANCEL intent sets the field, and
        // nothing in this class clears it again.
        boolean cancelled = false;
        if (intent != null) {
            String action = intent.getAction();
            cancelled =  ACTION_CANCEL.equals(action);
        }

        if (cancelled) {
            this.cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy. That method repeats the loader
            // and builder cancellation if they are still pending or running.
            stopSelf();
        }

        // Every intent, CANCEL included, is still handed to IntentService for queueing. A queued
        // CANCEL reaches onHandleIntent, which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
