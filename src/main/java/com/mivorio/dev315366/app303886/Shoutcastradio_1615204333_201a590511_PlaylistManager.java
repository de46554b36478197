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
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread,
 * persisting its status in shared preferences and reporting each outcome by local broadcast.
 */
public class Shoutcastradio_1615204333_201a590511_PlaylistManager extends IntentService {

    /**
     * Also the base of the prefix that getPrefix returns.
     */
    public static final String SC_PACKAGE = "com.mivorio.dev315366.app303886.";

    // status stuff
    public static final String STATUS = "STATUS";

    // extras
    public static final String FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    /**
     * Extras are read under these exact keys, so senders and receivers must use the constants
     * rather than copies of the strings.
     */
    public static final String PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    public static final String MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String STATUS_EXTRA = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

    // intent actions
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.LOAD";	// load a new playlist
    /**
     * Expanding works on the shared playlist, so it only succeeds after a load or earlier expand
     * has set it.
     */
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.EXPAND";	// expand the current playlist
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.SAVE";	// save the current playlist
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.CANCEL";	// cancel the current playlist processing

    // broadcast actions
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Error broadcasts always carry STATUS_EXTRA, and FILENAME or PLAYLIST_ID only when they are
     * known.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.ERROR";

    // static info
    private static Playlist sharedPlaylist = null;			// the last playlist that was loaded or expanded

    /**
     * Set in onCreate, so it is not available before the service is created.
     */
    private LocalBroadcastManager broadcastManager;			// broadcast manager for intent-based send/receive

    // dynamic state
    private volatile Playlist.PlaylistLoader loader;		// the currently-executing loader
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these from the main thread
     * while onHandleIntent runs them on the worker thread.
     */
    private volatile Playlist.PlaylistBuilder builder;		// the currently-executing builder
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set by a CANCEL intent it is never reset, so every later load or expand handled by this
     * instance reports cancellation.
     */
    private volatile boolean cancelled = false;

    /**
     * The name given to the superclass names the worker thread.
     */
    public Shoutcastradio_1615204333_201a590511_PlaylistManager() {
        super("Shoutcastradio_1615204333_201a590511_PlaylistManager");
    }

    //-------------------------------------------------------------------------
    // Returns an intent for use in loading a new playlist.
    //
    // @param context The context for the intent.
    // @param fileName The file name (with path) of the playlist to load.
    // @return The intent for loading the playlist.
    //-------------------------------------------------------------------------
    static Intent createLoadIntent(final Context context, final String fileName) {
        // Passing 0 as the maximum age makes loadPlaylist accept the file however old it is,
        // instead of the one day default in onHandleIntent.
        final Intent intent = new Intent(Shoutcastradio_1615204333_201a590511_PlaylistManager.ACTION_LOAD, null, context,
                Shoutcastradio_1615204333_201a590511_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1615204333_201a590511_PlaylistManager.FILENAME, fileName);
        intent.putExtra(Shoutcastradio_1615204333_201a590511_PlaylistManager.MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    //-------------------------------------------------------------------------
    // Loads and returns a playlist from file.
    //
    // @param path The fully-qualified path of the file where the playlist is stored.
    // @param maxAgeMilliSecs The oldest the file can be for it to be used. Files which are older
    // than this will be ignored. 0 means the file is used no matter how old it is.
    // @return The loaded playlist, or null if the playlist could not successfully be loaded or
    // it is too old.
    //-------------------------------------------------------------------------
    private Playlist loadPlaylist(final String path, final long maxAgeMilliSecs) {
        Playlist playlist = null;

        // Stored in the field, not a local, so a CANCEL arriving through onStartCommand can reach
        // the loader while load is running.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before load so the age is measured from the start of the request, not
                // after the read.
                final long currentTimeMs = System.currentTimeMillis();
                this.loader.open(this, path);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // A negative age means the file timestamp is in the future; that counts as
                    // stale unless there is no age limit.
                    final long ageMs = currentTimeMs - this.loader.timestamp;
                    // Example: with a one day limit of 86400000 ms, a file written 90000000 ms ago
                    // is stale, and with a limit of 0 it is used anyway.
                    if ((maxAgeMilliSecs <= 0) || ((ageMs >= 0) && (ageMs <= maxAgeMilliSecs))) {
                        playlist = this.loader.read(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        // A stale file returns null, so the caller broadcasts PLAYLIST_NOT_LOADED
                        // with status STALE.
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (final FileNotFoundException fex) {
                // Checked before IOException because FileNotFoundException is its subclass and
                // would otherwise be reported as a load error.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException ioex) {
                ioex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }    // end loadPlaylist method

    //-------------------------------------------------------------------------
    // Retrieves the status of the playlist manager from shared preferences.
    //
    // @param context The context for the shared preferences connection.
    // @return The status.
    //-------------------------------------------------------------------------
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // Any status not yet stored reads as UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name must match the one in putStatus, or the status read here will
        // never change.
        final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS))) {
            // valueOf throws if the stored name is not a PlaylistStatus constant, so renaming a
            // constant breaks reading older stored values.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    //-------------------------------------------------------------------------
    // Returns the playlist manager prefix.
    //
    // @return The prefix.
    //-------------------------------------------------------------------------
    public static String getPrefix() {
        // Gives the same prefix as the action and broadcast names in this class.
        return SC_PACKAGE + "Shoutcastradio_1615204333_201a590511.PlaylistManager.";
    }

    //-------------------------------------------------------------------------
    // Sets the shared playlist.
    //
    // @param newPlaylist The new shared playlist.
    //-------------------------------------------------------------------------
    static void setSharedPlaylist(final Playlist newPlaylist) {
        Shoutcastradio_1615204333_201a590511_PlaylistManager.sharedPlaylist = newPlaylist;
    }

    /**
     * Saves the playlist to the named file and then broadcasts PLAYLIST_SAVED, or ERROR_SAVING
     * when the playlist or file name is missing or empty, or the write fails.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            // save the playlist to file
            this.setStatus(PlaylistStatus.SAVING);
            // Kept in the loader field so that onDestroy can tell, through the SAVING status, that
            // a save is in progress and must not be cancelled.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.write(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // Reached both for bad arguments and after an IOException, because the success path
        // returns early.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    //-------------------------------------------------------------------------
    // Sets and persists the status of the playlist manager.
    //
    // @param status The new status.
    //-------------------------------------------------------------------------
    private void setStatus(final PlaylistStatus status) {
        // Stored in the field as well as the preferences so that broadcastError and onDestroy can
        // read it without a preferences lookup.
        this.status = status;
        this.putStatus(STATUS, status);
    }

    //-------------------------------------------------------------------------
    // Broadcasts an intent indicating that a playlist has been saved.
    //
    // @param fileName The file the playlist was saved to.
    //-------------------------------------------------------------------------
    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        // add the file name as an extra so receivers know which playlist is involved
        intent.putExtra(FILENAME, fileName);
        // broadcasts are local
        this.broadcastManager.sendBroadcast(intent);
    }

    //-------------------------------------------------------------------------
    // Persists a playlist manager status.
    //
    // @param key The status key.
    // @param value The status to store.
    //-------------------------------------------------------------------------
    private void putStatus(final String key, final PlaylistStatus value) {
        // The commit writes synchronously so that static status queries from other components see
        // the new value at once.
        final SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------
    // Broadcasts an intent indicating that an error has occurred with this manager.
    //
    // @param fileName The file name to broadcast, if any.
    // @param expandingPlaylistId The id of the playlist being expanded, if any.
    //-------------------------------------------------------------------------
    private void broadcastError(final String fileName, final String expandingPlaylistId) {
        // Broadcast an intent to notify the UI that an error has occurred
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // add the status name as an extra so anyone using this info knows what to do
        intent.putExtra(STATUS_EXTRA, this.status.name());
        // add the file name as an extra so anyone using this info knows which playlist is involved
        if (fileName != null) {
            intent.putExtra(FILENAME, fileName);
        }
        if (expandingPlaylistId != null) {
            intent.putExtra(PLAYLIST_ID, expandingPlaylistId);
        }
        // broadcasts are local
        this.broadcastManager.sendBroadcast(intent);
    }

    //-------------------------------------------------------------------------
    // Retrieves the shared playlist.
    //
    // @return The shared playlist.
    //-------------------------------------------------------------------------
    static Playlist getSharedPlaylist() {
        return Shoutcastradio_1615204333_201a590511_PlaylistManager.sharedPlaylist;
    }

    //-------------------------------------------------------------------------
    // Indicates whether this manager is expanding a playlist.
    //
    // @return True for expanding, false otherwise.
    //-------------------------------------------------------------------------
    static boolean isExpanding(final ContextWrapper context) {
        // These checks read the persisted status, so after the service ends they keep returning
        // whatever state was written last.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    //-------------------------------------------------------------------------
    // Indicates whether this manager is loading or expanding a playlist.
    //
    // @return True for loading or expanding, false otherwise.
    //-------------------------------------------------------------------------
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    //-------------------------------------------------------------------------
    // Indicates whether this manager is saving or expanding a playlist.
    //
    // @return True for saving or expanding, false otherwise.
    //-------------------------------------------------------------------------
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        // creates the service. Called before onStartCommand
        super.onCreate();

        // Created here because broadcasts need a context, which the service does not have until
        // onCreate.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While a save is running the loader is left alone so the file is not left half written; the
     * builder is cancelled either way.
     */
    @Override
    public void onDestroy() {
        // make sure any executing task is cancelled before this service is destroyed
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.builder != null) && ((this.builder.isPending()) || (this.builder.isRunning()))) {
            this.builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService may deliver a null intent, for example when the service is restarted, and
        // it is ignored then.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // load a new playlist
                this.setStatus(PlaylistStatus.LOADING);
                final String playlistFile = intent.getStringExtra(FILENAME);
                // When the extra is missing, files older than one day (86400000 ms) are treated as
                // stale.
                final long maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);	// default is 1 day
                Playlist playlist = null;
                if ((playlistFile != null) && (!"".equals(playlistFile))) {
                    playlist = this.loadPlaylist(playlistFile, maxAgeMilliSecs);

                }
                else {
                    // error loading
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(playlistFile, null);
                    return;
                }

                // Cancellation is checked after loading, so a load that finished before the cancel
                // was seen is still dropped and reported as CANCELLED_LOADING.
                if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.builder != null) && (this.builder.isCancelled()))) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(playlistFile, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast an intent to notify the UI that the playlist is loaded
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // keep the last-loaded playlist
                        Shoutcastradio_1615204333_201a590511_PlaylistManager.sharedPlaylist = playlist;
                        // add the file name as an extra so receivers know which playlist was loaded
                        broadcastIntent.putExtra(FILENAME, playlistFile);
                        // The shared playlist is set before the broadcast so that receivers
                        // calling getSharedPlaylist see the new playlist.
                        broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                        // broadcasts are local
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Broadcast an intent to notify the UI that the playlist was not loaded
                    final Intent broadcastIntent = new Intent();
                    // The status extra tells receivers whether the file was missing, stale or
                    // unreadable.
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // add the status name as an extra so anyone interested knows what to do
                    broadcastIntent.putExtra(STATUS_EXTRA, this.status.name());
                    // add the file name as an extra so anyone interested knows what happened
                    broadcastIntent.putExtra(FILENAME, playlistFile);
                    // broadcasts are local
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // The playlist id is captured before expanding because sharedPlaylist is replaced
                // by the expanded result.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlistToExpand = Shoutcastradio_1615204333_201a590511_PlaylistManager.sharedPlaylist;

                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;

                    // get the resource IDs of the arrays from which the playlist will be built
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int audioItemTitlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int audioItemDescriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    // A missing file name is null rather than empty, so saving may still be
                    // requested; savePlaylist then reports ERROR_SAVING.
                    String viewPlaylistFileName = intent.getStringExtra(FILENAME);
                    // should we save the expanded playlist after building it?
                    final boolean save = (("".equals(viewPlaylistFileName)) ? false : intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;

                    // check ahead for a cancellation via a CANCEL command
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistToExpand.id);
                        return;
                    }
                    else if (playlistToExpand != null) {
                        // expand the passed-in playlist
                        final Resources res = this.getResources();
                        if (res != null) {
                            this.builder = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);
                            if (this.builder != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(audioItemTitlesResId);
                                final String[] descriptions = res.getStringArray(audioItemDescriptionsResId);
                                final String[] types = res.getStringArray(trackTypesResId);
                                // carry the source playlist's details over to the expanded playlist
                                this.builder.songDetails = playlistToExpand.songDetails;
                                this.builder.artistDetails = playlistToExpand.artistDetails;
                                this.builder.albumDetails = playlistToExpand.albumDetails;
                                this.builder.artworkDetails = playlistToExpand.artworkDetails;
                                playlist = this.builder.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // check ahead for a cancellation via a CANCEL command
                    if ((this.builder != null) && this.builder.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told about the source playlist, not the expanded one
                        // built from it.
                        AudioService.onPlaylistExpanded(playlistToExpand);

                        if (playlist != null) {
                            // Broadcast an intent to notify the UI that the playlist is expanded
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // keep the expanded playlist as the shared playlist
                            Shoutcastradio_1615204333_201a590511_PlaylistManager.sharedPlaylist = playlist;
                            broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                            // broadcasts are local
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (save) {
                            // save the playlist if we're asked to
                            this.savePlaylist(playlist, viewPlaylistFileName);
                        }
                    }
                    else {
                        // error expanding
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    // error expanding
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // save the shared playlist to file
                final Playlist playlistToSave = Shoutcastradio_1615204333_201a590511_PlaylistManager.sharedPlaylist;
                this.savePlaylist(playlistToSave, intent.getStringExtra(FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // cancellations must respond immediately
                this.cancelled = true;
                // explicitly cancel the loading or building process if they are running
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.builder != null) {
                    this.builder.cancel();
                }
                // stop the service
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
