/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread and reports each
 * outcome to the app through local broadcasts. Each step records a PlaylistStatus both in memory
 * and in SharedPreferences, so static helpers such as isExpanding can read the last status without
 * reaching the service. A loaded or expanded playlist is kept in a static field that EXPAND and
 * SAVE then act on, so a LOAD (or setCurrentPlaylist) has to come first. ACTION_CANCEL is handled
 * in onStartCommand on the main thread, which sets a flag and cancels the active loader or builder
 * while the worker may still be busy.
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

public class Shoutcastradio_1615205874_3db89b838a_PlaylistManager extends IntentService
{
    /**
     * Name of the SharedPreferences file that holds the persisted status; the static
     * getStoredStatus reads the same file, so both sides must use this name.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager";

    // All actions are prefixed with this string
    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.";

    // Actions
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load produced no playlist; EXTRA_STATUS says why (for example STALE or
     * NOT_FOUND).
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    
    /**
     * Carries EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID only when the caller knows
     * them.
     */
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Extras
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    /**
     * A value of 0 turns off the age check; when the extra is absent, LOAD falls back to one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Keys
    private static final String STATUS_KEY = "STATUS";
    
    /**
     * Volatile because the worker thread writes it while onDestroy on the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so the playlist outlives any one service instance and can be read through
     * getCurrentPlaylist by other classes.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand cancels these objects on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Only ever set to true, so once a cancel arrives, later LOAD and EXPAND intents handled by
     * this instance report cancellation instead of running.
     */
    private volatile boolean cancelled;
    
    public Shoutcastradio_1615205874_3db89b838a_PlaylistManager()
    {
        super("Shoutcastradio_1615205874_3db89b838a_PlaylistManager");
    }

    /**
     * Passes a max age of 0, so the loaded file is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205874_3db89b838a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null whenever nothing is read: stale file, missing file, IO error, or a loader that
     * is cancelled or failed. For the first three the status is set here; for the last the status
     * stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if(playlistLoader != null)
        {
            try
            {
                // Taken before open so the age compares the file timestamp that open reads against
                // the moment loading began.
                long now = System.currentTimeMillis();

                playlistLoader.open(this, filename);
                if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
                {
                    long age = now - playlistLoader.timestamp;
                    // Example: maxAgeMillis 86400000 and a timestamp 90000000 ms ago gives age
                    // 90000000 > 86400000, so STALE. A timestamp in the future gives a negative
                    // age, which is also treated as stale.
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // AudioService is told about the playlist here, before onHandleIntent
                        // broadcasts PLAYLIST_LOADED.
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }
    
    /**
     * Returns UNKNOWN when the key is absent. Enum valueOf throws IllegalArgumentException if the
     * stored name matches no constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(settings != null && settings.contains(STATUS_KEY))
        {
            String statusValue = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusValue);
        }

        return status;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from write all end in
     * ERROR_SAVING and an error broadcast. SAVED and the saved broadcast are sent only after write
     * returns.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean errorSaving = true;
        if(playlist != null)
        {
            if(filename != null && !"".equals(filename))
            {
                setStatus(PlaylistStatus.SAVING);

                // Replaces the shared loader field, so onDestroy and cancel now act on this
                // writer.
                playlistLoader = new Playlist.PlaylistLoader(playlist);
                if(playlistLoader != null)
                {
                    try
                    {
                        playlistLoader.write(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        errorSaving = false;
                        broadcastPlaylistSaved(filename);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(errorSaving)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so a static status query made right after this call already
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(settings != null)
        {
            SharedPreferences.Editor editor;
            editor = settings.edit();
            if(editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers set the status before calling this.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any broadcast; onCreate runs before onHandleIntent and
        // onStartCommand.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the loader is left alone, so only a load in progress is
        // marked cancelled when the service is destroyed.
        if(status != PlaylistStatus.SAVING)
        {
            if(playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
            {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * These checks read the persisted status rather than a live service, so they report the last
     * status written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper)
    {
        return getStoredStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = getStoredStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = getStoredStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * IntentService calls this on one worker thread, one queued intent at a time, so LOAD, EXPAND
     * and SAVE never overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            final String action = intent.getAction();

            if(ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if(filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checks all three cancel sources because a cancel can come from the main
                    // thread while loadPlaylist is running.
                    if(!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            if(playlist != null)
                            {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist get this playlist.
                                currentPlaylist = playlist;
                                playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                                playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(playlistLoadedIntent);
                            }
                        }
                        else
                        {
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or still LOADING if the loader failed without an
                            // exception.
                            playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(playlistNotLoadedIntent);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // Reached for a null or empty filename; nothing is opened.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if(ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Copied once, so a setCurrentPlaylist call during expansion does not change which
                // playlist is expanded.
                final Playlist expandPlaylist = currentPlaylist;
                if(expandPlaylist != null)
                {
                    final String expandingId = expandPlaylist.id;
                    Playlist expandedPlaylist = null;
                    // Each id defaults to 0 when the extra is missing; Resources.getStringArray
                    // throws NotFoundException for an id that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving whatever the extra says. A null filename
                    // is not equal to "", so the extra still applies and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandPlaylist.id);
                        return;
                    }
                    else if(expandPlaylist != null)
                    {
                        Resources res = getResources();
                        if(res != null)
                        {
                            // The builder keeps the current playlist's id and name, takes its
                            // metadata over, and gets tracks from the four parallel resource
                            // arrays.
                            playlistExpander = new Playlist.PlaylistBuilder(expandPlaylist.id, expandPlaylist.name);
                            if(playlistExpander != null)
                            {
                                String[] tracks = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlistExpander.description = expandPlaylist.description;
                                playlistExpander.artwork = expandPlaylist.artwork;
                                playlistExpander.author = expandPlaylist.author;
                                playlistExpander.website = expandPlaylist.website;
                                expandedPlaylist = playlistExpander.addTracks(tracks, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked before the success branch, so a cancel during building is reported
                    // as CANCELLED_EXPANDING even if build returned a playlist.
                    if(playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandingId);

                    }
                    else if(expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandPlaylist);
                        if(expandedPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swapped in before the broadcast so receivers read the expanded
                            // playlist; a save that follows writes this same object.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(expandedIntent);
                        }

                        if(saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandingId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static playlist; if no playlist is loaded yet, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if(ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches work already
     * running on the worker thread. The CANCEL intent is still passed on and queued, and
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if(playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if(playlistExpander != null)
                    playlistExpander.cancel();

                // Asks the service to stop; onDestroy then cancels any loader or builder still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
