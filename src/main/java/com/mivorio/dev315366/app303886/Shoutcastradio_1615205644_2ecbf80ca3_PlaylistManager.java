/*
 * Runs playlist jobs on an IntentService worker thread, one queued intent at a time, choosing
 * between loading, expanding and saving by the intent's action. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so that static helpers such as
 * isLoadingOrExpanding can query progress from any component. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. Cancellation arrives through
 * onStartCommand on the main thread and sets flags and loader or builder state that the worker
 * checks. The loaded or expanded playlist is kept in a static field that the static accessors
 * read.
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

public class Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance: the static accessors and later intents see
     * the playlist the last load or expansion left here.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
     * read it to report why a job ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark this loader
     * cancelled while the worker thread may be using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel intent and never cleared in this class, so later loads and expansions
     * handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager() {
        super("Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager");
    }

    /**
     * Builds a load request with a max age of 0, which loadPlaylist treats as accepting a file of
     * any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the status that setStatus stored, returning UNKNOWN when nothing has been stored yet;
     * a stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences app_preferences = context
                .getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager",
                        MODE_PRIVATE);
        if (app_preferences != null && app_preferences.contains(STATUS)) {
            String value = app_preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }

        return status;
    }

    public static final String ACTION_LOAD =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.CANCEL";

    /**
     * Shared root for the broadcast action names built below; the extras use their own, shorter
     * prefix, so receivers must match them by these constants rather than rebuilding the strings.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.";
    }

    private static final String BROADCAST_ACTION_PREFIX =
            getActionPrefix() + "broadcast.";

    public static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            BROADCAST_ACTION_PREFIX + "ERROR";

    private static final String EXTRA_ACTION_PREFIX =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME = EXTRA_ACTION_PREFIX + "FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_ACTION_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
            EXTRA_ACTION_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            EXTRA_ACTION_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_ACTION_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_ACTION_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_ACTION_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            EXTRA_ACTION_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_ACTION_PREFIX + "STATUS";

    private static final String STATUS = "STATUS";

    /**
     * Every status change goes through here so the field and the preference value stay equal;
     * storeStatus uses commit, so the write finishes before the next step runs.
     */
    private void setStatus(PlaylistStatus status_p) {
        status = status_p;
        storeStatus(STATUS, status);
    }

    /**
     * Opens the file, then reads it only if it is fresh enough. Passing a max age of 0 or below
     * skips the age check. Otherwise the age must lie between 0 and the max. With the one-day
     * default of 86,400,000 ms, a file stamped 90,000,000 ms ago ends as STALE, and so does a
     * timestamp in the future, which gives a negative age.
     */
    private Playlist loadPlaylist(String filename_p, long max_age_millisecs_p) {
        PlaylistStatus playlist_status = null;
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader l = loader;

        if (l != null) {
            try {
                // The time is taken before open, so time spent opening the file does not count
                // toward the file's age.
                long current_time = System.currentTimeMillis();
                l.open(this, filename_p);

                // If open reports cancellation or failure without throwing, playlist_status stays
                // null, so the LOADING status set by onHandleIntent remains.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = current_time - loader.timestamp;

                    if (max_age_millisecs_p <= 0 ||
                            (age >= 0 && age <= max_age_millisecs_p)) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified before the caller stores this playlist as
                        // current and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        playlist_status = PlaylistStatus.STALE;
                    }
                }
            } catch (FileNotFoundException e_p) {
                playlist_status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e_p) {
                e_p.printStackTrace();
                playlist_status = PlaylistStatus.ERROR_LOADING;
            }
        }

        // a fresh playlist has set its status already; a cancelled load keeps the current one
        if (playlist_status != null) {
            setStatus(playlist_status);
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist_p) {
        currentPlaylist = playlist_p;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status instead of the field, so they also work from components
     * that hold no reference to the service.
     */
    static boolean isExpanding(ContextWrapper context_p) {
        return readStatus(context_p) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context_p) {
        PlaylistStatus status = readStatus(context_p);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context_p) {
        PlaylistStatus status = readStatus(context_p);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * failed starts true, so a null playlist, a null or empty filename, or an IOException from
     * write all end in ERROR_SAVING plus an error broadcast carrying the filename. Only a
     * completed write reaches SAVED and the saved broadcast.
     */
    private void savePlaylist(Playlist playlist_p, String filename_p) {
        boolean failed = true;

        if (playlist_p != null && filename_p != null && !"".equals(filename_p)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist_p);
            Playlist.PlaylistLoader l = loader;

            if (l != null) {
                try {
                    loader.write(this, filename_p);
                    failed = false;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename_p);
                } catch (IOException e_p) {
                    e_p.printStackTrace();
                }
            }
        }

        if (failed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename_p, null);
        }
    }

    /**
     * Builds a new playlist that keeps the original's id, title, link, logo, description and
     * image, and adds tracks from four string-array resources whose ids came from the intent,
     * where an absent id is 0. On success, the expanded playlist replaces currentPlaylist, but
     * AudioService is handed the original.
     */
    private void expandPlaylist(Playlist original_playlist_p, int filesid_p,
                                int titlesid_p, int descriptionsid_p, int trackstypeid_p,
                                String filename_p, boolean save_after_expanding_p) {
        String original_playlist_id = original_playlist_p.id;
        Playlist expanded = null;

        // A cancel seen before any work starts reports CANCELLED_EXPANDING with the original id
        // and returns without touching resources.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, original_playlist_id);
            return;
        } else if (original_playlist_p != null) {
            Resources res = getResources();

            if (res != null) {
                expander = new Playlist.PlaylistBuilder(original_playlist_p.id,
                        original_playlist_p.title);

                if (expander != null) {
                    // The four arrays are passed to addTracks together as they are; their lengths
                    // are not compared here.
                    String[] files = res.getStringArray(filesid_p);
                    String[] titles = res.getStringArray(titlesid_p);
                    String[] descriptions = res.getStringArray(descriptionsid_p);
                    String[] tracktypes = res.getStringArray(trackstypeid_p);
                    expander.link = original_playlist_p.link;
                    expander.logoUrl = original_playlist_p.logoUrl;
                    expander.description = original_playlist_p.description;
                    expander.imageUrl = original_playlist_p.imageUrl;

                    expanded = expander.addTracks(files, titles, descriptions, tracktypes)
                            .build();
                }
            }
        }

        // A null expander (no resources) falls through to the error branch.
        if (expander == null || !expander.isCancelled()) {
            if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(original_playlist_p);

                if (expanded != null) {
                    currentPlaylist = expanded;
                    Intent broadcast_intent = new Intent();
                    broadcast_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                    localBroadcastManager.sendBroadcast(broadcast_intent);
                }

                // Saving runs on the same worker call and moves the stored status on from EXPANDED
                // to SAVING and then SAVED or ERROR_SAVING, so status checks made afterwards no
                // longer show EXPANDED.
                if (save_after_expanding_p) {
                    savePlaylist(expanded, filename_p);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, original_playlist_id);
            }
        } else {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, original_playlist_id);
        }
    }

    /**
     * Statuses are stored by their enum name, which readStatus turns back with valueOf; renaming a
     * PlaylistStatus constant therefore breaks values that are already stored.
     */
    private void storeStatus(String key_p, PlaylistStatus status_p) {
        SharedPreferences app_preferences = getSharedPreferences(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager",
                MODE_PRIVATE);

        if (app_preferences != null) {
            SharedPreferences.Editor app_preferences_editor = app_preferences.edit();

            if (app_preferences_editor != null) {
                app_preferences_editor.putString(key_p, status_p.name());
                app_preferences_editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename_p) {
        Intent broadcast_intent = new Intent();
        broadcast_intent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast_intent.putExtra(EXTRA_FILENAME, filename_p);
        localBroadcastManager.sendBroadcast(broadcast_intent);
    }

    /**
     * Reports the current status name in every error, so receivers tell the failure kind apart by
     * the status, not by the action. The filename and the playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(String filename_p,
                                String original_playlist_id_p) {
        Intent error_intent = new Intent();
        error_intent.setAction(BROADCAST_ERROR);
        error_intent.addCategory(Intent.CATEGORY_DEFAULT);
        error_intent.putExtra(EXTRA_STATUS, status.name());

        if (filename_p != null) {
            error_intent.putExtra(EXTRA_FILENAME, filename_p);
        }

        if (original_playlist_id_p != null) {
            error_intent.putExtra(EXTRA_PLAYLIST_ID, original_playlist_id_p);
        }

        localBroadcastManager.sendBroadcast(error_intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every broadcast helper uses this manager;
        // broadcasts sent through it stay inside the app process.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent_p) {
        if (intent_p != null) {
            final String action = intent_p.getAction();

            // Status becomes LOADING before the filename is validated, so a bad request moves it
            // from LOADING to ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent_p.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long max_age_millisecs = intent_p
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, max_age_millisecs);

                // Cancellation is checked after loadPlaylist returns, so even a playlist that was
                // read completely is dropped and reported as CANCELLED_LOADING if a cancel arrived
                // meanwhile.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // A successful load returns right after the loaded broadcast. Falling through
                    // means no playlist, and the status field (STALE, NOT_FOUND, ERROR_LOADING, or
                    // LOADING when open failed quietly) tells receivers why.
                    if (playlist != null) {
                        setCurrentPlaylist(playlist);
                        Intent broadcast_intent = new Intent();
                        broadcast_intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast_intent.putExtra(EXTRA_FILENAME, filename);
                        broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcast_intent);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_STATUS, status.name());
                    intent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(intent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on whatever playlist is current, so a load must have succeeded
                // earlier; without one the status becomes ERROR_EXPANDING and the error broadcast
                // carries neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();

                if (playlist != null) {
                    int filesid = intent_p.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesid = intent_p.getIntExtra(EXTRA_TITLES_RES_ID,
                            0);
                    int descriptionsid = intent_p.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int tracktypeid = intent_p.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent_p.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving after expansion whatever the boolean
                    // extra says; otherwise the extra decides, defaulting to false.
                    boolean save_after_expanding = !"".equals(filename) &&
                            intent_p.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                    false);
                    expandPlaylist(playlist, filesid, titlesid, descriptionsid,
                            tracktypeid, filename, save_after_expanding);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; a missing current playlist or filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent_p.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is doing a write, so it is not marked cancelled; any
        // other loader still pending or running is stopped when the service goes away.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before it is queued, so a cancel can
     * reach the loader and builder while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent_p, int flags_p, int startId_p) {
        if (intent_p != null) {
            String action = intent_p.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf ends the service once the queue drains, and onDestroy then cancels
                // anything still pending or running.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, so onHandleIntent later receives it as
        // well, where it does nothing.
        return super.onStartCommand(intent_p, flags_p, startId_p);
    }
}
