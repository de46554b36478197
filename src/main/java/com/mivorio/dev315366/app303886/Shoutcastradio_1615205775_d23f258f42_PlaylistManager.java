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
 * Service that loads, saves, and expands playlists.
 * <p/>
 * A {@link android.content.Intent} can be passed to this class with one of the following actions:
 * <ul>
 * <li> {@link #ACTION_LOAD} -&gt; Load a playlist
 * <li> {@link #ACTION_SAVE} -&gt; Save the current playlist
 * <li> {@link #ACTION_CANCEL} -&gt; Cancel the currently running load/expand operation
 * <li> {@link #ACTION_EXPAND} -&gt; Expand the currently loaded playlist.
 * </ul></p>
 * <p/>
 * After processing an intent, a local broadcast is sent using one
 * of the following actions:
 * <ul>
 * <li> {@link #BROADCAST_PLAYLIST_LOADED}
 * <li> {@link #BROADCAST_PLAYLIST_NOT_LOADED}
 * <li> {@link #BROADCAST_PLAYLIST_SAVED}
 * <li> {@link #BROADCAST_PLAYLIST_EXPANDED}
 * <li> {@link #BROADCAST_ERROR}
 * </ul></p>
 */
public class Shoutcastradio_1615205775_d23f258f42_PlaylistManager extends IntentService {

    /**
     * Intent action broadcast in Context
     * when a playlist is successfully loaded using {@link #ACTION_LOAD}.
     *
     * @see #getPrefix
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * Intent action broadcast in Context
     * when a playlist is successfully expanded using {@link #ACTION_EXPAND}.
     *
     * @see #getPrefix
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Intent action broadcast in Context
     * when a playlist is successfully saved using {@link #ACTION_SAVE}.
     *
     * @see #getPrefix
     */
    public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";


    /**
     * Intent action broadcast in Context
     * when a playlist is failed to be loaded using {@link #ACTION_LOAD}
     *
     * @see #getPrefix
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Intent action broadcast in Context
     * when a playlist action fails.
     *
     * @see #getPrefix
     */
    public static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

    /**
     * An intent with this action will cause PlaylistManager to load data about a playlist file
     * into a Playlist instance. This action depends on the filename being passed to the
     * service in the {@link #EXTRA_FILENAME} extra.
     * The playlist is only loaded if the file is not older than the age passed in
     * {@link #EXTRA_MAX_AGE_MILLISECS}.
     *
     * @see #getPrefix
     */
    public static final String ACTION_LOAD = getPrefix() + "action.LOAD";

    /**
     * An intent with this action will cause PlaylistManager to attempt to save the currently loaded
     * {@link Playlist} to a file. This action depends on the filename being passed to the
     * service in the {@link #EXTRA_FILENAME} extra.
     *
     * @see #getPrefix
     */
    public static final String ACTION_SAVE = getPrefix() + "action.SAVE";


    /**
     * An intent with this action will cause PlaylistManager to 'expand' a previously loaded {@link Playlist}
     * object.
     * Expanding a playlist means that it reads a series of arrays of string resources that parallel the
     * currently loaded playlist item data by index (filenames, titles, descriptions, types, etc).
     *
     * @see #getPrefix
     */
    public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";

    /**
     * An intent with this action cancels the running load or expand operation.
     *
     * @see #getPrefix
     */
    public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

    /**
     * This extra is used to pass a filename to a PlaylistManager action. It should hold a string that points
     * to a playlist file.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";

    /**
     * This extra is used to pass an integer resource id to one of the actions of this class.
     * It should reference a string array resource that holds the filenames of the playlist items.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";

    /**
     * This extra is used to pass an integer resource id to one of the actions of this class.
     * It should reference a string array resource that holds the titles of the playlist items.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * This extra is used to pass an integer resource id to one of the actions of this class.
     * It should reference a string array resource that holds the descriptions of the playlist items.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * This extra is used to pass an integer resource id to one of the actions of this class.
     * It should reference a string array resource that holds the track types of the playlist items.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    /**
     * This extra is used to pass the maximum age, in milliseconds, of a playlist file to load.
     * A value of zero or less means no age limit.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";


    /**
     * This extra is used to pass an string representation of a {@link PlaylistStatus}
     * object to notify receivers of the broadcast as to the status of the playlist manager.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

    /**
     * This extra is used to pass the id of a {@link Playlist}
     * to notify receivers of the broadcast as to what playlist the broadcast relates to.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * This extra is used to indicate that the {@link Playlist} that was just expanded should be saved
     * to the filename passed by the {@link #EXTRA_FILENAME}.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Creates an intent that loads a playlist from a file, without an age limit.
     *
     * @param context  The Context in which to work.
     * @param filename The name of the playlist file to load
     * @return An {@link Intent} with the correct {@link #ACTION_LOAD}, {@link #EXTRA_FILENAME},
     * and {@link #EXTRA_MAX_AGE_MILLISECS} constants.
     * @see #getPrefix
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Builds an explicit intent aimed at this service class, so it is delivered only here. The
        // max age is set to zero, which loadPlaylist treats as no age limit.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205775_d23f258f42_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero must stay explicit. If the extra is absent, onHandleIntent falls back to one day
        // (1000*60*60*24 = 86,400,000 ms).
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Get the last saved playlist status.
     *
     * @param context The Context in which to work.
     * @return See {@link PlaylistStatus}.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // The result stays UNKNOWN when the preferences file or the STATUS key is missing, so
        // callers asking before any write see UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String statusString;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a name not in PlaylistStatus. The
                // stored text must always come from status.name(), as writeStatus does.
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    /**
     * Get the base prefix for the PlaylistManager class.
     * This prefix is used to build the action names of this service.
     *
     * @return the base prefix for the playlist manager
     */
    public static String getPrefix() {
        // The trailing dot is part of the prefix, so "action.LOAD" appends to give
        // "...PlaylistManager.action.LOAD".
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager.";
    }

    private LocalBroadcastManager broadcastManager;

    // intent metadata
    private static Playlist currentPlaylist;
    /**
     * This mirrors the last value written by setStatus. The static queries read the persisted copy
     * instead, so they also work from other components.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This is set from onStartCommand on the main thread and read on the worker thread in
     * onHandleIntent, which is why it is volatile. It is never reset to false in this class.
     */
    private volatile boolean cancelled;

    // playlist utils
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;


    /*
     * Static Methods
     */

    /**
     * Get the current playlist.
     *
     * @return A {@link Playlist} object.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Figure out if the PlaylistManager is already expanding a {@link Playlist}.
     *
     * @param context The Context in which to work.
     * @return true if the current {@link Playlist} is being expanded, otherwise false.
     */
    static boolean isExpanding(ContextWrapper context) {
        // EXPANDING counts as both loading and saving in the checks below, because an expand can
        // end in a save.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Figure out if the PlaylistManager is already loading a {@link Playlist}.
     *
     * @param context The Context in which to work.
     * @return true if the expected {@link Playlist} is being loaded or is being expanded, otherwise false.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Figure out if the PlaylistManager is already saving a {@link Playlist}.
     *
     * @param context The Context in which to work.
     * @return true if the {@link Playlist} is being saved or is being expanded, otherwise false.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Set the current playlist
     *
     * @param playlist the playlist to be used as current.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1615205775_d23f258f42_PlaylistManager.currentPlaylist = playlist;
    }


    public Shoutcastradio_1615205775_d23f258f42_PlaylistManager() {
        super("Shoutcastradio_1615205775_d23f258f42_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted by a destroy. Only open or read phases of the
        // loader are cancelled here.
        if (status != PlaylistStatus.SAVING) {
            if (fileLoader != null && (fileLoader.isLoading() || fileLoader.isLoading())) {
                fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the default age limit is 86,400,000 ms (one day).
                // createLoadIntent always overrides it with 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l);
                // A null or empty filename never reaches loadPlaylist. It is reported as
                // ERROR_LOADING instead.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    Intent local = null;
                    // the load counts as cancelled if the service or either helper was cancelled
                    if (!cancelled
                            && (fileLoader == null
                            || !fileLoader.isCancelled())
                            && (playlistBuilder == null
                            || !playlistBuilder.isCancelled())
                            ) {

                        // A null playlist here covers stale, not-found, failed and I/O error
                        // outcomes. The status set inside loadPlaylist tells receivers which one
                        // it was.
                        if (playlist != null) {
                            if (playlist != null) {
                                local = new Intent();
                                local.setAction(BROADCAST_PLAYLIST_LOADED);
                                local.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static current playlist is replaced only on a successful,
                                // uncancelled load. Earlier failures leave the previous one in
                                // place.
                                currentPlaylist = playlist;
                                local.putExtra(EXTRA_FILENAME, filename);
                                local.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(local);
                            }
                        } else {
                            // something went wrong.
                            local = new Intent();
                            local.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            local.addCategory(Intent.CATEGORY_DEFAULT);
                            local.putExtra(EXTRA_STATUS, status.name());
                            local.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(local);
                        }
                    } else {

                        // A cancelled load overwrites whatever status loadPlaylist set, so
                        // receivers only see CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String id = null;
                boolean saveAfterExpanding = false;
                if (playlist != null) {
                    id = playlist.id;
                    // A missing resource id defaults to 0. getStringArray then throws
                    // Resources.NotFoundException, so all four ids must be supplied.
                    int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int descArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String altFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // An absent filename (null) passes this empty-string test. savePlaylist
                    // rejects null later and reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(altFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {

                                playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                                if (playlistBuilder != null) {

                                    String[] files = res.getStringArray(filesArrayId);
                                    String[] titles = res.getStringArray(titlesArrayId);
                                    String[] descs = res.getStringArray(descArrayId);
                                    String[] types = res.getStringArray(typesArrayId);

                                    playlistBuilder.creator = playlist.creator;
                                    playlistBuilder.info = playlist.info;
                                    playlistBuilder.annotation = playlist.annotation;
                                    playlistBuilder.image = playlist.image;

                                    // The four arrays parallel each other by index, so each
                                    // array's entry N describes the same item.
                                    expandedPlaylist = playlistBuilder
                                            .addTracks(files, titles, descs, types)
                                            .build();
                                }
                            }
                        }
                    }
                    // The cancel check comes before the success check. A builder cancelled
                    // mid-build is reported as cancelled even if build returned a value.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        // The listener is notified with the pre-expansion playlist object, not
                        // expandedPlaylist.
                        AudioService.onPlaylistExpanded(playlist);

                        if (expandedPlaylist != null) {

                            Intent local = new Intent();
                            local.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            local.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            local.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(local);
                        }

                        if (saveAfterExpanding) {

                            // The save runs after the EXPANDED broadcast, so receivers get
                            // BROADCAST_PLAYLIST_EXPANDED before the save result.
                            savePlaylist(expandedPlaylist, altFilename);
                        }
                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or empty filename ends as ERROR_SAVING with an error
                // broadcast from savePlaylist.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel is handled here rather than in onHandleIntent. IntentService queues
                // intents on one worker thread, so a queued cancel would only run after the
                // current load or expand finished.
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf also triggers onDestroy, which cancels any helper still running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Implementation of a load
     *
     * @param filename the filename to load
     * @param maxAge   the maximum age in milliseconds of the contents of the filename given.
     * @return a {@link Playlist} loaded from data from the given filename,
     * or null if there was an error.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        fileLoader = new Playlist.PlaylistLoader();
        if (fileLoader != null) {
            long lastModified;
            try {
                // This holds the current time, despite its name. The age check is now minus the
                // file timestamp.
                lastModified = System.currentTimeMillis();
                fileLoader.open(this, filename);
                if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
                    long diff = lastModified - fileLoader.timestamp;
                    // A diff below zero (a file timestamp in the future) counts as stale unless
                    // there is no limit. For example, maxAge 86,400,000 with a file 90,000,000 ms
                    // old gives STALE.
                    if (maxAge <= 0 || (diff >= 0 && diff <= maxAge)) {
                        playlist = fileLoader.read(this);
                        // FRESH is set after read even if read returns null. A null result then
                        // yields BROADCAST_PLAYLIST_NOT_LOADED with status FRESH.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException notFound) {
                // FileNotFoundException extends IOException, so this catch must stay before the
                // broader one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces fileLoader with a saving loader. A later cancel will mark this
            // loader's state, and onDestroy skips it while the status is SAVING.
            fileLoader = new Playlist.PlaylistLoader(playlist);
            if (fileLoader != null) {
                try {
                    fileLoader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached for invalid input or an I/O failure, because the success path returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*
     * Broadcasters
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205775_d23f258f42.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so another component calling readStatus right after
                // sees the new value.
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The in-memory field is set first, so broadcasts sent right after use the new status
        // name.
        writeStatus("STATUS", status);
    }

    private void broadcastError(String filename, String id) {
        Intent local = new Intent();

        local.setAction(BROADCAST_ERROR);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the cause only from EXTRA_STATUS. setStatus must be called before every
        // broadcastError.
        local.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) local.putExtra(EXTRA_FILENAME, filename);
        if (id != null) local.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(local);
    }
}
