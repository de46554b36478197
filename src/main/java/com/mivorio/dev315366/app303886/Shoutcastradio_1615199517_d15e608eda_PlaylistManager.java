/*
 * Runs playlist jobs on a background worker thread, one request at a time: it loads a playlist
 * from a file, expands the current playlist with tracks from resource string arrays, and saves a
 * playlist to a file, reporting each outcome through local broadcasts. onHandleIntent dispatches
 * each queued request by action. A cancel request is caught earlier, in onStartCommand on the main
 * thread, so it can flag the loader or expander that the worker is using. The current playlist
 * lives in a static field that the load, expand and save steps and outside callers share. Status
 * is kept in a volatile field and also written to SharedPreferences, so the static query helpers
 * can read it from any context. An expand works on the current playlist, so a load or
 * setCurrentPlaylist must come before it.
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

public class Shoutcastradio_1615199517_d15e608eda_PlaylistManager
        extends IntentService {
    /**
     * Static, so it outlives a service instance within the process. It is set by a successful
     * load, by a successful expand or by setCurrentPlaylist, and it is read by the expand and save
     * handlers.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread. It
     * mirrors the value persisted under STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Used for both loading and saving. The main thread writes its state directly to cancel it, so
     * it must be visible across threads.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistBuilder playlistExpander = null;
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Set on the main thread when a cancel arrives, and nothing in this class clears it, so every
     * later load or expand on this instance reports a cancellation.
     */
    private volatile boolean cancelRequested = false;

    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager";

    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every broadcast action shares the getPrefix() prefix, so receivers can filter on it.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

    // One day.
    private static final long MAX_AGE_DEFAULT_MILLISECS = 86400000L;

    public Shoutcastradio_1615199517_d15e608eda_PlaylistManager() {
        super("Shoutcastradio_1615199517_d15e608eda_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public static String getPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.";
    }

    private static final String ACTION_LOAD = getPrefix() + "action.LOAD";

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check only
     * applies when the age limit is above zero. An intent that lacks the extra gets the one-day
     * default instead.
     */
    static Intent createLoadIntent(Context instance,
                                   String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, instance, Shoutcastradio_1615199517_d15e608eda_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread even while the worker is busy, which is how a cancel
            // can reach a load or expand that is in progress. The loader's state is set directly,
            // while the expander is told to cancel.
            if (ACTION_CANCEL.equals(action) == true) {
                cancelRequested = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The super call still queues the intent, so a cancel also reaches onHandleIntent later,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Pending or running work is cancelled when the service is destroyed. A loader is spared
        // while the status is SAVING, so a write that is under way is not interrupted. The
        // expander is cancelled regardless of status.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) &&
                ((playlistLoader.isPending() == true) || (playlistLoader.isRunning() == true))) {
            playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if ((playlistExpander != null) &&
                ((playlistExpander.isPending() == true) ||
                        (playlistExpander.isRunning() == true))) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Actions that match none of the branches are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action) == true) {
                handleActionLoad(
                        intent.getStringExtra(EXTRA_FILENAME),
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT_MILLISECS));
            }
            else {
                if (ACTION_EXPAND.equals(action) == true) {
                    // A missing resource id extra defaults to 0, which is not a valid resource id,
                    // so getStringArray in handleActionExpand throws Resources.NotFoundException.
                    handleActionExpand(intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0),
                            intent.getStringExtra(EXTRA_FILENAME),
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                }
                else {
                    if (ACTION_SAVE.equals(action) == true) {
                        handleActionSave(intent.getStringExtra(EXTRA_FILENAME));
                    }
                    else {
                        if (ACTION_CANCEL.equals(action) == true) {
                            // Cancellation is handled in onStartCommand().
                        }
                    }
                }
            }
        }
    }

    private void handleActionLoad(String filename,
                                  long maxAgeMilliseconds) {
        // LOADING is persisted first so that isLoadingOrExpanding reports true while the file is
        // being read.
        setStatus(PlaylistStatus.LOADING);
        // A null or empty filename ends the request at once with ERROR_LOADING. The error
        // broadcast carries no filename when it is null.
        if ((filename == null) || ("".equals(filename) == true)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
        // Cancellation is checked after the load, and any of the three flags wins. A playlist that
        // was read anyway is not broadcast, although loadPlaylist may already have passed it to
        // AudioService.
        if ((cancelRequested == true) ||
                ((playlistLoader != null) && (playlistLoader.isCancelled() == true)) ||
                ((playlistExpander != null) && (playlistExpander.isCancelled() == true))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        }
        else {
            // A null playlist leaves the status that loadPlaylist set (STALE, NOT_FOUND or
            // ERROR_LOADING), or LOADING if the loader was cancelled or failed. That status name
            // goes out with the broadcast.
            if (playlist != null) {
                broadcastPlaylistLoaded(playlist, filename);
            }
            else {
                broadcastPlaylistNotLoaded(filename);
            }
        }
    }

    private Playlist loadPlaylist(String filename,
                                  long maxAgeMilliseconds) {
        Playlist playlist = null;
        // A new loader replaces the old one, so a cancel or onDestroy acts on this load.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before open, so the age is measured from the start of the
                // request.
                long currentTimeMilliseconds = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                long ageMilliseconds = 0;
                if ((playlistLoader.isCancelled() == true) ||
                        (playlistLoader.hasFailed() == true)) {
                    //Nothing to read.
                }
                else {
                    // For example, with a file timestamp of 1000 and a current time of 90,000,000
                    // ms, the age is 89,999,000 ms, which is over the 86,400,000 ms default, so
                    // the result is STALE. A negative age, meaning a timestamp in the future, is
                    // also treated as stale.
                    ageMilliseconds = currentTimeMilliseconds - playlistLoader.timestamp;
                    if ((maxAgeMilliseconds > 0) &&
                            ((ageMilliseconds < 0) || (ageMilliseconds > maxAgeMilliseconds))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // The playlist is read only when it is fresh, and AudioService hears of it
                        // before any broadcast is sent.
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void broadcastPlaylistLoaded(Playlist playlist,
                                         String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored as current before sending, so a receiver that calls
        // getCurrentPlaylist sees the new one.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status goes out as its enum name, which receivers can turn back into a value with
        // PlaylistStatus.valueOf.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename,
                                String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Each error broadcast carries the status that says which step failed. The filename and
        // playlist id are added only when they are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so callers need only a context, not a running service. It gives
     * UNKNOWN when nothing has been stored. valueOf throws if the stored string is not a constant
     * name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sp != null) && (sp.contains(STATUS) == true)) {
            status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True while a load or expand is in progress, as last persisted.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

    private void handleActionExpand(int filesResId,
                                    int titlesResId,
                                    int descriptionsResId,
                                    int trackTypesResId,
                                    String filename,
                                    boolean saveAfterExpanding) {
        // Works on the static current playlist. With none set, it goes straight to the
        // ERROR_EXPANDING branch below.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        String playlistId = null;
        if (playlist != null) {
            playlistId = playlist.id;
            Playlist expandedPlaylist = null;
            // A cancel that arrived before this point stops the expand before any expander is
            // built.
            if (cancelRequested == true) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            else {
                if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder keeps the source playlist's id and name, and the next lines
                        // copy its description, album, artist and image URL, so the expanded
                        // playlist replaces the source under the same identity.
                        playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                        if (playlistExpander != null) {
                            String[] files = null;
                            String[] titles = null;
                            String[] descriptions = null;
                            String[] trackTypes = null;
                            // All four arrays come from resource ids passed in the intent. An id
                            // that is missing from the resources throws here and ends the request.
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.description = playlist.description;
                            playlistExpander.album = playlist.album;
                            playlistExpander.artist = playlist.artist;
                            playlistExpander.imageUrl = playlist.imageUrl;
                            expandedPlaylist =
                                    playlistExpander.addTracks(files,
                                                       titles,
                                                       descriptions,
                                                       trackTypes)
                                                    .build();
                        }
                    }
                }
            }
            // A cancel that arrives during addTracks or build is checked after the work and
            // overrides a built result.
            if ((playlistExpander != null) &&
                (playlistExpander.isCancelled() == true)) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else {
                // AudioService is given the source playlist, while the broadcast and
                // currentPlaylist get the expanded one.
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    // A null filename passes this check but is then rejected by savePlaylist,
                    // which reports ERROR_SAVING.
                    if ((saveAfterExpanding == true) && ("".equals(filename) == false)) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist becomes current before receivers are notified.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";

    /**
     * Saves whatever playlist is current. If there is none, the result is ERROR_SAVING.
     */
    private void handleActionSave(String filename) {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, filename);
    }

    private void savePlaylist(Playlist playlist,
                              String filename) {
        if ((playlist != null) && (filename != null) && ("".equals(filename) == false)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist for writing. It is stored in the field so that
            // onDestroy, seeing SAVING, leaves it running.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the error path below. A failed guard or an IOException
                    // falls through to ERROR_SAVING.
                    return;
                }
                catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private static final String STATUS = "STATUS";

    /**
     * Both the field and the stored value are updated, so code in this instance and the static
     * helpers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(String key,
                            PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the broadcast that follows.
                spe.commit();
            }
        }
    }

    /**
     * True while a save or expand is in progress, as last persisted.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
}
