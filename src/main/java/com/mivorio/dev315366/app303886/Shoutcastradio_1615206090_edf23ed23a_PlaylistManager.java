/*
 * Runs playlist work (loading from a file, expanding from string-array resources, saving) on the
 * IntentService worker thread, one intent at a time, and reports each outcome by local broadcast.
 * Progress goes through setStatus, which updates the instance field and also writes the status to
 * SharedPreferences, so the static helpers can read it from any component without binding to the
 * service. The current playlist is held in the static sharedPlaylist. A load or expand replaces it
 * and a save writes it out, so expand and save depend on an earlier load or setSharedPlaylist. A
 * cancel intent is acted on at once in onStartCommand on the main thread, through volatile flags
 * that the worker checks.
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

public class Shoutcastradio_1615206090_edf23ed23a_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file that holds the last PlaylistStatus name under PREF_STATUS, shared by
     * setStatus and readStatus.
     */
    private static final String PREF_FILENAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.";
    private static final String ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Outgoing broadcast actions; every one is sent with CATEGORY_DEFAULT through
     * LocalBroadcastManager, so only receivers in this process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID= EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS= EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives each service instance; the worker thread writes it and callers read
     * it through getSharedPlaylist.
     */
    private static Playlist sharedPlaylist;
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    /**
     * Returns UNKNOWN when the key has never been written; otherwise valueOf needs the stored
     * string to be a constant name, which holds because saveStatus only writes value.name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            String status = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }
    static void setSharedPlaylist(Playlist sharedPlaylist) {
        Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.sharedPlaylist = sharedPlaylist;
    }
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load started with this
     * intent accepts a playlist file of any age.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The volatile fields are written on the main thread (onStartCommand, onDestroy) and read on
     * the worker thread in onHandleIntent, so each thread sees the other's latest value.
     */
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    public Shoutcastradio_1615206090_edf23ed23a_PlaylistManager() {
        super("Shoutcastradio_1615206090_edf23ed23a_PlaylistManager");
    }

    /** Begin lifecycle-related methods */

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, because every broadcast method uses it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here and not in onHandleIntent, because the worker handles intents
            // in order and would only reach the cancel after the load or expand it is meant to
            // stop.
            if (ACTION_CANCEL.equals(action)) {

                // Set first so that an expand still queued sees it at its own cancelled check and
                // stops before building anything.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // The loader is not cancelled while saving, because savePlaylist reuses the loader field
        // for the write.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /** End lifecycle-related methods */

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistID) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status at the moment of failure, so a receiver can tell a loading,
        // expanding, saving or cancelled failure apart.
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(error);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences(Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so once setStatus returns, readStatus in another
                // component already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The field and the stored preference are always set together; broadcasts read the field and
     * the static helpers read the preference.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Leaves status FRESH, STALE, NOT_FOUND or ERROR_LOADING and returns a playlist only for
     * FRESH; if the loader is cancelled or has failed after open, status stays LOADING and null is
     * returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // Taken before open, so the time spent opening the file does not count toward the
                // age.
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A positive maxAge rejects playlists older than that (or dated in the future)
                    long age = now - loader.timestamp;
                    // Example: maxAge 86400000 (one day in milliseconds), timestamp 1000 ms after
                    // now gives age -1000, so the playlist is STALE; an age of 3600000 is
                    // accepted.
                    if (maxAge <= 0 || ((age >= 0) && (age <= maxAge))) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
     * without writing anything.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces any loader left over from an earlier load, so a later cancel or onDestroy
            // acts on this writer.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);

                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * The worker thread calls this for one intent at a time, so the static sharedPlaylist is never
     * written by two intents at once.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no max-age extra, a playlist older than one day is treated as stale;
                // buildLoadIntent always sends 0, which turns the check off.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Checked after loading, so a cancel that came in while loading gives
                    // CANCELLED_LOADING even if loadPlaylist returned a playlist.
                    if (cancelled || (loader != null && loader.isCancelled())|| (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only on success, so a failed or
                            // cancelled load leaves the earlier one in place.
                            Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.sharedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // Sent for STALE, NOT_FOUND and ERROR_LOADING, and also when the loader
                        // was cancelled or failed after open, in which case the status sent is
                        // still LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion needs a playlist already in sharedPlaylist, from a load or
                // setSharedPlaylist; without one it ends at once in ERROR_EXPANDING with no IDs.
                Playlist unexpanded = Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.sharedPlaylist;
                if (unexpanded != null) {
                    String unexpandedPlaylistId = unexpanded.id;
                    Playlist expanded = null;

                    // Missing resource-ID extras default to 0, which getStringArray below receives
                    // as is.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then records ERROR_SAVING and
                    // sends an error broadcast after the expanded broadcast.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Catches a cancel that came in before this intent began, before any resource
                    // arrays are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, unexpanded.id);
                        return;

                    } else if (unexpanded != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before building, so a cancel from
                            // onStartCommand or onDestroy can reach the builder while it runs.
                            expander = new Playlist.PlaylistBuilder(unexpanded.id, unexpanded.title);
                            if (expander != null) {
                                String[] expandedFiles = res.getStringArray(filesResID);
                                String[] expandedTitles = res.getStringArray(titlesResID);
                                String[] expandedDescriptions = res.getStringArray(descriptionsResID);
                                String[] expandedTrackTypes = res.getStringArray(trackTypesResID);
                                // Only id, title, description, imageUrl, author and link are
                                // carried over from the unexpanded playlist; the tracks come from
                                // the four resource arrays.
                                expander.description = unexpanded.description;
                                expander.imageUrl = unexpanded.imageUrl;
                                expander.author = unexpanded.author;
                                expander.link = unexpanded.link;
                                expanded = expander.addTracks(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes).build();
                            }
                        }
                    }
                    // A cancel during build takes priority over a returned playlist, as with
                    // loading.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, unexpandedPlaylistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is given the unexpanded playlist, before sharedPlaylist is
                        // replaced by the expanded one.
                        AudioService.onPlaylistExpanded(unexpanded);

                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.sharedPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // The save happens after the expanded broadcast, so receivers get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, unexpandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist writes whatever sharedPlaylist holds at this point; it sets SAVING
                // again only when its inputs pass its checks.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)){
                // Cancellation is handled in onStartCommand
            }
        }
    }
}
