/*
 * Loads a playlist from a file, expands the current playlist with tracks listed in string-array
 * resources, and saves a playlist to a file, reporting each outcome through local broadcasts.
 * onStartCommand runs on the main thread and acts on cancel requests at once, while onHandleIntent
 * takes the other actions one at a time on the IntentService worker thread. Each status change is
 * written to private shared preferences, so the static getStatus helpers can read progress from
 * any context. The static currentPlaylist carries data between requests: load and expand replace
 * it, and expand and save use it as input.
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
 * This service is used to expand, load and save playlists.
 */
public class Shoutcastradio_1615203667_55d8def1fc_PlaylistManager extends IntentService
{
    /**
     * Used both as the shared preferences file name and as the prefix of every action and
     * broadcast name, while extra keys are built on the shorter EXTRA_PREFIX below.
     */
    private final static String PREFS_NAME =
        "com.mivorio.dev315366.app303886.Shoutcastradio_1615203667_55d8def1fc.PlaylistManager";

    private final static String EXTRA_PREFIX =
        "com.mivorio.dev315366.app303886.PlaylistManager";

    /*package*/ final static String EXTRA_TITLES_RES_ID =
        EXTRA_PREFIX + ".extra.TITLES_RES_ID";

    /*package*/ final static String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

    /*package*/ final static String EXTRA_FILES_RES_ID =
        EXTRA_PREFIX + ".extra.FILES_RES_ID";

    /*package*/ final static String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

    /*package*/ final static String EXTRA_FILENAME =
        EXTRA_PREFIX + ".extra.FILENAME";

    /*package*/ final static String EXTRA_MAX_AGE_IN_MILLISECS =
        EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    /*package*/ final static String EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + ".extra.PLAYLIST_ID";

    /*package*/ final static String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    /*package*/ final static String EXTRA_STATUS =
        EXTRA_PREFIX + ".extra.STATUS";

    // One day
    private final static long DEFAULT_MAX_AGE_IN_MILLISECS = 86400000L;

    /**
     * Preference key whose value is the name() of the latest PlaylistStatus.
     */
    private final static String STATUS = "STATUS";
    private final static String ACTION_EXPAND = PREFS_NAME + ".action.EXPAND";
    private final static String ACTION_LOAD = PREFS_NAME + ".action.LOAD";
    private final static String ACTION_SAVE = PREFS_NAME + ".action.SAVE";
    private final static String ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";

    /*package*/ final static String BROADCAST_ERROR =
        PREFS_NAME + ".broadcast.ERROR";

    /*package*/ final static String BROADCAST_PLAYLIST_LOADED =
        PREFS_NAME + ".broadcast.PLAYLIST_LOADED";

    /*package*/ final static String BROADCAST_PLAYLIST_EXPANDED =
        PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";

    /*package*/ final static String BROADCAST_PLAYLIST_NOT_LOADED =
        PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    /*package*/ final static String BROADCAST_PLAYLIST_SAVED =
        PREFS_NAME + ".broadcast.PLAYLIST_SAVED";

    /**
     * Written on the main thread by onStartCommand and read by the worker in onHandleIntent, so
     * volatile makes the write visible. Once set it stays true for this service instance, so later
     * load or expand requests handled by the same instance report cancellation.
     */
    private volatile boolean cancelled = false;
    /**
     * In-memory copy of the last status; broadcastError and broadcastPlaylistNotLoaded send its
     * name, so it must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because the worker creates these objects while the main thread may cancel them from
     * onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private LocalBroadcastManager broadcaster;
    /**
     * Static because an IntentService stops itself once its queue is empty, so a playlist loaded
     * by one instance must still be there for later EXPAND or SAVE requests.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1615203667_55d8def1fc_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.class.getSimpleName());
    }

    /*package*/ static PlaylistStatus getStatus(
            final ContextWrapper contextWrapper)
    {
        // UNKNOWN is returned when the preferences file or the key does not exist yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE
        );

        if (prefs != null && prefs.contains(STATUS))
        {
            final String name = prefs.getString(
                STATUS, PlaylistStatus.UNKNOWN.name()
            );

            // setStatus stores value.name(), so names it wrote map back to the same constant; a
            // stored name that matches no constant makes valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf(name);
        }

        return result;
    }

    /*package*/ static boolean isLoadingOrExpanding(
            final ContextWrapper contextWrapper)
    {
        // Reads the persisted status, so it reports the last status written, not whether a worker
        // is running now.
        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING;
    }

    /*package*/ static boolean isExpanding(
            final ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /*package*/ static boolean isSavingOrExpanding(
        final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Matches the start of every action and broadcast name built from PREFS_NAME.
     */
    public static String getPrefix()
    {
        return PREFS_NAME + ".";
    }

    /**
     * Returns the parsed playlist only if the file opens, is not cancelled and passes the age
     * check, and returns null otherwise. For example, with a limit of 86400000 ms, a file modified
     * two hours ago has an age of 7200000, so it is read and marked FRESH; one modified 25 hours
     * ago has an age of 90000000, so it is marked STALE. A limit of zero or less skips the check,
     * and a modification time in the future gives a negative age, which counts as STALE when a
     * limit applies.
     */
    private Playlist loadPlaylist(
            final String filename,
            final long maxAgeInMillis)
    {
        // Stored in the field before opening, so a cancel arriving during open can reach this
        // loader.
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;

        if (loader != null)
        {
            try
            {
                // Taken before open, so time spent opening the file is not counted in the age.
                long currentTime = System.currentTimeMillis();
                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.isCancelled())
                {
                    long lastModified = loader.lastModified;
                    long age = currentTime - lastModified;

                    if (maxAgeInMillis <= 0 ||
                        (age >= 0 && age <= maxAgeInMillis))
                    {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent decides
                        // whether to broadcast it.
                        AudioService.onPlaylistLoaded(result);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fileNotFound)
            {
                // Caught before IOException because it is a subclass; a missing file gives
                // NOT_FOUND and a null result, which onHandleIntent reports as not loaded.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException failure)
            {
                failure.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(
            final Playlist playlist,
            final String filename)
    {
        // Starts true and is cleared only after write returns, so a null playlist, a null or empty
        // filename or a failed write all end in ERROR_SAVING.
        boolean error = true;

        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try
                {
                    loader.write(this, filename);
                    error = false;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException failure)
                {
                    failure.printStackTrace();
                }
            }
        }

        if (error)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError reads the status field, so the status is set first and the broadcast
            // carries ERROR_SAVING.
            broadcastError(filename, null);
        }
    }

    private void setStatus(
            final PlaylistStatus status)
    {
        // The field is updated before saving, so broadcasts sent next carry the new value.
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(
            final String key,
            final PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes to disk before returning, which blocks the worker thread rather
                // than the main thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(
            final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(
        final String filename,
        final String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can tell from the status which step failed or was cancelled; filename and id
        // are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    /*package*/ static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /*package*/ static void setCurrentPlaylist(
        final Playlist currentPlaylist)
    {
        // Lets other classes in the package supply the playlist that EXPAND and SAVE work on.
        Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /*package*/ static Intent createLoadIntent(
        Context context,
        final String filename)
    {
        // Explicit intent naming this service, so it is delivered to onStartCommand and then
        // queued for onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Shoutcastradio_1615203667_55d8def1fc_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);

        // Make sure over-age playlists will get loaded
        intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);

        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast method uses this, and onCreate runs before the first onStartCommand or
        // onHandleIntent call.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Don't interrupt saving by cancelling the loader
        if (status != PlaylistStatus.SAVING && loader != null &&
            (loader.isLoading() || loader.isSaving()))
        {
            // The state is set directly on the loader instead of using the cancelled flag, which
            // only onHandleIntent checks.
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }

        if (expander != null &&
            (expander.isExpanding() || expander.isDone()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // Runs on the worker thread; the intent queue makes load, expand and save requests run
            // strictly one after another.
            if (ACTION_LOAD.equals(action))
            {
                // Set before the filename check, so an empty request passes through LOADING before
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                    EXTRA_FILENAME
                );

                // Without this extra the one-day default applies; createLoadIntent passes 0 to
                // turn the age check off.
                final long maxAgeInMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_IN_MILLISECS,
                    DEFAULT_MAX_AGE_IN_MILLISECS
                );

                if (filename != null && !"".equals(filename))
                {
                    final Playlist result = loadPlaylist(
                        filename,
                        maxAgeInMillis
                    );

                    // If the load process finished and wasn't cancelled externally
                    if (!cancelled && (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled()))
                    {
                        // A null result covers STALE, NOT_FOUND and ERROR_LOADING, and the status
                        // sent with the broadcast tells which.
                        if (result != null)
                        {
                            broadcastPlaylistLoaded(result, filename);
                        }
                        else
                        {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                    else
                    {
                        // A cancel replaces whatever status loadPlaylist set.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so the rest of the expansion uses one playlist even if the
                // static field changes.
                Playlist source = currentPlaylist;

                if (source != null)
                {
                    final String playlistId = source.playlistId;
                    Playlist complete = null;

                    // Each resource id defaults to 0, and Resources.getStringArray throws
                    // NotFoundException for an id of 0, so callers must supply all four ids.
                    int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0
                    );

                    int descResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0
                    );

                    int filesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0
                    );

                    int typesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0
                    );

                    final String filename = intent.getStringExtra(
                        EXTRA_FILENAME
                    );

                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean savePlaylist =
                        !"".equals(filename) &&
                        intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false
                        );

                    // A cancel that arrived before the build stops here with CANCELLED_EXPANDING
                    // and the source's id, and no expander is created.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.playlistId);
                        return;
                    }
                    else
                    {
                        if (source != null)
                        {
                            Resources resources = getResources();

                            if (resources != null)
                            {
                                // The builder is keyed by the source's id and root path, and the
                                // source's URL, title, folder and media directory are copied so
                                // the expanded playlist keeps them.
                                expander = new Playlist.PlaylistBuilder(
                                    source.playlistId, source.rootPath
                                );

                                if (expander != null)
                                {
                                    final String[] filenames = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descResId);
                                    final String[] trackTypes = resources.getStringArray(typesResId);
                                    expander.sourceUrl = source.sourceUrl;
                                    expander.title = source.title;
                                    expander.folder = source.folder;
                                    expander.mediaDir = source.mediaDir;
                                    complete = expander.addTracks(
                                        filenames,
                                        titles,
                                        descriptions,
                                        trackTypes
                                    ).build();
                                }
                            }
                        }
                    }

                    // Detects a cancel sent from onStartCommand while tracks were being added or
                    // built.
                    if (expander == null || !expander.isCancelled())
                    {
                        if (complete != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the source playlist, while
                            // broadcastPlaylistExpanded below makes the built playlist current.
                            AudioService.onPlaylistExpanded(source);

                            if (complete != null)
                            {
                                broadcastPlaylistExpanded(complete);
                            }

                            // Saving runs after the broadcast, so the status moves from EXPANDED
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            if (savePlaylist)
                            {
                                savePlaylist(complete, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again when its arguments are valid, and ERROR_SAVING
                // otherwise.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME)
                );
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Carries the status so receivers can tell a stale file from a missing or unreadable one.
     */
    private void broadcastPlaylistNotLoaded(
            final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(
            final Playlist playlist,
            final String filename)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so a receiver that calls getCurrentPlaylist on delivery sees
            // this playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(
            final Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The built playlist replaces the source as the current one before receivers are told.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
            broadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy instead of waiting behind it.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which cancels the loader and expander as well, and
                // IntentService then quits its worker queue.
                this.stopSelf();
            }
        }

        // The base class queues the intent for onHandleIntent, where a cancel action does nothing
        // more.
        return super.onStartCommand(intent, flags, startId);
    }
}
