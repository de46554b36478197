/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome through local broadcasts. The intent's action picks the job: load reads a file through
 * Playlist.PlaylistLoader, expand builds a new playlist from the current one plus string-array
 * resources through Playlist.PlaylistExpander, and save writes the current playlist to a file. The
 * playlist last loaded or expanded is held in a static field that other code reads and replaces
 * through getCurrentPlaylist and setCurrentPlaylist. Each status change is committed to private
 * SharedPreferences, so the static isLoading, isSaving and isExpanding queries work from any
 * context. Cancel intents are caught in onStartCommand, on the main thread, so they can flag the
 * job that is already running.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615203528_dee463548c_PlaylistManager
extends IntentService {
    /**
     * Returned by getActionPrefix; the ACTION_ and BROADCAST_ strings below start with this
     * prefix, but the EXTRA_ keys use a shorter one.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.";
    /**
     * Acted on only in onStartCommand; onHandleIntent receives it later and does nothing with it.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.EXPAND";
    /**
     * All BROADCAST_ actions are sent through LocalBroadcastManager, so only receivers registered
     * in this process get them.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    /**
     * If the intent leaves this out, a load falls back to one day (86400000 ms); a value of 0 or
     * less accepts a file of any age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Name of the preferences file where setStatus stores the status under PREF_STATUS as the enum
     * constant's name.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent; checked after a load finishes and before an expand starts
     * building.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field so onStartCommand and onDestroy can cancel the job in progress; each load or
     * save replaces it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance; successful loads, successful expands and
     * setCurrentPlaylist write it, and save and expand read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The max age of 0 turns off the staleness check, so any existing file is read; leaving the
     * extra out would apply the one-day default.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, (Uri)null, context, Shoutcastradio_1615203528_dee463548c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the file was opened, not cancelled or failed, and fresh enough. For
     * example, with expiryMillis 86400000 and a file modified two days earlier, age is 172800000,
     * which exceeds the limit, so the status becomes STALE and nothing is read. A negative age
     * (modification time after now) is also treated as stale.
     */
    private Playlist loadPlaylist(String fileName, long expiryMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before open so the age is measured from when the load started.
                long now = System.currentTimeMillis();
                this.loader.open(this, fileName);
                // On cancel or failure no status is set here, so it stays LOADING; onHandleIntent
                // then checks the cancel flags itself.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long age = now - this.loader.lastModified;
                    // A max age of 0 or less disables the staleness check.
                    if (expiryMillis > 0 && (age < 0 || age > expiryMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.read(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before onHandleIntent stores it in
                        // currentPlaylist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than the instance field, so callers need not hold the
     * running service; returns UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, status.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the playlist that the next save or expand will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, gives ERROR_SAVING and an error broadcast.
     * Otherwise status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING if the
     * write throws.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        } else {
            this.setStatus(PlaylistStatus.SAVING);
            // The loader field now wraps the playlist being written; onDestroy leaves it untouched
            // while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.write(this, fileName);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(fileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Updates the field and the preference together, so the static queries match what this
     * instance sees.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatusPreference(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent acknowledgement = new Intent();
        acknowledgement.setAction(BROADCAST_PLAYLIST_SAVED);
        acknowledgement.addCategory("android.intent.category.DEFAULT");
        acknowledgement.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(acknowledgement);
    }

    /**
     * commit writes synchronously, so the new status is already stored when setStatus returns.
     */
    private void saveStatusPreference(String key, PlaylistStatus status) {
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which failure or cancel happened; the
     * file name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent acknowledgement = new Intent();
        acknowledgement.setAction(BROADCAST_ERROR);
        acknowledgement.addCategory("android.intent.category.DEFAULT");
        acknowledgement.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            acknowledgement.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            acknowledgement.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(acknowledgement);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving as well, since an expand
     * can end in a save when EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Shoutcastradio_1615203528_dee463548c_PlaylistManager() {
        super("Shoutcastradio_1615203528_dee463548c_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so broadcastManager is set before the
        // broadcast helpers use it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone during a save so an unfinished write is not marked cancelled;
        // the expander is cancelled whatever the status is.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null) {
                if (this.loader.isPending() || this.loader.isRunning()) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so loads, expands and
     * saves never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long expiryMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    playlist = this.loadPlaylist(fileName, expiryMillis);
                    // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                    // through the error broadcast rather than PLAYLIST_NOT_LOADED.
                    if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    } else if (playlist == null) {
                        Intent acknowledgement = new Intent();
                        acknowledgement.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        acknowledgement.addCategory("android.intent.category.DEFAULT");
                        acknowledgement.putExtra(EXTRA_STATUS, this.status.name());
                        acknowledgement.putExtra(EXTRA_FILENAME, fileName);
                        this.broadcastManager.sendBroadcast(acknowledgement);
                    } else if (playlist != null) {
                        Intent acknowledgement = new Intent();
                        acknowledgement.setAction(BROADCAST_PLAYLIST_LOADED);
                        acknowledgement.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist changes only when a load succeeds; a failed load keeps
                        // the earlier playlist.
                        currentPlaylist = playlist;
                        acknowledgement.putExtra(EXTRA_FILENAME, fileName);
                        acknowledgement.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(acknowledgement);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The four resource ids come from the intent and default to 0 when an extra is
                    // absent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns off the follow-up save; a null name passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist expandedPlaylist = null;
                    // The cancel flag is checked once before building; a cancel after this point
                    // is noticed only through the expander's own state.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                this.expander.description = playlist.description;
                                this.expander.author = playlist.author;
                                this.expander.imageUrl = playlist.imageUrl;
                                this.expander.link = playlist.link;
                                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during addTracks or build wins over any playlist that build
                    // returned.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the playlist that was expanded from, while
                        // currentPlaylist below takes the expanded one.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            Intent acknowledgement = new Intent();
                            acknowledgement.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            acknowledgement.addCategory("android.intent.category.DEFAULT");
                            // From here a later save or expand works on the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            acknowledgement.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(acknowledgement);
                        }
                        if (saveAfterExpanding) {
                            // savePlaylist then replaces the EXPANDED status with SAVED or
                            // ERROR_SAVING.
                            this.savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a file name nor a playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; a null playlist or missing file name ends
                // in ERROR_SAVING.
                this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * A cancel intent is handled here on the main thread because onHandleIntent would see it only
     * after the running job ended. It still goes to super, so it is queued and later reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf asks the system to stop the service, which leads to onDestroy.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
