/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService's worker
 * thread, and reports each outcome to in-app receivers through LocalBroadcastManager. Loading
 * reads a stored playlist through Playlist.PlaylistLoader and may reject it by age. Expanding
 * rebuilds the shared static currentPlaylist with tracks from string-array resources and can then
 * save it. Saving writes currentPlaylist back through a loader. Each step records a PlaylistStatus
 * both in a field and in SharedPreferences, which other components poll through the static read
 * helpers; cancel intents are acted on in onStartCommand by flagging the active loader or builder.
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

public class Shoutcastradio_1615204311_083f7baf0a_PlaylistManager extends IntentService {
    /**
     * Prefix for the request actions and the outgoing broadcast actions; getActionPrefix exposes
     * it so receivers can match the broadcasts.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.";
    /**
     * Extras use a shorter prefix than actions, so extra keys must always be built from this
     * constant and never from ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the private SharedPreferences file that holds the persisted status under the key
     * "STATUS".
     */
    private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager";
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the reader during a load and the writer during a save; onStartCommand and onDestroy
     * reach it from the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a cancel intent and never cleared, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives this service, which is destroyed whenever its queue empties;
     * it is replaced on each successful load or expand broadcast.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1615204311_083f7baf0a_PlaylistManager() {
        super("Shoutcastradio_1615204311_083f7baf0a_PlaylistManager");
    }

    /**
     * Sets max age 0, which makes loadPlaylist skip the staleness check entirely, unlike the
     * one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while status is SAVING, so destroying the service never cuts
        // off a playlist write.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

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
                // Defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                if(filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins even if the load returned a playlist, and a builder still
                    // flagged from an earlier cancelled expand also counts.
                    if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        // A null playlist here means loadPlaylist set STALE, NOT_FOUND or
                        // ERROR_LOADING, or left LOADING when the loader reported failure without
                        // an exception.
                        if(playlist != null)
                        {
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                        else
                        {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
                else
                {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if(ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                String oldPlaylistId = null;
                // Snapshot of the static field, so a load or expand broadcast that replaces
                // currentPlaylist cannot change which playlist this run expands.
                Playlist thisPlaylist = currentPlaylist;

                if(thisPlaylist != null)
                {
                    oldPlaylistId = thisPlaylist.id;

                    // Each id names a string-array resource passed to getStringArray below; 0 is
                    // the default when an extra is missing.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty-string test, since "".equals(null) is
                    // false; savePlaylist then rejects it and broadcasts ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thisPlaylist.id);
                        return;
                    }
                    else if(thisPlaylist != null)
                    {
                        final Resources resources = getResources();
                        if(resources != null)
                        {
                            // The builder is published in the field before tracks are added, so a
                            // cancel arriving during addTracks can reach it.
                            expander = new Playlist.PlaylistBuilder(thisPlaylist.id, thisPlaylist.name);
                            if(expander != null)
                            {
                                String[] fileData = resources.getStringArray(filesResId);
                                String[] titleData = resources.getStringArray(titlesResId);
                                String[] descriptionData = resources.getStringArray(descriptionsResId);
                                String[] trackTypeData = resources.getStringArray(trackTypesResId);
                                // Carries the old playlist's display fields over, so only the
                                // track list differs in the rebuilt playlist.
                                expander.title = thisPlaylist.title;
                                expander.description = thisPlaylist.description;
                                expander.subtitle = thisPlaylist.subtitle;
                                expander.artwork = thisPlaylist.artwork;

                                playlist = expander.addTracks(fileData, titleData, descriptionData, trackTypeData).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled build reports CANCELLED_EXPANDING
                    // even if build() returned a playlist.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    else
                    {
                        if(playlist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the snapshot taken before expanding, while
                            // receivers get the rebuilt playlist below.
                            AudioService.onPlaylistExpanded(thisPlaylist);

                            if(playlist != null)
                            {
                                broadcastPlaylistExpanded(playlist);
                            }

                            if(saveAfterExpanding)
                            {
                                // Runs after the broadcast has made the expanded playlist current,
                                // so saving writes the same object receivers now see.
                                savePlaylist(playlist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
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
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist sets SAVING again and reports ERROR_SAVING when currentPlaylist is
                // null or the filename is null or empty.
                savePlaylist(playlist, filename);
            }
            else if(ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null)
        {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect while the worker is still busy with an earlier intent.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent later meets it and does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The static helpers read the persisted status, not the field, so they work from any component
     * without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if(loader != null)
        {
            try {
                // The time is taken before open, so a slow open makes the computed age slightly
                // smaller.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);

                if(loader.isCancelled() || loader.hasFailed())
                {
                    // Leave playlist null
                }
                else
                {
                    // Age is measured from loader.timestamp as it stands after open.
                    final long age = now - loader.timestamp;
                    // A timestamp in the future also counts as stale. Example: with max age
                    // 86,400,000 ms and a timestamp two days old, age is 172,800,000, so status
                    // becomes STALE and null is returned.
                    if(maxAge > 0 && (age < 0L || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean success = false;
        // Invalid input skips the write and falls through to the error broadcast below.
        if(playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            try {
                // The writer replaces the field, so cancel and onDestroy now act on it; onDestroy
                // leaves it alone while status is SAVING.
                loader = new Playlist.PlaylistLoader(playlist);
                if(loader != null)
                {
                    loader.write(this, filename);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                else
                    return;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }

        // Reached with success false after an IOException or any rejected input.
        if(!success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Status must be set before any broadcast, because the broadcast helpers copy status.name()
     * into the intent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes synchronously, so the static read helpers see the new status as soon as
        // this returns.
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // Assigned before sending, so receivers that call getCurrentPlaylist in response already
        // get the new playlist.
        currentPlaylist = playlist;
        loadedIntent.putExtra(EXTRA_FILENAME, filename);
        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(loadedIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        errorIntent.addCategory("android.intent.category.DEFAULT");
        // The status name tells receivers why nothing loaded, for example STALE or NOT_FOUND.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        errorIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = playlist;
        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(loadedIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory("android.intent.category.DEFAULT");
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(savedIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory("android.intent.category.DEFAULT");
        // Filename and playlist id are added only when known, so receivers must allow either extra
        // to be absent.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(errorIntent);
    }


    /**
     * Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if(prefs != null)
            if(prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    private void saveStatus(String name, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code replace the shared playlist that expand and save requests operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
