/*
 * An IntentService that loads, expands and saves playlists on its worker thread, reporting each
 * outcome through local broadcasts and persisting a status to shared preferences. onHandleIntent
 * dispatches on the action: LOAD reads a stored file with an age check, EXPAND builds a new
 * playlist from string-array resources on top of the current one, and SAVE writes the current
 * playlist out. The static currentPlaylist is shared across service instances; LOAD and EXPAND
 * replace it on success, and EXPAND and SAVE read it. Cancellation arrives through onStartCommand
 * on the main thread and sets volatile state that the worker checks. Every status change goes both
 * to the volatile field and to preferences, so the static readers such as isLoading can see it
 * from other components.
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

public class Shoutcastradio_1615205850_f1866da6aa_PlaylistManager extends IntentService
{

    // === Keys ===

    private static final String KEY_PREFIX =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.";

    private static final String PREFS_NAME =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    // === Actions ===
    private static final String ACTION_LOAD =
            KEY_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND =
            KEY_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE =
            KEY_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL =
            KEY_PREFIX + "action.CANCEL";


    // === IntentExtras ===
    // Extras use the package prefix without the activity part.
    private static final String EXTRA_PREFIX =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    /**
     * LOAD falls back to one day when this extra is missing; createLoadIntent sets it to 0, which
     * turns the age check off in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_STATUS =
            EXTRA_PREFIX + "STATUS";
    /**
     * Each of these four ids names a string-array resource that EXPAND reads; a missing extra
     * yields id 0.
     */
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Honoured together with EXTRA_FILENAME: an empty filename turns saving off even when this
     * flag is true.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "PLAYLIST_ID";

    // === Broadcasts ===
    private static final String BROADCAST_KEY_PREFIX =
            KEY_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_KEY_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_KEY_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_KEY_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_KEY_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            BROADCAST_KEY_PREFIX + "ERROR";

    // * * *  Fields * * * 
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile boolean   cancelled;
    /**
     * In-memory copy of the last status, sent as EXTRA_STATUS in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   
    /**
     * Static so the playlist outlives this service instance; EXPAND and SAVE both depend on it
     * having been set earlier.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    // * * *  Static methods * * * 
    
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper
                .getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean exists = prefs != null
                && prefs.contains(KEY_STATUS);
        if(exists) {
            String statusName = prefs.getString(KEY_STATUS, result.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /*package*/ static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts as loading here and as saving in isSaving.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /*package*/ static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /*package*/ static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    public Shoutcastradio_1615205850_f1866da6aa_PlaylistManager() {
        super(Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every branch of onHandleIntent may
        // broadcast.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onDestroy() {
    		// If we're saving a playlist, do not abort.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time.
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) { return; }
        Intent outgoingIntent;
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so an empty name moves the
            // stored status straight to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
            // default maximum age: one day
            final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself; if the loader
            // fails without throwing, the status stays LOADING.
            Playlist newPlaylist = loadPlaylist(filename,maxAge);
            // Any of the three cancel signals turns the result into CANCELLED_LOADING, even when a
            // playlist was read.
            if (cancelled ||
                    (playlistFile != null && playlistFile.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (newPlaylist != null) {
                if (newPlaylist != null) {
                    outgoingIntent = new Intent();
                    outgoingIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before the broadcast goes out, so receivers
                    // that call getCurrentPlaylist see the new one.
                    currentPlaylist = newPlaylist; 
                    outgoingIntent.putExtra(EXTRA_FILENAME, filename);
                    outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcastManager.sendBroadcast(outgoingIntent);
                }
            }
            else {
                // EXTRA_STATUS lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                outgoingIntent = new Intent();
                outgoingIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                outgoingIntent.putExtra(EXTRA_STATUS, status.name());
                outgoingIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(outgoingIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
        	
            // Expansion works on the playlist from an earlier LOAD; without one it ends at once
            // with ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            Playlist newPlaylist = null;
            String playlistId = playlist.id;


            final int filesResId =
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId =
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final boolean needToSave;

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this check, so needToSave can be true with no name;
            // savePlaylist then reports ERROR_SAVING.
            needToSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // This checks only the flag from onStartCommand; a cancel that reaches the builder
            // during addTracks is caught below.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Assigned to the field before the tracks are added, so a CANCEL arriving
                        // meanwhile can reach this builder.
                        playlistExpander = new Playlist.PlaylistBuilder
                                (playlist.id, playlist.name);
                        if (playlistExpander != null) {
                            final String [] files = res.getStringArray(filesResId);
                            final String [] titles=res.getStringArray(titlesResId);
                            final String [] descriptions
                                    =res.getStringArray(descriptionsResId);
                            final String [] trackTypes
                                    =res.getStringArray(trackTypesResId);

                            // Copies the metadata that the builder's constructor does not take, so
                            // the expanded playlist keeps the loaded one's TTL, auth, date and
                            // title.
                            playlistExpander.playlistTTL = playlist.playlistTTL;
                            playlistExpander.btAuth = playlist.btAuth;
                            playlistExpander.datePublished = playlist.datePublished;
                            playlistExpander.playlistTitle = playlist.playlistTitle;
                            newPlaylist =
                                    playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }

            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (newPlaylist != null) {
                    // Build and broadcast intent
                    outgoingIntent = new Intent();
                    outgoingIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = newPlaylist; 
                    outgoingIntent.putExtra(
                            EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcastManager.sendBroadcast(outgoingIntent);
                }
                // Saving runs on the same worker thread, so the status goes from EXPANDED to
                // SAVING and then to SAVED or ERROR_SAVING.
                if (needToSave) {
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever playlist is current; if it is null, or the filename is null or empty,
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(
                    getCurrentPlaylist(), 
                    intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // nothing to do
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
        // worker is still busy; super still queues it, and onHandleIntent then ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is never reset in the shown code, so every later LOAD or EXPAND handled
                // by this instance reports cancellation.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancel checks on both
                // helpers.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates an Intent to load a new playlist in the background with the given filename.
     * @return an Intent to use to start this service
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // With a max age of 0, any stored copy of the file is accepted, however old.
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Loads a playlist
     *
     * @param filename the name of the playlist file to load
     * @param maxAge the maximum allowable age of locally stored playlist files. If you set this
     *               to zero, age checking is disabled
     * @return the playlist loaded, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stored in the field rather than a local so onStartCommand and onDestroy can cancel this
        // load.
        playlistFile = new Playlist.PlaylistLoader();

        if(playlistFile != null) {
            try {
                // The time is taken before opening, so the time spent in open does not count
                // toward the file's age.
                long timestamp = System.currentTimeMillis();
                playlistFile.open(this, filename); 
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    return null;
                } else {
                    // For example, now = 1,000,000 and file timestamp = 400,000 give age 600,000,
                    // well within the default 86,400,000; a timestamp after now gives a negative
                    // age, which counts as STALE.
                    long age = timestamp - playlistFile.timestamp;

                    if ((maxAge <= 0L) ||
                            ((age >= 0L) && (age <= maxAge))) {
                        Playlist playlist = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    } else {
                        // A stale file is not read, and the method falls through to return null.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(final Playlist newPlaylist, final String filename) {

        // Checked before anything is written; the error broadcast carries the filename only when
        // it is non-null.
        if (newPlaylist == null || filename == null || "".equals(filename))  {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // The loader built around the playlist does the writing, and takes over the field that a
        // load would otherwise use.
        playlistFile = new Playlist.PlaylistLoader(newPlaylist);
        if (playlistFile != null) {
            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }


    /*
     * Broadcast methods
     */

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Every error broadcast carries the current status name; the filename and playlist id are
     * added only when non-null.
     */
    private void broadcastError(
            final String filename,
            final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }




    /*
     * Shared Preferences methods
     */

    private void putStatus(String key, PlaylistStatus status) {
        // commit writes synchronously, so readStatus sees the new value as soon as setStatus
        // returns; the worker thread can afford the wait.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The field is set before preferences, so a broadcast that follows at once reports the same
     * status that was stored.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        putStatus(KEY_STATUS, newStatus);
    }
}
