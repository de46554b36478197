/*
 * Runs playlist jobs on the IntentService worker thread: loading a saved playlist from internal
 * storage, expanding the current playlist with tracks from string-array resources, and saving it
 * back. Each outcome is reported through local broadcasts. A successfully loaded or expanded
 * playlist goes into a static field that other components read through getCurrentPlaylist. Status
 * is kept in a volatile field and also persisted to private SharedPreferences, so getStatus and
 * the isXxx helpers can query it without binding. Cancel requests are intercepted on the main
 * thread in onStartCommand, and onHandleIntent checks for them after each long step.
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

public class Shoutcastradio_1615203408_a59eab105a_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and the static accessors; replaced only after a load or expand
     * succeeds and is not cancelled, so a failed job keeps the previous playlist.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_LOAD =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before widening to long; used only as
     * the default age limit when a LOAD intent lacks the extra.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000; // Millisecs in a day.
    private static final String PREFS_ID = "STATUS";
    /**
     * Serves as both the SharedPreferences file name and the base of getPackagePrefix, while
     * PREFS_ID is the one key stored in that file.
     */
    private static final String PREFS_STATUS = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203408_a59eab105a.PlaylistManager";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy set its state to CANCELLED from the main
     * thread while the worker is still using it.
     */
    private volatile Playlist.PlaylistLoader loader;

    private LocalBroadcastManager broadcastManager;

    public static String getPackagePrefix() {
        return PREFS_STATUS + ".";
    }

    private volatile Playlist.PlaylistBuilder builder;

    /**
     * Set in onStartCommand and never cleared in this instance, so every later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Update the status of the playlist manager.
     * @param status The new playlist manager status.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is assigned before persisting, so a broadcast sent right afterwards and a
        // getStatus call report the same value.
        this.status = status;
        saveStatus(PREFS_ID, status);
    }

    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_STATUS, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREFS_ID)) {
            // valueOf throws IllegalArgumentException for a stored string that is not a
            // PlaylistStatus name; the saved value is always written with status.name().
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_ID, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Save the status in the preferences file.
     * @param key The preference key.
     * @param status The new status.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_STATUS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the new status is
                // readable through getStatus once setStatus returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcast an error.
     * @param filename A file associated with the broadcast, or null.
     * @param playlistId The playlist associated with the broadcast, or null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell error kinds apart, for example ERROR_LOADING from
        // CANCELLED_LOADING, because every error broadcast uses the same action.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast playlist saved message.
     * @param filename The filename of the saved playlist.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Create an intent to load the playlist.
     * @param context The context to be used for the intent.
     * @param filename The filename to be used for the playlist.
     */
    static Intent createLoadIntent(Context context,
                                   String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Shoutcastradio_1615203408_a59eab105a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so a file saved at any
        // time is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    public Shoutcastradio_1615203408_a59eab105a_PlaylistManager() {
        super("Shoutcastradio_1615203408_a59eab105a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is busy with an earlier job; the cancel intent still reaches
        // onHandleIntent, which ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (this.builder != null) {
                this.builder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags ,startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is deliberately not cancelled, so a file write is not cut short; an
        // active load and a pending or running builder are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if ((builder != null) && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // ONE_DAY applies only when the extra is absent; intents from createLoadIntent always
            // carry 0.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
            // The error broadcast carries whatever filename arrived, which may be null, and
            // receivers see status ERROR_LOADING.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked after loading finishes, so even a successfully read playlist
            // is discarded and currentPlaylist is left unchanged.
            if (this.cancelled || (loader != null && loader.isCancelled())
                    || (builder != null && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is set before the broadcast is sent, so a receiver calling
                    // getCurrentPlaylist sees the new playlist.
                    Shoutcastradio_1615203408_a59eab105a_PlaylistManager.currentPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                }
            }
            else {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here comes from loadPlaylist: NOT_FOUND, STALE or ERROR_LOADING, or
                // still LOADING when the loader reported failure without throwing.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the static playlist, so a LOAD must have succeeded, or
            // setCurrentPlaylist must have been called, before EXPAND is sent.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlist.id;
            // Callers must supply all four resource ids; a missing extra yields 0, which
            // getStringArray rejects with Resources.NotFoundException.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The save flag is ignored for an empty filename. A null filename still reads the
            // flag, but savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename)
                    ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                    : false;

            final Playlist expandedPlaylist;
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                expandedPlaylist = null;
                return;
            } else if (playlist != null) {
                Resources resources = this.getResources();
                if (resources != null) {
                    // Stored in the field rather than a local so that onStartCommand and onDestroy
                    // can cancel it while addTracks or build is running.
                    builder = new Playlist.PlaylistBuilder(playlist.id,
                            playlist.name);
                    if (builder != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Only the tracks come from resources; the image and the three flags are
                        // carried over unchanged from the source playlist.
                        builder.playlistImageId = playlist.playlistImageId;
                        builder.isStation = playlist.isStation;
                        builder.isLiveStream = playlist.isLiveStream;
                        builder.isRotated = playlist.isRotated;
                        expandedPlaylist = builder
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    } else {
                        expandedPlaylist = null;
                    }
                } else {
                    expandedPlaylist = null;
                }

            } else {
                expandedPlaylist = null;
            }

            // A build cancelled midway is reported as CANCELLED_EXPANDING even if it returned a
            // playlist, and currentPlaylist keeps the unexpanded one.
            if ((builder != null) && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is notified before currentPlaylist is replaced and before the
                // broadcast goes out.
                AudioService.onPlaylistExpanded(playlist);
                if (expandedPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Shoutcastradio_1615203408_a59eab105a_PlaylistManager.currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                }
                // The save runs synchronously on the same worker thread, so PLAYLIST_SAVED, or an
                // error, always follows PLAYLIST_EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else  if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
            // broadcasts ERROR_SAVING.
            Playlist playlist = Shoutcastradio_1615203408_a59eab105a_PlaylistManager.getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else  if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    /**
     * Save a playlist to internal storage.
     * @param playlist The playlist to be saved.
     * @param filename The filename to use for the saved playlist.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to the
        // error broadcast below.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onDestroy see this loader and skip cancelling it while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid arguments or a failed write; the filename, possibly null or empty, is
        // echoed so receivers can match the request.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Load the playlist from internal storage.
     * @param filename The filename to be used to load the playlist.
     * @return The loaded playlist, or null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return playlist;
        try {
            // The time is captured before open, so time spent opening the file does not count
            // toward the file's age.
            long timeNow = System.currentTimeMillis();
            loader.open(this, filename);
            // Returns null without changing status, so the status stays LOADING unless an earlier
            // step changed it.
            if (loader.isCancelled() || loader.hasFailed()) return playlist;
            // Example: a timestamp 3,600,000 ms ago with the one-day limit gives age 3,600,000,
            // which is within 86,400,000 and so fresh. A future timestamp gives a negative age and
            // is treated as stale.
            long ageMillisecs = timeNow - loader.timestamp;
            if (maxAgeMillisecs > 0) {
                if ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it works from any component and still reports the last value
     * written after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True when the last persisted status is LOADING or EXPANDING; any other status, including
     * UNKNOWN when nothing has been stored, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True when the last persisted status is SAVING or EXPANDING. A save chained after an expand
     * passes through both of these states in turn.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
}
