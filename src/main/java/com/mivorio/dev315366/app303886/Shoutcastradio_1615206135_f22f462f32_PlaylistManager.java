/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * each chosen by an intent action built from ACTION_PREFIX. A load opens a file through
 * Playlist.PlaylistLoader and rejects it when it is older than a maximum age. An expand rebuilds
 * the shared playlist with tracks from string-array resources through Playlist.PlaylistBuilder,
 * and can chain into a save; a save writes the shared playlist back through a loader. Each step
 * records a PlaylistStatus both in a volatile field and in SharedPreferences, so the static query
 * methods can read progress from other components, and each ends with a local broadcast naming the
 * outcome. The static sharedPlaylist passes data between steps: successful load and expand
 * broadcasts replace it, and expand and save requests read it.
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

public class Shoutcastradio_1615206135_f22f462f32_PlaylistManager extends IntentService {
    
    /**
     * Set in onCreate; every broadcast helper sends through it, so results are delivered only
     * within this app process.
     */
    private LocalBroadcastManager broadcastManager;
    
    // Static copy of the current playlist shared across instances.
    private static Playlist sharedPlaylist;

    /**
     * The volatile fields are written by the worker thread in onHandleIntent and read on the main
     * thread by onStartCommand and onDestroy; volatile makes each write visible across those two
     * threads. status mirrors the value last stored by setStatus and is what the broadcasts
     * report.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the last loader created by loadPlaylist or savePlaylist; it is not cleared afterwards,
     * so the cancel checks can also see a finished one.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and never reset, so once true, later load and expand requests
     * handled by this instance report a cancellation.
     */
    private volatile boolean cancelled;
    
    /**
     * Name of the SharedPreferences file that holds the persisted status under KEY_STATUS.
     */
    private static final String SETTINGS_ID =
        "com.mivorio.dev315366.app303886.Shoutcastradio_1615206135_f22f462f32.PlaylistManager";
    private static final String ACTION_PREFIX =
        "com.mivorio.dev315366.app303886.Shoutcastradio_1615206135_f22f462f32.PlaylistManager.";
    private static final String EXTRA_PREFIX =
        "com.mivorio.dev315366.app303886.PlaylistManager.";
    /**
     * Broadcast actions are this prefix plus a suffix; broadcastError builds its ERROR action
     * inline rather than through a constant.
     */
    private static final String BROADCAST_PREFIX =
        "com.mivorio.dev315366.app303886.Shoutcastradio_1615206135_f22f462f32.PlaylistManager.broadcast.";
    private static final String BRD_PLAYLIST_LOADED        = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BRD_PLAYLIST_NOT_LOADED    = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BRD_PLAYLIST_EXPANDED      = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BRD_PLAYLIST_SAVED         = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACT_LOAD_PLAYLIST          = ACTION_PREFIX + "action.LOAD";
    private static final String ACT_SAVE_PLAYLIST          = ACTION_PREFIX + "action.SAVE";
    private static final String ACT_EXPAND_PLAYLIST        = ACTION_PREFIX + "action.EXPAND";
    private static final String ACT_CANCEL                 = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME             = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_STATUS               = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID          = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * When this extra is absent the load path falls back to DEFAULT_MAX_AGE; a value of 0 turns
     * the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS    = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID         = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID        = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID  = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID   = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String KEY_STATUS                 = "STATUS";
    
    // "Maximum age" default value (in millisecs) is 24 hours
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

    public Shoutcastradio_1615206135_f22f462f32_PlaylistManager() {
        // The string names the worker thread that IntentService creates to run onHandleIntent.
        super("Shoutcastradio_1615206135_f22f462f32_PlaylistManager");
    }
    
    // ========================================================================
    // Lifecycle
    // ========================================================================
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Must be set before any intent is handled, since every broadcast helper dereferences it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Handle cancellation here so that a running operation can be stopped early.
        if (intent != null && ACT_CANCEL.equals(intent.getAction())) {
            // Runs on the main thread as soon as the intent arrives, while the worker thread may
            // still be inside an earlier load, expand or save, so these flags are how that work
            // learns it should stop.
            cancelled = true;
            // Signal cancellation to the loader.
            if (loader != null) {
                // The loader state is set directly; loadPlaylist and onHandleIntent check
                // isCancelled after open returns.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            // Signal cancellation to the expander.
            if (expander != null) {
                expander.cancel();
            }
            // Stop the service.
            stopSelf();
        }
        
        // The cancel intent is still passed on and queued; onHandleIntent receives it later and
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Signal cancellation as long as we're not in the middle of saving.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // The status check keeps a save in progress from being marked cancelled when the
            // service is destroyed, while a load in progress is marked.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // If the expander is still working then cancel it.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // If no intent, then do nothing.
        if (intent == null) {
            return;
        }
        
        // Cancellation is handled in onStartCommand().
        if (ACT_CANCEL.equals(intent.getAction())) {
        }
        
        else if (ACT_LOAD_PLAYLIST.equals(intent.getAction())) {
            // Storing LOADING first lets isLoading report true to other components for the whole
            // request.
            setStatus(PlaylistStatus.LOADING);
            // Retrieve the file name and maximum age in millisecs from the given intent.
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: an intent from createLoadIntent carries 0, which disables the age check;
            // one without the extra gets 86,400,000 ms, that is 24 × 60 × 60 × 1000.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
            Playlist playlist = null;
            // Null and empty names both count as missing, and loadPlaylist is never reached for
            // them.
            if (filename != null && ! "".equals(filename)) {
                // If a file name has been given then load it.
                playlist = loadPlaylist(filename, maxAge);
            } else {
                // If no filename (or empty filename) received then report an error.
                setStatus(PlaylistStatus.ERROR_LOADING);
                // The error broadcast carries status ERROR_LOADING, plus the filename extra when
                // the name is empty rather than null.
                broadcastError(filename, null);
                return;
            }
            
            // Cancellation is checked before the result, so a playlist that finished loading is
            // still discarded and reported as cancelled if a CANCEL arrived in time. The expander
            // check also sees a builder left from an earlier expand request.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                // If cancelled then report the cancellation.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            
            else if (playlist != null) {
                // If loaded successfully then broadcast PLAYLIST_LOADED.
                broadcastPlaylistLoaded(playlist, filename);
            }
            
            else {
                // If failed to load then broadcast PLAYLIST_NOT_LOADED.
                broadcastPlaylistNotLoaded(filename);
            }
        }
        
        else if (ACT_EXPAND_PLAYLIST.equals(intent.getAction())) {
            // From here the request reads sharedPlaylist, which an earlier load or expand
            // broadcast, or setSharedPlaylist, must have filled.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist playlist = sharedPlaylist;
            Playlist expandedPlaylist = null;
            // If no playlist then report an error.
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is captured before building so that error broadcasts can name the playlist
            // being expanded.
            final String origId = playlist.id;
            // Resource ids of the track arrays
            int idFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            // A missing id extra defaults to 0; each id names a string-array resource read below
            // with getStringArray.
            int idTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int idDecriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int idTrackype = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: an empty filename gives false whatever the extra says; a non-empty name
            // uses the extra, default false. A null name also uses the extra, and savePlaylist
            // then reports ERROR_SAVING.
            final boolean save =
                "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            // Checked once before building, so a CANCEL that arrives during addTracks is seen only
            // through expander.isCancelled below.
            if (cancelled) {
                // If cancelled then report the cancellation.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            
            else if (playlist != null) {
                // If a playlist is present then expand it.
                final Resources res = this.getResources();
                if (res != null) {
                    // The builder is stored in the field before use, so onStartCommand and
                    // onDestroy can cancel it while addTracks runs.
                    expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                if (expander != null) {
                    String files[] = res.getStringArray(idFiles);
                    String titles[] = res.getStringArray(idTitles);
                    String decriptions[] = res.getStringArray(idDecriptions);
                    String trackype[] = res.getStringArray(idTrackype);
                    // Playback flags and the start index are copied from the shared playlist so
                    // the expanded playlist keeps them.
                    expander.shuffle = playlist.shuffle;
                    expander.autoPlay = playlist.autoPlay;
                    expander.repeat = playlist.repeat;
                    expander.startIndex = playlist.startIndex;
                    expandedPlaylist =
                        expander.addTracks(files, titles, decriptions, trackype).build();
                }
                }
            }
            
            // Builder cancellation takes precedence over a built result, as in the load path.
            if (expander != null && expander.isCancelled()) {
                // If cancelled then report the cancellation.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
            }
            
            else if (expandedPlaylist != null) {
                // EXPANDED is stored before the broadcast, so receivers that call getStatus see
                // it.
                setStatus(PlaylistStatus.EXPANDED);
                // Update the audio service.
                AudioService.onPlaylistExpanded(playlist);
                
                // If expanded successfully then broadcast PLAYLIST_EXPANDED.
                broadcastPlaylistExpanded(expandedPlaylist, origId);
                
                // If the 'save' flag is set then try to save the playlist.
                if (save) {
                    // savePlaylist stores SAVING and then either SAVED or ERROR_SAVING, so after a
                    // chained save the persisted status no longer reads EXPANDED.
                    savePlaylist(expandedPlaylist, filename);
                }
            }
            
            else {
                // If failed to expand then broadcast an error.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // Reached when resources or the builder were null or build returned null; the
                // error carries the id captured before building.
                broadcastError(null, origId);
            }
        }
        
        else if (ACT_SAVE_PLAYLIST.equals(intent.getAction())) {
            // Saves whatever sharedPlaylist holds at this moment; if it is null, savePlaylist
            // reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = sharedPlaylist;
            // Save the shared playlist to the given file.
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        }
    }

    // ========================================================================
    // Static members
    // ========================================================================

    public static String getActionPrefix() {
    // Lets other components build or match the action strings, which are this prefix plus a suffix
    // such as action.LOAD.
    return ACTION_PREFIX;
	}
    
    /** Loads the playlist specified by the given filename. */
    static Intent createLoadIntent(
        final Context context, final String filename
    ) {
        // The intent names this class explicitly, so startService delivers it here; a max age of 0
        // means the file is read however old it is.
        Intent intent = new Intent(ACT_LOAD_PLAYLIST, null, context, Shoutcastradio_1615206135_f22f462f32_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    // ========================================================================
    // Private members
    // ========================================================================
        
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A save needs a playlist and a non-null, non-empty filename; otherwise ERROR_SAVING is
        // broadcast with the filename as given.
        if (playlist == null || filename == null || "".equals(filename)) {
            // If no playlist or no filename received then report an error.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        
        else {
            setStatus(PlaylistStatus.SAVING);
            // The loader is kept in the field while writing; onDestroy leaves it alone while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // The early return keeps a successful write from falling through to the error
                // broadcast below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when write throws IOException.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the read playlist only when the file opened, was neither cancelled nor failed, and
     * is fresh. A stale file or an exception returns null after storing STALE, NOT_FOUND or
     * ERROR_LOADING, which onHandleIntent reports through the not-loaded broadcast. A cancelled or
     * failed open returns null and leaves the status at LOADING.
     */
    private Playlist loadPlaylist(
        final String filename, final long maxAgeMillisecs
    ) {
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;
        if (loader != null) {
            PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
            try {
                // The clock is read before open, so time spent opening does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);
                // If cancelled or failed then return nothing.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Do nothing
                } else {
                    // Otherwise load the playlist unless it is too old
                    final long age = now - loader.timestamp;
                    // Example: with maxAge 86,400,000, now 100,000,000 and timestamp 10,000,000,
                    // the age is 90,000,000, so the file is stale. A timestamp later than now
                    // gives a negative age, which is also stale. With maxAge 0 neither test runs
                    // and the file is read.
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is notified only for a fresh playlist; sharedPlaylist is
                        // set later, in broadcastPlaylistLoaded, not here.
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Notify the AudioService
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                return result;
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, and other I/O errors from open or read
                // as ERROR_LOADING. This narrower catch has to stay first, since
                // FileNotFoundException is a subclass of IOException.
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(errorStatus);
        }
        return result;
    }

    // ========================================================================
    // Static members
    // ========================================================================
    
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // Reads the status persisted by setStatus, so any component with a ContextWrapper can
        // query it, not only this service. With no stored key it returns UNKNOWN; otherwise
        // valueOf turns the stored enum name back into the constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SETTINGS_ID, MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Lets other code seed the playlist that expand and save requests read.
     */
    static void setSharedPlaylist(final Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus currentStatus = getStatus(context);
        // An expand also counts as loading here.
        return  currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus currentStatus = getStatus(context);
        // An expand also counts as saving; an expand request can chain into savePlaylist when its
        // save flag is set.
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    // ========================================================================
    // Private members
    // ========================================================================
    
    private void setStatus(final PlaylistStatus status) {
        // The field and the preferences are updated together, so the status in broadcasts matches
        // what getStatus reads.
        this.status = status;
        saveStatusToPrefs(KEY_STATUS, status);
    }
    
    private void saveStatusToPrefs(final String key, final PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(SETTINGS_ID, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously before returning, so the new status is stored before
                // any broadcast that follows it.
                ed.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BRD_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // sharedPlaylist is replaced before sending, so receivers can fetch the new playlist
            // with getSharedPlaylist; a null playlist sends nothing.
            sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BRD_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra tells receivers the reason, such as STALE, NOT_FOUND or ERROR_LOADING
        // as set by loadPlaylist.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist, final String origId) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BRD_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // As with a load, the shared playlist is replaced before receivers are told, so later
            // expand and save requests work on the expanded playlist.
            sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BRD_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * One error action covers every failure and cancellation; receivers tell them apart by the
     * status extra. The filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String origPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PREFIX + "ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (origPlaylistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, origPlaylistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
    
}
