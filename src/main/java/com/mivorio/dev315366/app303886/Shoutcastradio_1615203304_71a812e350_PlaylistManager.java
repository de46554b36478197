/*
 * Runs playlist load, expand and save requests on one background worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll progress through the static readStatus, isLoading, isSaving and isExpanding helpers. A
 * loaded or expanded playlist is kept in a static field that outlives the service instance, and
 * later EXPAND and SAVE requests read it from there. Cancel requests are handled in onStartCommand
 * on the main thread, which sets flags that the worker checks after loading or building.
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

public class Shoutcastradio_1615203304_71a812e350_PlaylistManager extends IntentService {

    /**
     * Request actions that onHandleIntent dispatches on; ACTION_CANCEL takes effect in
     * onStartCommand before the intent is queued.
     */
    static final String ACTION_LOAD =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.action.EXPAND";
    /**
     * Result actions, each sent through LocalBroadcastManager with CATEGORY_DEFAULT added.
     */
    static final String ACTION_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.ERROR";
    static final String ACTION_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or less turns the age check in loadPlaylist off; a LOAD intent without this
     * extra uses 86400000 ms, which is one day.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Assigned in onCreate, which the framework runs before any intent reaches onHandleIntent, so
     * the broadcast helpers can use it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Name of the private preferences file that holds the status; getPrefix exposes it with a
     * trailing dot.
     */
    private static final String PREFS =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203304_71a812e350.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Set only in onStartCommand and never cleared here, so after one cancel every later LOAD or
     * EXPAND on this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist stays reachable through getCurrentPlaylist after the service
     * instance is destroyed.
     */
    private static Playlist currentPlaylist;

    /**
     * The string names the worker thread that IntentService creates.
     */
    public Shoutcastradio_1615203304_71a812e350_PlaylistManager() {
        super("Shoutcastradio_1615203304_71a812e350_PlaylistManager");
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(
                ACTION_LOAD, null, context, Shoutcastradio_1615203304_71a812e350_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Passing 0 keeps a previously saved playlist usable however old it is, unlike an intent
        // that omits the extra.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // (disables age checking)
        return intent;
    }

    /**
     * Returns the read playlist, or null when the file is missing, unreadable, stale, cancelled or
     * failed; each failure case sets its own status instead of throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgedMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before open, so the age is measured from the request rather
                // than from when opening finished.
                long now = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Example: with a one-day limit of 86400000 and a timestamp two days old, the
                    // age is 172800000, which exceeds the limit and gives STALE; a timestamp in
                    // the future gives a negative age and is also treated as STALE.
                    long ageMillisecs =
                            now - playlistLoader.timestamp;

                    // If the maximum playlist age is exceeded, don't return the playlist:
                    if (maxAgedMillisecs > 0 &&
                            (ageMillisecs < 0 || ageMillisecs > maxAgedMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = playlistLoader.read(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is told about the playlist before onHandleIntent broadcasts
                    // ACTION_PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to record NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper displayOwner) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = displayOwner.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String stored = prefs.getString(
                        PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(stored);
            }
        }
        return status;
    }

    public static String getPrefix() {
        return PREFS + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and falls through to
     * ERROR_SAVING and an error broadcast, just as an IOException from the write does.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory status, which broadcasts report, in step with the stored status that
     * other components read.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so the stored status is updated before the
     * following broadcast goes out.
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    /**
     * The current status is included so receivers can tell which failure occurred, for example
     * NOT_FOUND, ERROR_SAVING or CANCELLED_EXPANDING.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading, so callers see the playlist as busy for the whole expand.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expand request can finish by calling
     * savePlaylist.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is left alone while SAVING so that a write in progress is not cut off; the
     * expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running loader when the service is destroyed, unless a save is in progress:
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after loading and takes precedence, so a playlist read
                // just before a cancel is dropped and not made current.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {

                    // Set loaded playlist as the current playlist
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast, so receivers that
                        // call getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status distinguishes STALE, NOT_FOUND and ERROR_LOADING, since a missing
                    // playlist alone does not say why.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the currently loaded playlist:
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Resources resources;
                    // Missing extras default to resource id 0, which getStringArray cannot
                    // resolve.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables the follow-up save; a null filename passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this request stops it before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null &&
                            (resources = getResources()) != null) {
                        // The builder starts from the current playlist's id and title, and the
                        // remaining metadata is copied field by field so the expanded playlist
                        // keeps it.
                        playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                        if (playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistBuilder expander = playlistExpander;
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.author = playlist.author;
                            expander.copyright = playlist.copyright;
                            // The four resource arrays are combined into tracks, and build
                            // produces a new playlist rather than changing the current one.
                            expandedPlaylist = expander
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                    // A cancel that arrives during building wins over a built playlist, which is
                    // then discarded.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        // Set expanded playlist as the current playlist
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // and before any save, so a later SAVE request writes the expanded
                            // version.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // The chained save sets SAVING and then SAVED or ERROR_SAVING,
                            // replacing the EXPANDED status set just above.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, but only for valid input; setting it here means
                // a request with no playlist or filename also passes through SAVING before
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                // Setting the loader state directly is what makes isCancelled true for the check
                // after loadPlaylist.
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stops the service once the current work ends, which also runs onDestroy and its
            // cancellation.
            stopSelf();
        }
        // The superclass queues every intent, including CANCEL, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
