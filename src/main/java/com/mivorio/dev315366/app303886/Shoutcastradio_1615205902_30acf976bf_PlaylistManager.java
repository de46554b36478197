/*
 * Loads, expands and saves one shared playlist, reporting each outcome as a local broadcast.
 * onHandleIntent takes the ACTION_ intents one at a time on the IntentService worker thread.
 * onStartCommand sees CANCEL at once on the main thread and flags the running loader and builder.
 * The playlist lives in the static currentPlaylist: a load sets it, an expand replaces it, and a
 * save writes it out. Each status change goes through setStatus, which also stores it in shared
 * preferences, so other components can poll progress with readStatus and the is* helpers.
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

public class Shoutcastradio_1615205902_30acf976bf_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.action";

    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + ".LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + ".EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + ".SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";

    /**
     * BROADCAST_ERROR always carries EXTRA_STATUS, naming the status that ended the job.
     */
    private static final String BROADCAST_PREFIX =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager.broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + ".PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR =
            BROADCAST_PREFIX + ".ERROR";

    /**
     * Keys for both incoming requests and outgoing broadcasts; only EXTRA_FILENAME is used in both
     * directions.
     */
    public static final String EXTRA_PREFIX =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    public static final String EXTRA_EXPIRY_MS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";

    public static final String PREFS_NAME =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205902_30acf976bf.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it outlives one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

	private LocalBroadcastManager localBroadcastManager;

    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent writes these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the reader during a load and the writer during a save, since savePlaylist reuses this
     * field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Set only by a CANCEL intent, and checked by the load and expand branches before they report
     * success.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1615205902_30acf976bf_PlaylistManager() {
        super("Shoutcastradio_1615205902_30acf976bf_PlaylistManager");
    }

    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here, because every broadcast helper needs it and onHandleIntent runs only
        // after onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader is the writer from savePlaylist, so it is left alone; otherwise a
        // pending or running reader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here because onHandleIntent would see it only after the current
            // job finished. The loader and builder are flagged so their own work can stop, and
            // stopSelf ends the service.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        // Still queues every intent, CANCEL included, for onHandleIntent, which does nothing with
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent when the service is restarted; there is
        // nothing to do then.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default age limit is 24*60*60*1000 = 86,400,000 ms, one day; createIntent sends
            // 0, which turns the age check off.
            final long expiryMs = intent.getLongExtra(EXTRA_EXPIRY_MS, 24 * 60 * 60 * 1000);
            Playlist playlist = null;
            // A null or empty filename skips loading and reports ERROR_LOADING.
            if (filename != null && ! "".equals(filename)) {
                playlist = loadPlaylist(filename, expiryMs);
                // Cancellation is checked after loading, whatever loadPlaylist returned, so a
                // playlist read just before a cancel is dropped and currentPlaylist is left
                // unchanged.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Null without a cancel means a failed open, a stale or missing file, or an IO error;
            // the not-loaded broadcast carries the status loadPlaylist left, which is still
            // LOADING after a failed open.
            if (playlist != null) {
                final Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist becomes shared before the broadcast goes out, so a receiver calling
                // getCurrentPlaylist gets it.
                currentPlaylist = playlist;
                i.putExtra(EXTRA_FILENAME, filename);
                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                localBroadcastManager.sendBroadcast(i);
            } else {
                final Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_STATUS, status.name());
                i.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(i);
            }
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Read into a local once, so the whole expansion works on one playlist.
            final Playlist playlist = currentPlaylist;
            Playlist expandedPlaylist = null;
            if (playlist != null) {
                final String playlistId = playlist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs a non-empty filename and the flag; a null filename passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        playlistBuilder = new Playlist.PlaylistBuilder(
                                playlist.id, playlist.title);
                        if (playlistBuilder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Copies the descriptive fields so the expanded playlist keeps them;
                            // id and title went into the constructor.
                            playlistBuilder.description = playlist.description;
                            playlistBuilder.imageUrl = playlist.imageUrl;
                            playlistBuilder.author = playlist.author;
                            playlistBuilder.genre = playlist.genre;
                            expandedPlaylist = playlistBuilder.addTracks(files, titles,
                                    descriptions, trackTypes).build();
                        }
                    }
                }
                // A CANCEL on the main thread can cancel the builder while addTracks runs, so its
                // flag is checked before the result is used.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // On success the order is: status EXPANDED, AudioService told, currentPlaylist
                // replaced, broadcast sent, then the optional save, which moves the status on to
                // SAVING and then SAVED or ERROR_SAVING.
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (expandedPlaylist != null) {
                        final Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(i);
                    }
                } else {
                    // Reached, for example, when getResources returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                // No playlist has been loaded, so there is nothing to expand; the error carries
                // neither filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            // A null currentPlaylist or an empty filename ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            /**
             * This intent is not handled in onHandleIntent but in onStartCommand.
             */
        }
    }

    /**
     * Opens the file to learn its timestamp, rejects it if it is too old, then reads the tracks.
     * Each failure returns null; NOT_FOUND, STALE and ERROR_LOADING are set here, but a cancelled
     * or failed open leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long expiryMs) {
        Playlist playlist = null;
    	loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before open, so time spent opening does not add to the
                // age.
                final long startMs = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                	return(playlist);
                }
                final long ageMs = startMs - loader.timestamp;
                // With the default limit of 86,400,000 ms, a file 90,000,000 ms old is STALE. A
                // timestamp later than the start gives a negative age, also STALE. An expiryMs of
                // 0 accepts any age.
                if (expiryMs > 0 && (ageMs < 0 || ageMs > expiryMs)) {
                    setStatus(PlaylistStatus.STALE);
                    return(playlist);
                }
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears of the playlist as soon as it is read, before the caller
                // checks for cancellation.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return(playlist);
    }

    /**
     * Writes source through a new loader, which replaces the loader field. Success sets SAVED and
     * broadcasts the filename. A null source, a null or empty name, or an IOException falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist source, String filename) {
        if (source != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(source);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit, unlike apply, finishes the write before returning, so a readStatus call made right
     * after sees the new value.
     */
    private void putStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The field is used in broadcasts and the stored copy by readStatus; setting both here keeps
     * them in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS_KEY, newStatus);
    }

    /**
     * Returns UNKNOWN when nothing is stored. In this class the key is written only by setStatus,
     * as an enum name, so valueOf gets a known name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final PlaylistStatus result;
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        } else {
            result = PlaylistStatus.UNKNOWN;
        }
        return(result);
    }

    /**
     * Filename and id are added only when non-null, so a receiver must allow either one to be
     * missing.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(i);
    }

    private void broadcastSaved(String filename) {
        final Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Builds an explicit LOAD intent for this service with an expiry of 0, so the stored playlist
     * is accepted whatever its age.
     */
    static Intent createIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
                Shoutcastradio_1615205902_30acf976bf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_EXPIRY_MS, 0L);
        return(intent);
    }

    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    /**
     * Reads the stored status, not the field, so any component can call these without a reference
     * to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * A later EXPAND or SAVE works on whatever playlist was set here.
     */
    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }
}
