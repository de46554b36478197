/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread. It
 * records each step's status in shared preferences and reports results through local broadcasts. A
 * LOAD request reads a named file through a loader, treats it as stale when it is older than an
 * allowed age, and stores the result as the shared current playlist. An EXPAND request rebuilds
 * that current playlist with tracks from four string-array resources and may then save it, while
 * SAVE writes the current playlist to a file. A CANCEL request takes effect as soon as it arrives
 * by flagging the service and cancelling any live loader or builder.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1615203481_ce1f1df779_PlaylistManager extends IntentService {

    /**
     * Names the preferences file that holds the status, and also serves as the base for every
     * action and broadcast name below.
     */
    private static final String PREF_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203481_ce1f1df779.PlaylistManager";
    private static final String PREF_PREFIX = PREF_NAME + '.';

    // IntentService actions, extras, and Intents
    private static final String ACTION_EXPAND = PREF_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREF_PREFIX + "action.SAVE";
    private static final String ACTION_LOAD = PREF_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = PREF_PREFIX + "action.CANCEL";

    /**
     * Resource ids of the string arrays used by EXPAND; each is read with a default of 0 when
     * absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    /**
     * A value of 0 or less turns off the staleness check; when the extra is absent, LOAD uses a
     * default of one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Only takes effect when the file name is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_LOADED = PREF_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Carries the playlist id on loaded, expanded and error broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREF_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Public so receivers can read the status name that explains a failed or incomplete request.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREF_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREF_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREF_PREFIX + "broadcast.ERROR";

    /**
     * Key under which setStatus stores the enum name, read back by readStatus.
     */
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Static so it outlives each service instance; LOAD and EXPAND set it on success, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status;

    /**
     * Replaced on each load or save so that cancellation and onDestroy act on the one currently in
     * use.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by a CANCEL request and never cleared, so later LOAD and EXPAND requests in the same
     * instance report themselves as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistBuilder expander;

    public Shoutcastradio_1615203481_ce1f1df779_PlaylistManager() {
        super("Shoutcastradio_1615203481_ce1f1df779_PlaylistManager");

        // Only the in-memory value starts as UNKNOWN; the stored preference is left alone until
        // the first setStatus.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Creates an intent that makes this service perform a LOAD action. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // Builds an explicit intent, so the request is always delivered to this service.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203481_ce1f1df779_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Passing 0 stops the one-day default in onHandleIntent from applying, so a playlist
        // loaded this way is never rejected as stale.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable or cancelled during open, and
     * records the reason as the status for onHandleIntent to broadcast.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();

        Playlist playlist = null;

        if(loader != null) {
            try {
                // The time is taken before opening the file, so the age is measured from when the
                // request started.
                long now = System.currentTimeMillis();
                loader.open(this, fileName);

                if(!(loader.isCancelled() || loader.hasFailed())) {
                    long playlistAge = now - loader.savedMillis;
                    // With maxAgeMillis 86,400,000 and a file saved 90,000,000 ms ago, the age is
                    // too large and the file is STALE. A negative age, meaning a saved time in the
                    // future, is also treated as STALE.
                    if(maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);

                    // Called only after a successful read, before the loaded broadcast goes out.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass of it, which keeps a missing
                // file separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when the preference has never been written. A stored value must be the name
     * of a PlaylistStatus constant, because valueOf throws for any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains(STATUS_PREF_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    public static String getPrefix() {
        return PREF_PREFIX;
    }

    /**
     * Lets other components set the shared playlist that SAVE and EXPAND will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes only when a playlist and a non-empty file name are given. On success it sets SAVED
     * and broadcasts; every other path ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist != null && (fileName != null && !"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that onDestroy, which skips cancellation while the status is
            // SAVING, sees the writer.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                try {
                    loader.write(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    // Returning here skips the error path below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the field and the stored preference in step, so readStatus in other components sees
     * the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatusPref(STATUS_PREF_KEY, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Relies on onCreate having set broadcaster.
        this.broadcaster.sendBroadcast(intent);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                final String value = status.name();
                edit.putString(key, value);
                // commit writes synchronously on the worker thread, so the new status is on disk
                // before any broadcast that follows.
                edit.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status current at the time of the failure so receivers can tell cancellation
        // from an error.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if(fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading as well as saving, because an expand may end with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any intent is handled, since every broadcast in onHandleIntent and its
        // helpers uses it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is marked cancelled only when no save is in progress, so a write under way is
        // not interrupted.
        if(status != PlaylistStatus.SAVING) {
            if(loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets an in-progress status first, then a final status, and sends exactly one
        // broadcast for its outcome. The exception is a successful EXPAND with saving, which also
        // sends the save result.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // 24*60*60*1000 is 86,400,000 ms, one day, and fits in an int before widening to
                // long.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if(fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Any of three signals counts as a cancellation: the service flag, a cancelled
                    // loader, or a cancelled builder. Any of them sends CANCELLED_LOADING instead
                    // of a result.
                    if(!cancelled && !(loader != null && loader.isCancelled())
                                && !(expander != null && expander.isCancelled())) {
                        if(playlist != null) {
                             if(playlist != null) {
                                final Intent loadIntent = new Intent();
                                loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is updated before the broadcast, so
                                // receivers that call getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;
                                loadIntent.putExtra(EXTRA_FILENAME, fileName);
                                loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                this.broadcaster.sendBroadcast(loadIntent);
                            }
                            return;
                        } else {
                            // Here the status set by loadPlaylist, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, tells receivers why nothing was loaded.
                            final Intent loadIntent = new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadIntent.putExtra(EXTRA_STATUS, this.status.name());
                            loadIntent.putExtra(EXTRA_FILENAME, fileName);
                            this.broadcaster.sendBroadcast(loadIntent);
                            return;
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                } else {
                    // A null or empty file name is reported as a loading error without touching
                    // the file system.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes a local copy of the shared playlist, so a concurrent setCurrentPlaylist
                // cannot change it partway through.
                Playlist playlistToExpand = currentPlaylist;

                if(playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;

                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // With an empty file name this is false whatever the extra says.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;

                    // Checked before any resources are read, so a CANCEL that arrived earlier
                    // stops the expand.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if(playlistToExpand != null) {
                        Resources res = getResources();
                        if(res != null) {
                            // The builder reuses the id and name, so the expanded playlist keeps
                            // the identity of the original.
                            expander = new Playlist.PlaylistBuilder(playlistToExpand.id
                                    , playlistToExpand.name);
                            if( expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Metadata is copied from the original so that only the track list
                                // changes.
                                expander.title = playlistToExpand.title;
                                expander.description = playlistToExpand.description;
                                expander.lastUpdatedMillis = playlistToExpand.lastUpdatedMillis;
                                expander.expiresMillis = playlistToExpand.expiresMillis;

                                playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    // The builder may be cancelled from the main thread while build runs, and that
                    // outcome wins over any playlist it produced.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if(playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Receives playlistToExpand, the local copy taken before building, not the
                        // newly built playlist.
                        AudioService.onPlaylistExpanded(playlistToExpand);

                        if(playlist != null) {
                            final Intent expandIntent = new Intent();
                            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // From here on the expanded playlist replaces the original as the
                            // shared current playlist.
                            currentPlaylist = playlist;
                            expandIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcaster.sendBroadcast(expandIntent);
                        }

                        if(saveAfterExpanding) {
                            // Runs after the expanded broadcast, so receivers hear of the
                            // expansion before the save result or error.
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    return;
                } else {
                    // There is no playlist to expand, so the error broadcast carries neither a
                    // file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // When no current playlist is set, savePlaylist reports ERROR_SAVING through an
                // error broadcast.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it joins the worker queue, so a
     * CANCEL can reach a task that is already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if(loader != null) {
                    // The loader state is set directly rather than through a method, and onDestroy
                    // uses the same approach.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop once the queue is handled; onDestroy then cancels
                // anything still pending or running.
                stopSelf();
            }
        }

        // The superclass queues every intent, including CANCEL, for onHandleIntent, where CANCEL
        // does nothing further.
        return super.onStartCommand(intent, flags, startId);
    }
}
