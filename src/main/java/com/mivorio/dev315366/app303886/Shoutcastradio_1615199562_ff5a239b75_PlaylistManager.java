/*
 * Runs playlist jobs on the IntentService worker thread: it loads a playlist file, expands the
 * loaded playlist with tracks from string-array resources, and saves it. Results go out as local
 * broadcasts, and each step's status is persisted in shared preferences. onHandleIntent picks the
 * job from the intent action. LOAD stores its result in the static loadedPlaylist, which EXPAND
 * and SAVE then read, so a LOAD (or setLoadedPlaylist) must come first. Cancel intents are caught
 * in onStartCommand on the main thread while a job may be running, which is why the fields both
 * threads touch are volatile. Other components query the persisted status through readStatus and
 * the is* helpers.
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

public class Shoutcastradio_1615199562_ff5a239b75_PlaylistManager
    extends IntentService
{
    /**
     * Namespace for actions and broadcasts, also returned by getKeyPrefix. Extras use the separate
     * EXTRA_KEY_PREFIX namespace.
     */
    private static final String BASE_KEY_PREFIX =
        "com.mivorio.dev315366.app303886.Shoutcastradio_1615199562_ff5a239b75.PlaylistManager.";

    /**
     * readStatus opens the same preferences file, so callers can read the last status without
     * binding to the service.
     */
    private static final String PREFS_NAME =
        "com.mivorio.dev315366.app303886.Shoutcastradio_1615199562_ff5a239b75.PlaylistManager";

    private static final String EXTRA_KEY_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.";

    public static String getKeyPrefix()
    {
        return BASE_KEY_PREFIX;
    }

    // the playlist currently in use
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Replaced by every load and save. A cancel therefore reaches whichever loader was created
     * last. It is volatile because onStartCommand writes its state from the main thread.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    /**
     * Only EXPAND sets this. onStartCommand and onDestroy call cancel() on it while it builds.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Holds the value last passed to setStatus. The not-loaded and error broadcasts copy its name
     * into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and never cleared here. Once set, any later LOAD or EXPAND
     * handled by this instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    private static final String KEY_PLAYLIST_STATUS = "STATUS";

    public static final String ACTION_LOAD = BASE_KEY_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = BASE_KEY_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = BASE_KEY_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = BASE_KEY_PREFIX + "action.CANCEL";

    // intent extras
    // params for LOAD
    public static final String EXTRA_FILENAME = EXTRA_KEY_PREFIX + "extra.FILENAME"; // also used by SAVE
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_KEY_PREFIX + "extra.MAX_AGE_MILLISECS";
    // params for EXPAND
    public static final String EXTRA_FILES_RES_ID = EXTRA_KEY_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_KEY_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_KEY_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_KEY_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_KEY_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_LOADED = BASE_KEY_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BASE_KEY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BASE_KEY_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BASE_KEY_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BASE_KEY_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATUS = EXTRA_KEY_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_KEY_PREFIX + "extra.PLAYLIST_ID";


    public Shoutcastradio_1615199562_ff5a239b75_PlaylistManager()
    {
        // The name is used for the IntentService worker thread.
        super(Shoutcastradio_1615199562_ff5a239b75_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before any intent is delivered, so every broadcast helper can rely on this
        // field being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A pending or running loader is marked cancelled on destroy, except while SAVING, so an
        // in-progress write is left to finish.
        if (status != PlaylistStatus.SAVING && fileHandler != null &&
            (fileHandler.isPending() || fileHandler.isRunning()))
        {
            fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent carries no action and is ignored.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            Playlist loaded = null;
            // A missing or empty filename fails at once. With a null filename, broadcastError
            // omits EXTRA_FILENAME.
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Returns null when the file is stale, missing, unreadable or cancelled. loadPlaylist
            // has already set the matching status.
            loaded = loadPlaylist(filename, maxAgeMillis);
            // The load blocks, so cancellation is rechecked afterwards. A cancel arriving during
            // the read is seen here instead of publishing the playlist.
            if (cancelled || ((fileHandler != null) && fileHandler.isCancelled()) ||
                ((expander != null) && expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (loaded != null)
            {
                // Publishing to the static field makes the playlist visible to getLoadedPlaylist
                // callers and to later EXPAND or SAVE jobs.
                setLoadedPlaylist(loaded);
                broadcastPlaylistLoaded(filename, loadedPlaylist.id);
            }
            else
            {
                // Receivers tell the reason apart by EXTRA_STATUS: STALE, NOT_FOUND or
                // ERROR_LOADING. It stays LOADING if the loader reported failure without throwing.
                broadcastPlaylistNotLoaded(filename);
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Resource ids default to 0 when an extra is missing.
            int filesresid = 0, titlesresid = 0, descriptionsresid = 0, trackTypesResid = 0;
            String filename = "";
            boolean saveAfterExpanding = false;
            Playlist expanded = null;

            Playlist loaded = getLoadedPlaylist();
            if (loaded != null)
            {
                final String playlistId = loaded.id;
                filesresid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesresid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsresid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving requires the flag plus a filename that is not "". A null filename still
                // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                // Reads the volatile flag once, so this check uses a single consistent value.
                final boolean cancelled_ = (this.cancelled);
                if (cancelled_)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loaded.id);
                    expanded = null;
                    return;
                }
                else if (loaded != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // The builder is stored in the field before building, so a cancel from
                        // onStartCommand or onDestroy can stop it mid-build.
                        if ((expander = new Playlist.PlaylistBuilder(loaded.id, loaded.name)) != null)
                        {
                            // All four resource ids are required. getStringArray throws
                            // Resources.NotFoundException for an unknown id such as the default 0.
                            String [] files = resources.getStringArray(filesresid);
                            String [] titles = resources.getStringArray(titlesresid);
                            String [] descriptions = resources.getStringArray(descriptionsresid);
                            String [] trackTypes = resources.getStringArray(trackTypesResid);

                            Playlist.PlaylistBuilder builder = expander;
                            // Cache, error-limit, age and backup settings carry over from the
                            // current playlist. Only the tracks come from the resources.
                            builder.minCacheTimeHours = loaded.minCacheTimeHours;
                            builder.maxErrors = loaded.maxErrors;
                            builder.maxAgeDays = loaded.maxAgeDays;
                            builder.backupId = loaded.backupId;
                            expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Building may have been cut short by cancel(), so cancellation is checked before
                // publishing the result.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is handed the pre-expansion playlist before the static field is
                    // replaced with the expanded one.
                    AudioService.onPlaylistExpanded(loaded);
                    setLoadedPlaylist(expanded);
                    broadcastPlaylistExpanded(loadedPlaylist.id);

                    // The save runs on the same worker thread. Its SAVING, then SAVED or
                    // ERROR_SAVING, status overwrites EXPANDED.
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expanded, filename);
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
                // Expansion needs a loaded playlist. Without one, the error broadcast carries no
                // filename and no playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever the static playlist currently is. A null playlist or filename ends in
            // ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // apdorojama metode onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // cancel requests are handled here so that they reach a job already running in onHandleIntent
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            // The flag and the cancelled loader state are what a running onHandleIntent checks
            // after its blocking call. stopSelf then ends the service, which leads to onDestroy.
            cancelled = true;
            if (fileHandler != null)
                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // super queues every intent for onHandleIntent, including CANCEL, which is a no-op there.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistLoaded(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        // The LocalBroadcastManager delivers only to receivers registered in this process.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a stale file from a missing or unreadable one.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Null values are left out rather than stored, so receivers see the extra as absent.
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, which is acceptable because
        // setStatus is only called from onHandleIntent on the worker thread.
        SharedPreferences shared = getSharedPreferences(PREFS_NAME, 0);
        if (shared != null)
        {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory status, used by the broadcasts, in step with the persisted one, used by
     * readStatus.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(KEY_PLAYLIST_STATUS, status);
    }

    /**
     * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, 0);
        if (shared != null && shared.contains(KEY_PLAYLIST_STATUS))
        {
            String statusStr = shared.getString(KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
            retval = PlaylistStatus.valueOf(statusStr);
        }
        return retval;
    }

    /**
     * These read the persisted value, so a service killed mid-load still reports LOADING here
     * until a later setStatus overwrites it.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static storage outlives any service instance and is shared by every caller of
     * getLoadedPlaylist.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1615199562_ff5a239b75_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes maxAgeMillis > 0 false in loadPlaylist. fresh then stays true, so
        // any existing file is read.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist retval = null;
        boolean fresh = true;
        // Stored in the field so onStartCommand and onDestroy can mark it cancelled during open or
        // read.
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler == null)
            return retval;

        try
        {
            // Captured before open, so the file's age is measured from when the load began.
            long millis = System.currentTimeMillis();
            fileHandler.open(this, filename);
            if (!fileHandler.isCancelled() && !fileHandler.hasFailed())
            {
                // Example: with the one-day default of 86,400,000 ms and a timestamp 25 hours old,
                // the difference is 90,000,000, so the file is stale. A negative difference means
                // a future timestamp, which also counts as stale.
                long diffMillis = millis - fileHandler.timestamp;
                if (maxAgeMillis > 0 &&
                    (diffMillis < 0 || diffMillis > maxAgeMillis))
                {
                    fresh = false;
                }

                if (fresh)
                {
                    // FRESH is set only after the read completes, and AudioService receives the
                    // playlist just read.
                    retval = fileHandler.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(retval);
                }
                else
                {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException. It is caught first so a missing
            // file reports NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return retval;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Invalid input skips straight to the error tail below.
        if (playlist != null &&
            filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // A loader wrapping the playlist does the writing. Because status is SAVING, onDestroy
            // leaves it running.
            fileHandler = new Playlist.PlaylistLoader(playlist);
            if (fileHandler == null)
                return;

            try
            {
                fileHandler.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error status and broadcast below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException from the write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}
