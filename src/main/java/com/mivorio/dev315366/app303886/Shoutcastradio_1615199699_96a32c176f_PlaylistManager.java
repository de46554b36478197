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
 * Background service that loads, expands and saves one playlist at a time; requests run one after
 * another on the IntentService worker thread, and results go out as local broadcasts.
 */
public class Shoutcastradio_1615199699_96a32c176f_PlaylistManager extends IntentService {
    /**
     * An intent to use to load (or reload) a playlist. It must include a 
     * FILENAME extra with the name of the playlist to load. A 
     * MAX_AGE_MILLISECS extra specifies the maximum amount of time which is
     * allowed to have elapsed since the playlist data was last modified. If
     * this amount of time has elapsed, the playlist is reported as stale and
     * not loaded. If MAX_AGE_MILLISECS is not used, a default value is used.
     */
    private static final String ACTION_LOAD =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.LOAD";

    /**
     * An intent to use to build a playlist from the playlist read in with a 
     * LOAD intent. The FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID and
     * TRACK_TYPES_RES_ID extras specify the resource IDs of the string arrays
     * used to expand the playlist. An optional FILENAME extra identifies the
     * playlist file to save to after expanding. This is only used if the
     * SAVE_AFTER_EXPANDING extra is true.
     * A SAVE_AFTER_EXPANDING extra is optional. If it is present and
     * true, the expanded playlist will be saved. If the FILENAME
     * extra is not present with this extra, an error will be returned.
     */
    private static final String ACTION_EXPAND =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.EXPAND";

    /**
     * An intent to use to save the most recently loaded and/or expanded 
     * playlist.  A FILENAME extra is required, identifying the playlist to 
     * which the user wants to save the loaded/expanded playlist.
     */
    private static final String ACTION_SAVE =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.SAVE";
    
    /**
     * An intent to use to cancel a load, expand or save.
     */
    private static final String ACTION_CANCEL =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.CANCEL";

    /**
     * A broadcast intent indicating that a playlist has been loaded, and is 
     * available for use by broadcast receivers. A PLAYLIST_ID extra contains
     * the identifier of the playlist. The FILENAME extra is the name of the
     * playlist file which was loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * A broadcast intent indicating that a playlist has not been loaded. 
     * Sent with the STATUS extra and the FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * A broadcast intent indicating that a playlist has been expanded.  The
     * PLAYLIST_ID extra contains the ID of the playlist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    /**
     * A broadcast intent indicating that the last loaded playlist has been 
     * saved. Contains an extra for the saved playlist's file name.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * A broadcast intent indicating that an error has occurred. Contains a 
     * STATUS extra with the name of the current status.
     */
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.ERROR";
    
    /**
     * Name of the private preferences file that holds the last status, so other components can
     * read it with readStatus().
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager";
    
    private static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Preference key for the status; the stored value is a PlaylistStatus name.
     */
    private static final String STATUS =
            "STATUS";
    
    /**
     * The service needs a public constructor without any parameters. 
     */
    public Shoutcastradio_1615199699_96a32c176f_PlaylistManager() {
        super("Shoutcastradio_1615199699_96a32c176f_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Runs on the main thread, so a cancel arrives while onHandleIntent() may still be busy on the
     * worker thread; the flags it sets are volatile for that reason.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here rather than in onHandleIntent(),
        // so that an operation already running there can be stopped.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping here leads to onDestroy(), which also cancels any pending or running
                // loader or expander.
                stopSelf();
            }
        }
        
        // Cancel intents are still passed on, so onHandleIntent() also receives them and ignores
        // them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy, so a playlist file is not left half
        // written.
        if (status != PlaylistStatus.SAVING
                && loader != null 
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null 
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                final String filename;
                final Playlist resultPlaylist;
                final Intent broadcastIntent;
                final long maxAgePlaylist;
                
                setStatus(PlaylistStatus.LOADING);
                
                // The caller must supply the name of the playlist to load.
                filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // The maximum age of the playlist data. If this is not
                // specified, one day is used.
                maxAgePlaylist = 
                        intent.getLongExtra(
                                EXTRA_MAX_AGE_MILLISECS, 
                                86400000L);
                
                // A missing or empty name fails at once with ERROR_LOADING and no file access.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Send a broadcast indicating that loading failed.
                    broadcastError(filename, null);
                    return;
                }
                
                resultPlaylist = loadPlaylist(filename, maxAgePlaylist);
                
                // The cancel check comes after the load, so a load cancelled midway reports
                // CANCELLED_LOADING even if it returned data.
                if (cancelled 
                        || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Send a broadcast indicating that loading failed.
                    broadcastError(filename, null);
                    return;
                }
                
                // If the load was successful, send a response.
                if (resultPlaylist != null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // The loaded playlist becomes the shared one that later EXPAND and SAVE
                    // requests work on.
                    sharedPlaylist = resultPlaylist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                    
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    // Send a broadcast indicating that loading failed.
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is whatever loadPlaylist() set, e.g. STALE or NOT_FOUND; after a
                    // cancelled or failed read it is still LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            
                // We are done.
                
            } else if (ACTION_EXPAND.equals(action)) {
            
                final Playlist shortPlaylist;
                final Playlist resultPlaylist;
                final Resources resources;
                final String playlistID;
                final String filename;
                final int filesResId;
                final int titlesResId;
                final int descriptionsResId;
                final int trackTypesResId;
                final boolean savePlaylistAfterExpanding;
                final String files[];
                final String titles[];
                final String descriptions[];
                final String trackTypes[];
            
                setStatus(PlaylistStatus.EXPANDING);
                
                // Expanding needs a playlist from an earlier load or setSharedPlaylist(); without
                // one, the error broadcast carries neither filename nor playlist ID.
                shortPlaylist = sharedPlaylist;
                if (shortPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Send a broadcast indicating that expanding failed.
                    broadcastError(null, null);
                    return;
                }
                playlistID = shortPlaylist.id;
            
                // Get IDs for data files from which we can expand the playlist.
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                // Get the filename which the expanded playlist is to be 
                // saved to.
                filename = intent.getStringExtra(EXTRA_FILENAME);
                        
                // Get the Boolean to determine whether or not we have been
                // told to save the playlist.
                savePlaylistAfterExpanding = 
                        "".equals(filename) ? false :
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                // When the cancelled flag is set, a cancelled-expanding error is sent here and the
                // request ends without an expanded broadcast.
                if (cancelled) {
                    resultPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send a broadcast indicating that expanding failed.
                    broadcastError(null, shortPlaylist.id);
                    return;
                } else if ((resources = getResources()) == null) {
                    resultPlaylist = null;
                } else if ((expander = new Playlist.PlaylistBuilder(shortPlaylist.id, shortPlaylist.title)) == null) {
                    resultPlaylist = null;
                } else {
                    // All four arrays are read before building; they are passed to addTracks()
                    // together.
                    files = resources.getStringArray(filesResId);
                    titles = resources.getStringArray(titlesResId);
                    descriptions = resources.getStringArray(descriptionsResId);
                    trackTypes = resources.getStringArray(trackTypesResId);
                
                    // Metadata is copied from the short playlist so the expanded one keeps its
                    // description, image, author and info link.
                    expander.description = shortPlaylist.description;
                    expander.imageUrl = shortPlaylist.imageUrl;
                    expander.author = shortPlaylist.author;
                    expander.infoUrl = shortPlaylist.infoUrl;
                
                    resultPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
                
                // A cancel that hit the builder during addTracks() or build() takes priority over
                // any result.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send a broadcast indicating that expanding failed.
                    broadcastError(null, playlistID);
                    return;
                }
                
                // If the process was successful, send a response.
                if (resultPlaylist != null) {
                
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the short playlist, not the expanded result.
                    AudioService.onPlaylistExpanded(shortPlaylist);
                    
                    if (resultPlaylist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // The expanded playlist replaces the shared one, so a later SAVE writes
                        // the expanded version.
                        sharedPlaylist = resultPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                        
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (savePlaylistAfterExpanding) {
                        savePlaylist(resultPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    
                    // Send a broadcast indicating that expanding failed.
                    broadcastError(null, playlistID);
                }
                
                // We are done.
                
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                
                final Playlist playlistToSave;
                final String fileName;
                
                // A request has been received to save the most recently 
                // loaded and/or expanded playlist to a file. Read the name of 
                // the playlist file which the user wants to use.
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever was most recently loaded or expanded; if nothing was,
                // savePlaylist() reports ERROR_SAVING.
                playlistToSave = sharedPlaylist;

                savePlaylist(playlistToSave, fileName);
                
            } else if (ACTION_CANCEL.equals(action)) {
                // This does nothing for the background service. This action 
                // must be handled by the method onStartCommand(); This is 
                // here just to document that fact.
            }
        }
        
        return;
    }

    /*
     * The loader object is used to load playlists from files and to save
     * them. It is volatile since a cancel request may access it from
     * another thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /*
     * The expander object is used to expand a previously loaded playlist.
     * It is volatile since a cancel request may access it from another
     * thread.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Last status set by this instance; it also goes into the STATUS extra of every error
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /*
     * Set to true when a request has been received to cancel an operation.
     */
    private volatile boolean cancelled;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Static, so it is shared by every instance of the service and kept after the service stops,
     * as long as the process lives.
     */
    private static Playlist sharedPlaylist;
    
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }
    
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * This sets up an intent to have the PlaylistManager load the playlist 
     * from the specified file. No maximum age is applied.
     * @param context The context for this request (usually an activity).
     * @param filename The file containing the playlist the user wants to use.
     * @return The intent to send to this background service.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A maximum age of 0 turns off the staleness check in loadPlaylist(), so any saved copy is
        // accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615199699_96a32c176f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;            
    }
    
    /**
     * Saves the playlist to the file with the specified name.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING without
        // touching any file.
        if (playlistToSave != null 
                && filename != null
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the field so onDestroy() and cancel requests can reach the save in
            // progress.
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                broadcastPlaylistSaved(filename);
                
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Send an error indicating that saving failed.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
    }

    /**
     * Returns null on cancel, failure, staleness or a missing file; the status then shows which
     * one happened, except cancel and failure leave it at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Determine how stale the playlist is. 
        long agePlaylist;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Age is measured from the time loading started, not from when it finished.
                long timeLoaderStarted = System.currentTimeMillis();

                // Load the playlist from a file. 
                loader.open(this, filename);

                // If this load operation was cancelled or failed, exit now
                // without setting a status.
                if (loader.isCancelled() || loader.hasFailed()) {
                    return null;
                }

                // Figure out how old the playlist data was. If it is older
                // than the maximum age, it is not used.
                agePlaylist = timeLoaderStarted - loader.lastModified;
                // A modification time in the future counts as stale. Example: maxAge 86400000 and
                // a file changed 90000000 ms before the load started is rejected as STALE.
                if (maxAge > 0 && (agePlaylist < 0 || agePlaylist > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                playlist = loader.read(this);

                setStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e1) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e1) {
                e1.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Stored in preferences as well, so the is...() helpers can read it without reaching the
        // service.
        saveStatus(STATUS, status);
    }
    
    /**
     * Allows access to the last shared preference written by the 
     * PlaylistManager service.
     * @param context Context to use to access shared preferences.
     * @return The current status of the PlaylistManager.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences prefs;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        prefs = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        // The stored string goes straight into valueOf(); a name that is not a PlaylistStatus
        // throws IllegalArgumentException.
        if (prefs != null && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }
    
    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING also counts as saving, since an expand may end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        
        prefs = getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus() called right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        Intent intent;
        
        intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist ID are added only when known, so receivers must allow for either
        // one being absent.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Returns the common prefix of this service's names.
     * @return The prefix.
     */
    
    public static String getKeyPrefix() {
        // Matches the start of the action names and the preferences name, but not the EXTRA_ keys,
        // which use a shorter prefix.
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.";
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent;
        
        // Let the UI know the save operation is done.
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }
}
