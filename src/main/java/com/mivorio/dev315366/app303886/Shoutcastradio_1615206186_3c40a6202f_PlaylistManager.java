/*
 * Runs LOAD, EXPAND and SAVE requests for playlists one at a time on the IntentService worker
 * thread and reports each result through local broadcasts. Every step writes its status to a
 * volatile field and to shared preferences, so other components can check progress through the
 * static isLoading, isExpanding and isSaving methods. The static sharedPlaylist links the
 * requests: LOAD fills it, EXPAND reads it and replaces it with the expanded version, and SAVE
 * writes it out. So EXPAND and SAVE act on whatever an earlier LOAD or setSharedPlaylist left
 * there. CANCEL is caught in onStartCommand on the main thread and sets flags that the worker
 * checks between steps.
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
 * Asynchronous service for managing playlists. Handles loading, expanding and saving
 * events that could take a noticeable length of time on the UI thread.
 */
public class Shoutcastradio_1615206186_3c40a6202f_PlaylistManager extends IntentService {

    /**
     * Name of the preferences file that holds the status. saveStatus and readStatus both use it,
     * so the status outlives any one service instance and can be read without one.
     */
    private static String PREF_FILENAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager";

    /**
     * Static, so it outlives each service instance. It is written by LOAD, EXPAND and
     * setSharedPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist sharedPlaylist = null;

    /**
     * Assigned in onCreate. Every broadcast method depends on it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager = null;

    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by the
     * worker thread in onHandleIntent. Volatile makes those writes visible to the worker.
     * cancelled is only ever set to true, so it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent loader, whether it was used for reading or writing. CANCEL and
     * onDestroy stop it by setting its state.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Copy of the last value given to setStatus. It supplies the STATUS extra of broadcasts and
     * the SAVING check in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1615206186_3c40a6202f_PlaylistManager() {
        super("Shoutcastradio_1615206186_3c40a6202f_PlaylistManager");
    }

    /*
     * Loads the playlist stored in the given file.
     *
     * If maxAgeMillis is greater than 0 and the stored playlist is older than that (or its
     * timestamp lies in the future), the status is set to STALE and no playlist is returned.
     * A missing file sets NOT_FOUND, a read error sets ERROR_LOADING. On success the status
     * is set to FRESH and the playlist is handed to the AudioService.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // The loader is stored in the field before it is opened, so a CANCEL that arrives during
        // open can reach it.
        loader = new Playlist.PlaylistLoader();
        Playlist out = null;
        if (loader != null) {
            try {
                // The start time is taken before the file is opened, so the age is measured
                // against the moment of the request.
                long start = System.currentTimeMillis();

                loader.open(this, filename);
                // Returns without setting a status, so the status stays LOADING. onHandleIntent
                // then reports CANCELLED_LOADING if the loader was cancelled, or
                // PLAYLIST_NOT_LOADED with status LOADING if it failed.
                if(loader.isCancelled() || loader.hasFailed())
                    return null;

                // Example: maxAgeMillis 86400000 and a timestamp 90000000 ms before start give
                // elapsed 90000000, which is more than 86400000, so the status is STALE. A
                // timestamp after start gives a negative value, which is also STALE. A
                // maxAgeMillis of 0 turns the check off.
                long elapsed = start - loader.timestamp;
                if (maxAgeMillis > 0L && (elapsed < 0L || elapsed > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    out = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is notified here, before onHandleIntent sends the
                    // PLAYLIST_LOADED broadcast.
                    AudioService.onPlaylistLoaded(out);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return(out);
    }

    /**
     * The action and broadcast names used in this class begin with this string; the extra keys do
     * not.
     */
    public static String getPrefix() {
        return("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.");
    }

    /**
     * Returns UNKNOWN when no STATUS key is stored. saveStatus stores name(), so valueOf turns the
     * text back into the same constant. A string that matches no constant would make valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus out = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if((prefs != null)
                && prefs.contains("STATUS")) {
            out = PlaylistStatus.valueOf(prefs.getString("STATUS", 
                    PlaylistStatus.UNKNOWN.name()));
        }
        return(out);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE request will use.
     */
    static void setSharedPlaylist(Playlist playlist) {
        Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.sharedPlaylist = playlist;
    }

    /**
     * Saves the given playlist into the specified file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING, with the filename passed on as given.
        if(playlist != null
                && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The loader field is replaced so that CANCEL and onDestroy act on this writer.
            // onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) {
                return;
            }
            
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // The return skips the error path below. Only an IOException from write reaches
                // it.
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Reads the stored status, so it works from any component without a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return(readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Counts EXPANDING as loading as well as LOADING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return((status == PlaylistStatus.LOADING)
                || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Puts a max age of 0, which turns off the staleness check in loadPlaylist. A LOAD intent
     * without this extra gets the one-day default in onHandleIntent.
     */
    static Intent buildLoadIntent(Context context,
                                       String filename) {
        final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.LOAD",
                null, context, Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return(intent);
    }

    /**
     * True for SAVING and also for EXPANDING.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return((status == PlaylistStatus.SAVING)
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The IntentService worker thread calls this once per queued intent, in order, so no two
     * requests overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so readers see the request at
                // once.
                setStatus(PlaylistStatus.LOADING);
                String loadFile = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours, used only when the intent has no max-age extra.
                long maxAge = intent.getLongExtra(
                        "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist loaded;
                // broadcastError leaves out a null filename, so a null loadFile produces an ERROR
                // broadcast with only the status.
                if((loadFile == null) || "".equals(loadFile)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadFile, null);
                } else {
                    loaded = loadPlaylist(loadFile, maxAge);
                    // A cancel flag on the service, the loader or the expander makes the result
                    // CANCELLED_LOADING, even when a playlist was read.
                    if(!cancelled
                            && ((loader == null) || !loader.isCancelled())
                            && ((expander == null) || !expander.isCancelled())) {
                        if(loaded != null) {
                            if(loaded != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // sharedPlaylist is replaced before the broadcast, so receivers
                                // can fetch it with getSharedPlaylist.
                                sharedPlaylist = loaded;
                                broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", loadFile);
                                broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the loader failed.
                            broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", loadFile);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadFile, null);
                    }
                }
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes the playlist left by an earlier LOAD or setSharedPlaylist. If there is
                // none, the request ends in ERROR_EXPANDING with no playlist id.
                Playlist condensed = sharedPlaylist;
                Playlist expanded = null;
                String prevPlaylistId = null;
                if(condensed != null) {
                    prevPlaylistId = condensed.id;
                    // The four array resources are read in parallel and combined by addTracks.
                    // Each id defaults to 0 when its extra is missing.
                    int filesId = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra(
                            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
                    // Saving needs SAVE_AFTER_EXPANDING to be true and a filename that is not
                    // empty. A null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename)
                            && intent.getBooleanExtra(
                                    "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Checked before any resources are read, so a CANCEL that has already arrived
                    // avoids building the playlist.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, condensed.id);
                        return;
                    } else if(condensed != null) {
                        Resources res = getResources();
                        if (res != null) {

                            // The expanded playlist keeps the id, title and metadata of the
                            // condensed one; only the tracks come from the resource arrays.
                            expander = new Playlist.PlaylistBuilder(condensed.id, condensed.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] title = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] types = res.getStringArray(trackTypesId);
                                expander.description = condensed.description;
                                expander.artwork = condensed.artwork;
                                expander.author = condensed.author;
                                expander.category = condensed.category;
                                expanded = expander.addTracks(files, title, descriptions, types).build();

                            }
                        }
                    }

                    // Catches a cancel() made while build was running.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, prevPlaylistId);
                        return;
                    }
                    
                    if(expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified first. Then sharedPlaylist is replaced and
                        // PLAYLIST_EXPANDED is sent with the expanded id.
                        AudioService.onPlaylistExpanded(condensed);

                        if(expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            sharedPlaylist = expanded;
                            broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the expanded broadcast and moves the status on to
                        // SAVED or ERROR_SAVING.
                        if(saveAfter) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, prevPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever sharedPlaylist holds at this moment.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sharedPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME"));
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * The field feeds broadcasts from this instance, and the stored copy feeds the static status
     * readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Sends a broadcast with the action
     * "com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.ERROR"
     * carrying the current status and, when given, the filename and the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously on the worker thread, so readStatus sees the new value once
     * setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so CANCEL takes effect
     * while the worker is still busy. The intent is still passed to super, and onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if((startIntent != null)
                && "com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.CANCEL".equals(startIntent.getAction())) {
            cancelled = true;
            if(loader != null) {
                // The loader is stopped by setting its state directly, while the expander is
                // stopped through cancel().
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy and its own cancel checks.
            stopSelf();
        }
        return(super.onStartCommand(startIntent, flags, startId));
    }

    @Override
    public void onDestroy() {
        // A loader that is running or pending is left alone while the status is SAVING, so a write
        // in progress goes on.
        if((status != PlaylistStatus.SAVING) && (loader != null)
                && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
