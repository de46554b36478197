/*
 * Runs playlist work one request at a time on a background worker. The work is loading a playlist
 * file, expanding the current playlist with tracks from string-array resources, and saving the
 * current playlist to a file. Each outcome is reported through local broadcasts named under a
 * shared prefix. The playlist currently in use sits in a static field that outlives any one
 * service instance and is read and replaced by the load, expand and save branches. A status value
 * is held in memory and also persisted to private shared preferences, so the static query helpers
 * can report progress from any context. Cancel requests arrive through onStartCommand on the main
 * thread and are checked by the worker after loading or expanding.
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
 * Handles queued intents in onHandleIntent one after another on a single worker thread;
 * onStartCommand and onDestroy run on the main thread and touch the same volatile fields.
 */
public class Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name is built from this prefix, while extra keys use the shorter
     * sExtraPrefix.
     */
    private static final String sActionPrefix = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.";
    private static final String sExtraPrefix = "com.mivorio.dev315366.app303886.PlaylistManager.";
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager";

    /**
     * The only key written to the PREFS_NAME preferences; its value is a PlaylistStatus constant
     * name.
     */
    private static final String STATUS_PREF_KEY = "STATUS";
    private static final String ACTION_LOAD_PLAYLIST = sActionPrefix + "action.LOAD";
    private static final String BROADCAST_PLAYLIST_LOADED = sActionPrefix + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = sActionPrefix + "broadcast.PLAYLIST_SAVED";

    private static final String ACTION_CANCEL = sActionPrefix + "action.CANCEL";

    private static final String ACTION_EXPAND_PLAYLIST = sActionPrefix + "action.EXPAND";
    private static final String BROADCAST_PLAYLIST_EXPANDED = sActionPrefix + "broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_SAVE_PLAYLIST = sActionPrefix + "action.SAVE";

    private static final String EXTRA_FILES_RES_ID = sExtraPrefix + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = sExtraPrefix + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = sExtraPrefix + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = sExtraPrefix + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = sExtraPrefix + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = sExtraPrefix + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = sExtraPrefix + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = sExtraPrefix + "extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = sExtraPrefix + "extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_ERROR = sActionPrefix + "broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = sActionPrefix + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Applies only when a load intent carries no EXTRA_MAX_AGE_MILLISECS extra at all.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000; // 86400000 milliseconds in a day

    /**
     * Static, so it is shared by every instance of this service and survives after the service is
     * destroyed; loads and expansions replace it, saves read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistBuilder expander = null;
    /**
     * Only ever set to true, in onStartCommand; nothing in this class resets it for the life of
     * the instance.
     */
    private volatile boolean cancelled = false;

    /**
     * Assigned in onCreate; every broadcast helper relies on that having run first.
     */
    private LocalBroadcastManager broadcastManager = null;

    public Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager() {
        super("Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager");
    }

    /**
     * Builds a load request for the given file; the service reads EXTRA_FILENAME and
     * EXTRA_MAX_AGE_MILLISECS back in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
    /* A max age of 0 disables the staleness check */
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the parsed playlist or null; on null the status is NOT_FOUND, ERROR_LOADING, STALE,
     * or left unchanged when the loader reports cancellation or failure after open.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before opening the file, so time spent in open does not count
                // toward the file's age.
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    return null;
                }

                // Age is measured against the loader's last-modified time; for example, with the
                // default max age of 86400000 and a file modified 90000000 ms ago, age exceeds the
                // limit and the load stops as STALE.
                long lastModified = loader.lastModified;
                long age = now - lastModified;

                // A max age of zero or less skips the check entirely; a negative age means a
                // modification time in the future and is also treated as stale.
                if (maxAgeMillis > 0) {
                    if (age < 0 || age > maxAgeMillis) {
                        setStatus(PlaylistStatus.STALE);

                        return null;
                    }
                }

                // The file is read only after the freshness check passes, so a stale file is never
                // parsed.
                Playlist playlist = loader.read(this);

                setStatus(PlaylistStatus.FRESH);

                // AudioService is told about the new playlist before the caller stores it in
                // currentPlaylist and broadcasts PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Reads the persisted status so callers outside the service can check progress; the stored
     * string must be a PlaylistStatus name, because valueOf throws on any other value.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS_PREF_KEY)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Returns the prefix shared by every action and broadcast name.
     */
    public static String getActionPrefix() {
        return sActionPrefix;
    }

    /**
     * Replaces the shared playlist that later expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Null or empty arguments fail at once with ERROR_SAVING and an error broadcast that carries
     * the filename, or no filename when it is null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);

            return;
        }

        // The status becomes SAVING before the write starts, so onDestroy sees it and leaves this
        // loader running.
        setStatus(PlaylistStatus.SAVING);

        // The loader field now points at this writer, so a cancel arriving during the write sets
        // this loader's state.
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

    /**
     * The volatile field and the persisted preference are updated together, so the in-service
     * value and getStatus agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Calls commit, which writes synchronously, so a getStatus call that follows already reads
        // the new value.
        saveStatus(STATUS_PREF_KEY, status);
    }

    /**
     * Tells local receivers which file was written.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // Uses the synchronous commit, which returns only after the value is stored.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is taken from the current status field, so callers must call setStatus with the
     * failure reason before calling this.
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

    /**
     * May be null until a load succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * An expansion also counts as loading, so this is true for both LOADING and EXPANDING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts here, because an expansion may be followed by a save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before any intent is handled, because every broadcast helper dereferences
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
// A save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            // A pending or running loader is stopped by setting its state directly, unless a save
            // is in progress.
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // The expander is cancelled whenever it is pending or running, whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without any status change or broadcast.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day; createLoadIntent always supplies 0, which
                // turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // An empty filename fails before any file access, and its error broadcast carries
                // the empty filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                boolean isCancelled = false;

                // Cancellation is checked only after loadPlaylist returns, so a cancel overrides
                // any result, including a playlist that was read successfully.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    isCancelled = true;
                }

                if (isCancelled) {
                    broadcastError(filename, null);

                    return;
                }
                // The playlist is stored before the broadcast is sent, so a receiver that calls
                // getCurrentPlaylist gets the new one.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();

                        playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                        currentPlaylist = playlist;

                        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                    }
                } else {
                    // EXTRA_STATUS tells receivers why nothing loaded, for example STALE or
                    // NOT_FOUND as set in loadPlaylist.
                    Intent playlistNotLoadedIntent = new Intent();

                    playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Expansion works on the shared playlist and needs one to be loaded or set first.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.currentPlaylist;

                // Without a current playlist there is nothing to copy, so the error broadcast has
                // neither a filename nor an id.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);

                    return;
                }

                String missingPlaylistId = currentPlaylist.id;
                Playlist expandedPlaylist = null;

                // Each resource id defaults to 0, which is not a valid resource id, so all four
                // extras must be supplied for getStringArray to succeed.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving after expansion; a null filename still passes
                // here and is then rejected by savePlaylist with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The builder copies the id and title, then the description, image, author
                        // and link, from the current playlist, and gets its tracks from the four
                        // resource arrays.
                        expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            Playlist.PlaylistBuilder builder = expander;
                            builder.description = currentPlaylist.description;
                            builder.imageUrl = currentPlaylist.imageUrl;
                            builder.author = currentPlaylist.author;
                            builder.link = currentPlaylist.link;
                            expandedPlaylist = builder
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A cancel that lands during building is seen only here, after build has returned.
                boolean isCancelled = expander != null && expander.isCancelled();

                if (isCancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, missingPlaylistId);

                    return;
                }

                // A null result, for example when getResources returned null, ends as
                // ERROR_EXPANDING with the old playlist id.
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService gets the local reference read before building; the static field
                    // is replaced with the expanded playlist just after.
                    AudioService.onPlaylistExpanded(currentPlaylist);

                    if (expandedPlaylist != null) {
                        Intent playlistExpandedIntent = new Intent();

                        playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist is stored before the broadcast, so receivers
                        // reading getCurrentPlaylist see it.
                        Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.currentPlaylist = expandedPlaylist;

                        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcastManager.sendBroadcast(playlistExpandedIntent);
                    }

                    // The save runs on the same worker call, moving the status from EXPANDED
                    // through SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // missingPlaylistId holds the id captured before building, so the error names
                    // the playlist that failed to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, missingPlaylistId);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whatever is currently shared; savePlaylist rejects a null playlist with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent is delivered, before the intent is queued, so a
     * cancel reaches a running worker at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Volatile, so the worker thread sees this at its next check.
                cancelled = true;

                if (loader != null) {
                    // The loader is cancelled by setting its state field directly, not through a
                    // method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the service to stop; onDestroy then cancels any pending or running loader
                // or expander.
                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent, so cancel intents are queued too
        // and reach the no-op branch there.
        return super.onStartCommand(intent, flags, startId);
    }
}
