/*
 * Runs playlist work on an IntentService worker thread and reports each outcome as a local
 * broadcast whose action starts with BROADCAST_PREFIX. onHandleIntent picks a branch by intent
 * action. LOAD reads a file through Playlist.PlaylistLoader. EXPAND rebuilds the current playlist
 * with tracks taken from string-array resources through Playlist.PlaylistBuilder, and may then
 * save it. SAVE writes the current playlist to a file. Each step stores a PlaylistStatus both in a
 * volatile field and in shared preferences, so static helpers can report progress to other
 * components. Cancel requests arrive through onStartCommand on the main thread, which is why the
 * flag and task fields are volatile.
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

public class Shoutcastradio_1615199446_3b9475d092_PlaylistManager extends IntentService {
    /**
     * ACTION_CANCEL is acted on in onStartCommand rather than in onHandleIntent, so it can reach
     * work that is already running on the worker thread.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.SAVE";
    /**
     * Broadcast actions are this prefix plus PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
     * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR.
     */
    public static final String BROADCAST_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager";
    public static final String PREFS_PREFIX = PREFS_NAME + ".";
    public static final String PREF_STATUS = "STATUS";
    /**
     * 86400000 ms is 24 hours. It is the age limit used when a LOAD intent carries no max-age
     * extra.
     */
    private static final long MAX_AGE_MILLISECS = 86400000L;
    /**
     * Static, so it is shared by every instance. LOAD and EXPAND set it, and EXPAND and SAVE read
     * it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Kept in fields so that onStartCommand and onDestroy can cancel the running builder or
     * loader.
     */
    private volatile Playlist.PlaylistBuilder expandTask;
    private volatile Playlist.PlaylistLoader playlistTask;
    /**
     * Mirrors the last value written to preferences by setStatus. sendErrorBroadcast reports this
     * field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1615199446_3b9475d092_PlaylistManager() {
        super("Shoutcastradio_1615199446_3b9475d092_PlaylistManager");
    }

    /**
     * Passes a max age of 0, so the file is read whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615199446_3b9475d092_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the file opens, the loader is neither cancelled nor failed, and the data
     * is fresh enough. For example, with a max age of 86400000 and a timestamp 25 hours old, the
     * age is 90000000, which is larger than the limit, so the status becomes STALE and null is
     * returned. A timestamp later than startTime gives a negative age, which also counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        this.playlistTask = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.playlistTask != null) {
            try {
                // Taken before open, so age is measured from the moment the load began.
                long startTime = System.currentTimeMillis();
                this.playlistTask.open(this, filename);
                if (!(this.playlistTask.isCancelled() || this.playlistTask.hasFailed())) {
                    long ageMilliSecs = startTime - this.playlistTask.timestamp;
                    if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.playlistTask.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before the caller sends
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status and returns UNKNOWN if none is stored. valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefsName() {
        return PREFS_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The playlist, a null filename or an empty filename, and an IOException from write, all fall
     * through to ERROR_SAVING and an error broadcast. Only success returns early, after the SAVED
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null) {
            if (!"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                this.playlistTask = new Playlist.PlaylistLoader(playlist);
                if (this.playlistTask != null) {
                    try {
                        this.playlistTask.write(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        sendSavedBroadcast(filename);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Stores the status in both places, so readStatus in other components sees it as well.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so a readStatus call made right after sees
     * the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status from the field, so callers call setStatus first. The filename and playlist
     * id are added only when they are non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This helper and the two below check the persisted status. They show the last status written,
     * not whether a worker is running now.
     */
    static boolean isExpanding(ContextWrapper cw) {
        if (readStatus(cw) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager must exist before any onHandleIntent call, and onCreate runs
        // before those calls.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING, so a write already in progress is not marked
        // cancelled.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistTask == null)) {
            if (this.playlistTask.isRunning() || this.playlistTask.isPending()) {
                this.playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.expandTask != null && (this.expandTask.isRunning() || this.expandTask.isPending())) {
            this.expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist playlist;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to the 24-hour limit, while createLoadIntent passes
                // 0.
                long checkMaxAgeSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
                if (filename != null) {
                    if (!"".equals(filename)) {
                        playlist = loadPlaylist(filename, checkMaxAgeSecs);
                        // Cancellation is checked before the null result, so a cancelled load
                        // reports CANCELLED_LOADING and not PLAYLIST_NOT_LOADED.
                        if (this.cancelled || (this.playlistTask != null && this.playlistTask.isCancelled())
                                || (this.expandTask != null && this.expandTask.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            sendErrorBroadcast(filename, null);
                            return;
                        } else if (playlist == null) {
                            Intent reply = new Intent();
                            reply.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                            reply.addCategory("android.intent.category.DEFAULT");
                            reply.putExtra(EXTRA_STATUS, this.status.name());
                            reply.putExtra(EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(reply);
                            return;
                        } else if (playlist != null) {
                            Intent reply = new Intent();
                            reply.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                            reply.addCategory("android.intent.category.DEFAULT");
                            // Set before broadcasting, so receivers can fetch the playlist with
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            reply.putExtra(EXTRA_FILENAME, filename);
                            reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(reply);
                            return;
                        }
                    }
                }
                // Reached only when the filename is null or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
            } else if (ACTION_EXPAND.equals(action)) {
                boolean saveAfterExpand;
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local so a later change to the static field does not affect this
                // run.
                Playlist workingPlaylist = currentPlaylist;
                if (workingPlaylist != null) {
                    String workingPlaylistId = workingPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename2 = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    if (!"".equals(filename2)) {
                        saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    } else {
                        saveAfterExpand = false;
                    }
                    Playlist newPlaylist = null;
                    // Checked once before building. A cancel that arrives during the build is
                    // caught by the expandTask check further down.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, workingPlaylist.id);
                        return;
                    } else if (workingPlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            this.expandTask = new Playlist.PlaylistBuilder(workingPlaylist.id, workingPlaylist.name);
                            if (this.expandTask != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                Playlist.PlaylistBuilder builder = this.expandTask;
                                // The new playlist keeps the id, name, type, format, source and
                                // options of the old one, and only the tracks come from the
                                // resource arrays.
                                builder.type = workingPlaylist.type;
                                builder.format = workingPlaylist.format;
                                builder.source = workingPlaylist.source;
                                builder.options = workingPlaylist.options;
                                newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled builder gives CANCELLED_EXPANDING. Otherwise a null result gives
                    // ERROR_EXPANDING.
                    if (this.expandTask == null || !this.expandTask.isCancelled()) {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives workingPlaylist, the playlist as it was before
                            // expanding.
                            AudioService.onPlaylistExpanded(workingPlaylist);
                            if (newPlaylist != null) {
                                Intent reply2 = new Intent();
                                reply2.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                                reply2.addCategory("android.intent.category.DEFAULT");
                                // Replaced before the broadcast, so receivers that call
                                // getCurrentPlaylist get the expanded version.
                                currentPlaylist = newPlaylist;
                                reply2.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                this.broadcastManager.sendBroadcast(reply2);
                            }
                            if (saveAfterExpand) {
                                // Runs after PLAYLIST_EXPANDED has been sent, so the status then
                                // moves on to SAVING and ends at SAVED or ERROR_SAVING.
                                savePlaylist(newPlaylist, filename2);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, workingPlaylistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, workingPlaylistId);
                    return;
                }
                // Reached when no playlist has been loaded or expanded yet.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid, and sets
                // ERROR_SAVING otherwise.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it can flag work the worker
        // thread is doing now. The loader is marked cancelled, and the builder is cancelled
        // through its own method.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistTask != null) {
                this.playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expandTask != null) {
                this.expandTask.cancel();
            }
            // Asks the service to stop, so onDestroy later runs its own cancel pass over any task
            // that is still running or pending.
            stopSelf();
        }
        // The CANCEL intent is still passed on to the superclass, and when it reaches
        // onHandleIntent it matches the empty CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
