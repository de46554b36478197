/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * reporting each outcome through local broadcasts and a status name persisted in
 * SharedPreferences, which the static loadStatus and is* helpers read back without a running
 * service. A load opens a file through PlaylistLoader, rejects it as stale when it is older than a
 * maximum age, and keeps the result in the static loadedPlaylist. An expand rebuilds that playlist
 * with tracks from four string-array resources and can save it afterwards, so it needs a prior
 * load or setLoadedPlaylist call. Cancel requests are handled on the main thread in
 * onStartCommand, flagging the loader and builder that the worker thread checks.
 */
package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager Service
 */

public class Shoutcastradio_1615206261_0e65b074e9_PlaylistManager extends android.app.IntentService {

    /**
     * Prefix for actions, broadcast actions and the preferences file name; extras use the shorter
     * EXTRA_BASENAME instead, so receivers must use these constants rather than rebuild keys from
     * one prefix.
     */
    private static final String BASENAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager";
    private static final String EXTRA_BASENAME = "com.mivorio.dev315366.app303886.PlaylistManager";
    private static final String PREFS_NAME = BASENAME;
    private static final String ACTION_LOAD = BASENAME + ".action.LOAD";
    private static final String ACTION_EXPAND = BASENAME + ".action.EXPAND";
    private static final String ACTION_SAVE = BASENAME + ".action.SAVE";
    private static final String ACTION_CANCEL = BASENAME + ".action.CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_BASENAME + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASENAME + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASENAME + ".extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASENAME + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASENAME + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASENAME + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASENAME + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASENAME + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASENAME + ".extra.STATUS";
    private static final String PLAYLIST_SAVED = BASENAME + ".broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED = BASENAME + ".broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED = BASENAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED = BASENAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR = BASENAME + ".broadcast.ERROR";
    /**
     * Written on the worker thread but read on the main thread in onDestroy; the same value is
     * mirrored to preferences by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy, on the main thread, flag these objects while
     * the worker thread is using them.
     */
    private volatile com.mivorio.dev315366.app303886.Playlist.PlaylistLoader loader;
    private volatile com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel request and never cleared in this class, so a later load or expand handled
     * by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so the playlist outlives a single service instance and can be read through
     * getLoadedPlaylist; expand reads it and replaces it with the built playlist.
     */
    private static com.mivorio.dev315366.app303886.Playlist loadedPlaylist;

    /**
     * Without the max-age extra, onHandleIntent would default to 24 hours; passing 0 makes
     * loadPlaylist skip the expiry check entirely.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
                // 0 means no max age
                0L);
        return intent;
    }



    public Shoutcastradio_1615206261_0e65b074e9_PlaylistManager() {
        // The name given to IntentService labels its worker thread.
        super("Shoutcastradio_1615206261_0e65b074e9_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so sends are only valid after onCreate has
        // run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    /**
     * Returns value of loadedPlaylist or null if none has been set.
     * @return reference to com.mivorio.dev315366.app303886.Playlist
     */
    static com.mivorio.dev315366.app303886.Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Determines whether or not the service is expanding tracks or not, based
     * on the current status.
     * @param wrapper Context
     * @return true if EXPANDING or not
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        // Reads the persisted value rather than the instance field, so the answer may come from an
        // earlier run of the service.
        return loadStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines whether or not the service is loading or expanding the playlist,
     * based on the current status.
     * @param wrapper Context
     * @return loading or expanding... or not
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = loadStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines whether or not the service is saving or expanding the playlist,
     * based on the current status.
     * @param wrapper Context
     * @return saving or expanding... or not
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = loadStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads status, as known by the service, from persistent storage
     * @param wrapper context
     * @return enum PlaylistStatus
     */
    static PlaylistStatus loadStatus(ContextWrapper wrapper) {
        // UNKNOWN is returned when no status has been stored yet; Enum.valueOf throws
        // IllegalArgumentException if the stored text is not a constant name, but setStatus only
        // stores name() values.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Matches the start of every action and broadcast action, e.g. BASENAME + ".broadcast.ERROR",
     * but not the extra keys, which use EXTRA_BASENAME.
     */
    public static String getPrefix() {
        return BASENAME + ".";
    }

    /**
     * Saves the passed-in Playlist as the loadedPlaylist variable.
     * @param playlist com.mivorio.dev315366.app303886.Playlist
     */
    static void setLoadedPlaylist(com.mivorio.dev315366.app303886.Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Sets the status to SAVING and saves the Playlist to the filename.
     * If successful, the service broadcasts PLAYLIST_SAVED. Otherwise, the status is set to
     * ERROR_SAVING and the service broadcasts an error notice.
     * @param playlist the com.mivorio.dev315366.app303886.Playlist you want to save
     * @param filename name of the file to save to
     */
    private void savePlaylist(com.mivorio.dev315366.app303886.Playlist playlist, String filename) {
        boolean saveOK = false;
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING; a null
        // filename is then left out of the error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing the writer in the loader field lets a cancel request reach it; onDestroy
            // deliberately leaves it running while the status is SAVING.
            loader = new com.mivorio.dev315366.app303886.Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                saveOK = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saveOK) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the PlaylistStatus field and stores the enum name to persistent storage
     * @param status enum PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated before persisting, so broadcastError, which reads the field,
        // reports the new value.
        this.status = status;
        storeStatus("STATUS", status);
    }

    /**
     * Sends confirmation that a playlist was saved.
     * The broadcasted Intent includes the playlist filename.
     * @param filename Playlist filename to broadcast
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the passed-in PlaylistStatus to persistent storage
     * @param key String key
     * @param status enum PlaylistStatus
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // usually follows, and receivers calling loadStatus see it.
                editor.commit();
            }
        }
    }

    /**
     * Sends notice that an error occurred while handling a playlist.
     * The broadcasted Intent includes the current PlayListStatus name as the extra value.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the failure kind from this extra, e.g. ERROR_SAVING after a failed write
        // or CANCELLED_LOADING after a cancel.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as the intent arrives, whereas
        // onHandleIntent waits behind queued work, so cancel is handled here to reach a job
        // already running.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is flagged directly; the worker thread checks isCancelled after
                    // loadPlaylist returns and reports CANCELLED_LOADING.
                    loader.state = com.mivorio.dev315366.app303886.Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass, but onHandleIntent does nothing for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        com.mivorio.dev315366.app303886.Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default 24 * 60 * 60 * 1000 = 86,400,000 ms applies only when the extra is
                // absent; newLoadIntent always sends 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested first, so a playlist read successfully just before a
                    // cancel arrived is discarded; a cancelled expander left over from an earlier
                    // expand in this instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Send the received playlist for immediate use
                            Intent msg = new Intent();
                            msg.setAction(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.PLAYLIST_LOADED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // Keep a reference and send as data, too
                            loadedPlaylist = playlist;
                            msg.putExtra(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.EXTRA_FILENAME, filename);
                            msg.putExtra(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(msg);
                        }
                    } else {
                        // The playlist was not loaded successfully, so notify the app
                        Intent msg = new Intent();
                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, FRESH if read returned null, or still LOADING when the
                        // loader failed on open.
                        msg.setAction(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.PLAYLIST_NOT_LOADED);
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        msg.putExtra(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.EXTRA_STATUS, status.name());
                        msg.putExtra(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(msg);
                    }
                } else {
                    // A null or empty filename never reaches the loader and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                String filename = null;
                boolean saveAfterExpanding = false;
                // Works on a snapshot of the static playlist; with none loaded the expand ends in
                // ERROR_EXPANDING with no playlist id.
                com.mivorio.dev315366.app303886.Playlist expandablePlaylist = loadedPlaylist;
                String playlistId = null;
                if (expandablePlaylist != null) {
                    playlistId = expandablePlaylist.id;
                    // A missing extra leaves id 0, which Resources.getStringArray cannot resolve
                    // and answers by throwing Resources.NotFoundException.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saving can be requested with no
                    // filename; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel seen before building returns early and leaves loadedPlaylist
                    // unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandablePlaylist.id);
                        playlist = null;
                        return;
                    } else if (expandablePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Only id, title, description, image URL, author and link are carried
                            // over from the loaded playlist; the tracks come solely from the four
                            // resource arrays.
                            expander = new com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder(expandablePlaylist.id, expandablePlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = expandablePlaylist.description;
                                expander.imageUrl = expandablePlaylist.imageUrl;
                                expander.author = expandablePlaylist.author;
                                expander.link = expandablePlaylist.link;
                                // this is where the playlist track list is created
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    } // end if expandablePlaylist != null
                    // Cancellation during the build is checked before success, so a cancelled
                    // expand keeps the old loadedPlaylist even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandablePlaylist.id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion, not the
                        // newly built one.
                        AudioService.onPlaylistExpanded(expandablePlaylist);
                        if (playlist != null) {
                            // Send the received playlist for immediate use
                            Intent msg = new Intent();
                            msg.setAction(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.PLAYLIST_EXPANDED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // Keep a reference and send as data, too
                            loadedPlaylist = playlist; // must happen before broadcast
                            msg.putExtra(Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(msg);
                        }
                        // Saving runs on the same worker thread after the expanded broadcast, so
                        // status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING, and the save
                        // result arrives as a second broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // If no playlist is loaded, savePlaylist moves the status straight on to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }


    /**
     * Returns null for a cancelled or failed open, a stale file, a missing file or a read error,
     * leaving the reason in status; for example, with maxAge 86,400,000 and a timestamp 90,000,000
     * ms old, age exceeds maxAge and the status becomes STALE.
     */
    private com.mivorio.dev315366.app303886.Playlist loadPlaylist(String filename, long maxAge) {
        com.mivorio.dev315366.app303886.Playlist playlist = null;
        loader = new com.mivorio.dev315366.app303886.Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The current time is taken before opening, so age is measured from the start of
                // the load.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // cancelled or invalid file at the filename path
                } else {
                    long age = now - loader.timestamp;
                    // a timestamp in the future also counts as expired
                    boolean isExpired = (maxAge > 0 && (age < 0 || age > maxAge));
                    if (!isExpired) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the caller checks for cancellation, so it
                        // can see a playlist that is then reported as cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }  catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }  catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return playlist;
    }

    @Override
    public void onDestroy() {
        // Also runs after a cancel request because onStartCommand calls stopSelf; a loader in the
        // middle of a save is left alone, while a pending or running builder is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = com.mivorio.dev315366.app303886.Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }


}
