/*
 * Runs as an IntentService that loads, expands and saves playlists on its worker thread and
 * reports each outcome as a local broadcast whose action begins with ACTION_PREFIX. Each step
 * records a PlaylistStatus in a volatile field and in private shared preferences, so the static
 * helpers can read the state from any ContextWrapper without a service instance. The latest loaded
 * or expanded playlist sits in a static field shared across service instances, and EXPAND works on
 * that playlist, so a LOAD or setCurrentPlaylist must have filled it first. Cancellation comes
 * through onStartCommand on the main thread, which flags the service and cancels any running
 * loader or builder, while onHandleIntent checks those flags after its long steps.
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

public class Shoutcastradio_1615205587_750fa639f2_PlaylistManager extends IntentService {
    /**
     * Used both for the action intents this service accepts and for the broadcasts it sends, so
     * receivers must match the full prefixed string.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    /**
     * Name of the private preferences file holding the persisted status under the key STATUS.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager";
    /**
     * Static, so it outlives the service instance and stays readable through getCurrentPlaylist
     * after the service stops.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy touch this field on the main thread while
     * onHandleIntent replaces it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Set by a CANCEL intent in onStartCommand, then checked after loading and before expanding.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the persisted status; the error and not-loaded broadcasts read their
     * STATUS extra from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1615205587_750fa639f2_PlaylistManager() {
        super("Shoutcastradio_1615205587_750fa639f2_PlaylistManager");
    }

    /**
     * Create an intent to load a playlist file
     *
     * @param filename - the file to load
     * @return - an Intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent serviceIntent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Shoutcastradio_1615205587_750fa639f2_PlaylistManager.class);
        serviceIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        // A max age of 0 turns off the age check in loadPlaylist, so a load built here reads the
        // file whatever its timestamp.
        serviceIntent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
        return serviceIntent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, or when the loader reports
     * cancelled or failed; in those last two cases no status is set here, so the status stays as
     * the caller left it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        playlistStore = new Playlist.PlaylistLoader();

        if (playlistStore != null) {
            try {
                // Taken before open so time spent opening the file does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.open(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;

                    // With maxAge 86400000 and a file stamped 25 hours ago, age is 90000000, which
                    // exceeds maxAge, so the result stays null and the status becomes STALE; a
                    // negative age means a timestamp later than now.
                    if (maxAge > 0 && (age < 0L || age > maxAge)) {
                        // too old (or dated in the future) to be used
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before onHandleIntent sends the
                        // PLAYLIST_LOADED broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is a subclass of it and
                // would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Get the status out of preferences
     *
     * @param context - the context
     * @return - PlaylistStatus unknown if not set
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            // Enum.valueOf throws IllegalArgumentException if the stored string is not a
            // PlaylistStatus constant name.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to the ERROR_SAVING path
        // below, so the error broadcast may carry no filename.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from falling through to the error status
                // and broadcast.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set the current status & store it in prefs
     *
     * @param status - the new status
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field is set before persisting, so a broadcast built right after this call already
        // carries the new status.
        persistStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        broadcastManager.sendBroadcast(i);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously, so static readers such as isLoading see the new
                // value as soon as this returns.
                ed.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(ACTION_PREFIX + "broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers set the failure status before calling this.
        i.putExtra(EXTRA_PREFIX + "STATUS", status.name());

        if (filename != null) {
            i.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        }

        if (playlistId != null) {
            i.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(i);
    }

    /**
     * get the currently loaded playlist
     *
     * @return the last Playlist loaded
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Is the playlist expanding
     *
     * @param context - context
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        // Reads the persisted status, so it answers for other components without a bound service.
        PlaylistStatus playlistStatus = getStatus(context);

        if (playlistStatus == PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;
    }

    /**
     * Is the playlist being loaded or expanded
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus storedStatus = getStatus(context);
        return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * is the playlist being saved or expanded
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus storedStatus = getStatus(context);
        return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, and the framework runs onCreate before any
        // onHandleIntent call.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while the status is SAVING, so a write going through it is not
        // marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {

                // Set before the extras are checked so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always puts 0.
                final long maxAge = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAge);

                    // Cancellation wins over the result: even a playlist that loaded is dropped
                    // and reported as CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (p != null) {
                        if (p != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast goes out so receivers calling
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = p;
                            i.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                            i.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", p.id);
                            broadcastManager.sendBroadcast(i);
                        }

                        return;
                    }

                    // The STATUS extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING, or
                    // still LOADING when the loader failed without throwing.
                    Intent i = new Intent();
                    i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                    i.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                    broadcastManager.sendBroadcast(i);
                    return;
                }

                // Reached only for a null or empty filename.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                Playlist toExpand = currentPlaylist;
                Playlist playlist = null;

                if (toExpand != null) {
                    final String playlistId = toExpand.id;
                    // Each array resource id comes from the intent with a default of 0.
                    final int filesId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int descriptionId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final int typesId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    // A null filename passes the empty-string test and is turned away later inside
                    // savePlaylist with ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toExpand.id);
                        return;
                    } else if (toExpand != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // The builder takes the current playlist's id and name, then copies
                            // its description, artwork, author and website before the four
                            // resource arrays are added as tracks.
                            playlistExpander = new Playlist.PlaylistBuilder(toExpand.id, toExpand.name);

                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesId);
                                final String[] titles = res.getStringArray(titlesId);
                                final String[] description = res.getStringArray(descriptionId);
                                final String[] types = res.getStringArray(typesId);
                                playlistExpander.description = toExpand.description;
                                playlistExpander.artwork = toExpand.artwork;
                                playlistExpander.author = toExpand.author;
                                playlistExpander.website = toExpand.website;
                                playlist = playlistExpander.addTracks(files, titles, description, types).build();
                            }
                        }
                    }

                    // A builder cancelled by onStartCommand during build turns the outcome into
                    // CANCELLED_EXPANDING whether or not a playlist came back.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(toExpand);

                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // told, so later EXPAND or SAVE intents act on it.
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }

                        // Saving runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when no current playlist has been loaded or set.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
            } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean cancel = false;
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread as the intent arrives, so CANCEL takes effect at once
            // instead of waiting behind queued work.
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancel = true;
            }
        }

        if (cancel) {
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // Passing to super still queues the CANCEL intent; onHandleIntent receives it and does
            // nothing with it.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
