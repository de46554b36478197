/*
 * Runs playlist work on an IntentService worker thread: it loads a playlist file, expands the
 * current playlist with tracks from string-array resources, and saves it, then reports each result
 * as a local broadcast. Each step records a PlaylistStatus both in the volatile status field and
 * in private SharedPreferences, so other components can poll it through readStatus and its
 * helpers. The loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND and
 * SAVE read, so a successful LOAD or a setCurrentPlaylist call must come first. A cancel request
 * arrives through onStartCommand on the main thread and flags the running loader and builder, and
 * the worker checks these flags after loading or building.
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

public class Shoutcastradio_1615140562_00b252b2a8_PlaylistManager extends IntentService {
    /**
     * Preference names, actions and broadcasts are all built from the package plus the simple name
     * of the Shoutcastradio_1615140562_00b252b2a8 class.
     */
    private static final String PACKAGE = "com.mivorio.dev315366.app303886." +
            Shoutcastradio_1615140562_00b252b2a8.class.getSimpleName();
    private static final String PREFS_NAME = PACKAGE + ".PlaylistManager";
    private static final String KEY_PREFIX = PACKAGE + ".PlaylistManager.";
    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = PACKAGE + ".PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE + ".PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE + ".PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE + ".PlaylistManager.action.CANCEL";

    /**
     * Extra keys use a fixed prefix rather than PACKAGE, so ACTION_PLAYLIST_EXTRA_FILENAME below
     * is the same key as EXTRA_FILENAME.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = PACKAGE + ".PlaylistManager.broadcast.";

    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String ACTION_PLAYLIST_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String ACTION_PLAYLIST_EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * loader, builder and status are volatile because onStartCommand and onDestroy read them on
     * the main thread while onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set to true only by a cancel request and not reset afterwards, so once set, any later LOAD
     * or EXPAND on this instance reports a cancel.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status;
    /**
     * Static, so it outlives each service instance; a successful LOAD or EXPAND replaces it, and
     * SAVE writes it out.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1615140562_00b252b2a8_PlaylistManager() {
        super("Shoutcastradio_1615140562_00b252b2a8_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 makes loadPlaylist skip the age check, so the file is read however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Falls back to UNKNOWN when no status has been stored; a stored value is written by
     * saveStatus as an enum name, which valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == readStatus(context);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1615140562_00b252b2a8_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so the status is persisted before the worker moves on and
     * readStatus called from another component sees it.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (null != prefsEditor) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory status, which error broadcasts report, in step with the persisted one.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ACTION_PLAYLIST_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name so receivers can tell which step failed; the filename and
     * playlist id are added only when they are known.
     */
    private void broadcastError(final String filename, final String playlist_id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ACTION_PLAYLIST_EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(ACTION_PLAYLIST_EXTRA_FILENAME, filename);
        }
        if (null != playlist_id) {
            intent.putExtra(ACTION_PLAYLIST_EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the playlist only when the file opens and is young enough; otherwise it returns null
     * and sets a status that says why. If open leaves the loader cancelled or failed, nothing is
     * read and the status stays at LOADING, as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if (null != this.loader) {
            try {
                final long now = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (! this.loader.isCancelled() && ! this.loader.hasFailed()) {
                    final long fileDate = this.loader.timestamp;
                    // Age window example: with maxAgeMillisecs 1000, a file 400 ms old is read,
                    // one 1500 ms old becomes STALE, and a timestamp later than now also counts as
                    // STALE.
                    if (maxAgeMillisecs <= 0
                            || ((now - fileDate) >= 0 && (now - fileDate) <= maxAgeMillisecs)) {
                        /* Playlist is not too old, load it. */
                        pl = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // decides whether to report success or cancellation.
                        AudioService.onPlaylistLoaded(pl);
                    } else {
                        /*
                            Playlist file is too old.
                         */
                        setStatus(PlaylistStatus.STALE);
                        pl = null;
                    }
                }
            } catch (FileNotFoundException e1) {
                pl = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                pl = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException during the write each fall
     * through to ERROR_SAVING and an error broadcast; only a successful write returns early, after
     * the saved broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (null != pl && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel that arrives during the write marks this
            // loader and not an earlier reader.
            this.loader = new Playlist.PlaylistLoader(pl);
            if (null == this.loader) {
                return;
            }
            try {
                this.loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Signal the builder and/or loader to cancel
        // if we're destroyed before they have finished.
        if (this.status != PlaylistStatus.SAVING) {
            if (null != loader
                    && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (null != builder
                && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the worker thread in arrival order, so a LOAD
        // queued before an EXPAND has finished, and has set currentPlaylist if it succeeded,
        // before the EXPAND runs.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is set before the filename is checked, so pollers see LOADING while the
                // file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a playlist read just before a
                    // cancel is reported as CANCELLED_LOADING and is not stored in
                    // currentPlaylist.
                    if (cancelled
                            || (null != loader
                                && loader.isCancelled())
                            || (null != builder
                                && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null != pl) {
                        if(null != pl) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = pl;
                            playlistLoadedIntent.putExtra(ACTION_PLAYLIST_EXTRA_FILENAME, filename);
                            playlistLoadedIntent.putExtra(ACTION_PLAYLIST_EXTRA_PLAYLIST_ID, pl.id);
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                   } else {
                        // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader ended up failed without
                        // throwing.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(ACTION_PLAYLIST_EXTRA_STATUS,
                                this.status.name());
                        playlistNotLoadedIntent.putExtra(ACTION_PLAYLIST_EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever playlist the last successful LOAD or EXPAND, or a
                // setCurrentPlaylist call, left behind.
                Playlist oldPlaylist = currentPlaylist;

                if (null == oldPlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist pl = null;
                    String id = oldPlaylist.id;

                    // All four array ids must be supplied; a missing extra defaults to 0, which
                    // getStringArray cannot resolve.
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename comes back as null, which passes this empty-string check;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean savePlaylist = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (null != res) {
                            builder = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
                            if (null != builder) {
                                String[] files = res.getStringArray(filesRes);
                                String[] titles = res.getStringArray(titlesRes);
                                String[] descriptions = res.getStringArray(descriptionsRes);
                                String[] trackTypesStr = res.getStringArray(trackTypesRes);
                                // The new playlist reuses the old playlist's id, name, settings,
                                // options, properties and extras, and takes its tracks from the
                                // four arrays.
                                builder.settings = oldPlaylist.settings;
                                builder.options = oldPlaylist.options;
                                builder.properties = oldPlaylist.properties;
                                builder.extras = oldPlaylist.extras;
                                pl = builder.addTracks(files, titles, descriptions, trackTypesStr).build();
                            }
                        }
                    }
                    // A builder cancelled from onStartCommand during the build takes precedence
                    // over any built result.
                    if (null != builder && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (null != pl) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion;
                        // currentPlaylist is switched to the new one just below.
                        AudioService.onPlaylistExpanded(oldPlaylist);
                        if (null != pl) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = pl;
                            playlistExpandedIntent.putExtra(ACTION_PLAYLIST_EXTRA_PLAYLIST_ID,
                                    pl.id);
                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }
                        // Saving runs after the expanded broadcast, so receivers learn of the
                        // expansion before the status changes to SAVING.
                        if (savePlaylist) {
                            savePlaylist(pl, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, and it fails with ERROR_SAVING if
                // currentPlaylist is still null.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(null != intent
                && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(null != builder) {
                builder.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
