/*
 * Runs playlist loading, expanding and saving on the single worker thread of an IntentService, and
 * reports each outcome as a local broadcast. onStartCommand handles CANCEL at once on the main
 * thread, while onHandleIntent works through LOAD, EXPAND and SAVE one at a time. A playlist that
 * loads or expands successfully is kept in a static field that outlives the service instance, so
 * EXPAND and SAVE act on whatever the last successful LOAD, EXPAND or setCurrentPlaylist stored.
 * Every step also writes a status name to shared preferences, which the static readers at the end
 * let other components query without binding to the service.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615201631_c7acc369de_PlaylistManager extends IntentService {
    /**
     * Base for the action and broadcast names; the extra keys use EXTRA_PREFIX instead, which
     * lacks the class segment, so getPrefix does not cover them.
     */
    private static final String PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.";
    /**
     * Preferences file holding the single STATUS entry; saveStatus and readStatus must both use it
     * for status queries to see writes.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    static final String ACTION_LOAD = PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Key inside the preferences file, separate from the EXTRA_STATUS intent extra.
     */
    private static final String STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy write these from the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile boolean cancelled;
    /**
     * Static so it survives the service stopping itself once its queue is empty, and later intents
     * still find the playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the persisted status; broadcasts read this field rather than the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Max age 0 makes loadPlaylist accept a cached file of any age; an intent without this extra
     * falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201631_c7acc369de_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Shoutcastradio_1615201631_c7acc369de_PlaylistManager() {
        super(Shoutcastradio_1615201631_c7acc369de_PlaylistManager.class.getSimpleName());
    }

    /**
     * Keeps the field and the stored value in step, so in-process broadcasts and out-of-process
     * readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    /**
     * Stores the enum's name, which readStatus turns back into a constant with valueOf; commit
     * writes synchronously before returning.
     */
    private void saveStatus(String preferenceKey, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(preferenceKey, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name lets receivers tell failures apart (NOT_FOUND, CANCELLED_LOADING,
     * ERROR_SAVING and so on); filename and id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    /**
     * Returns null when the loader is cancelled or failed, when the file is stale, or on an I/O
     * exception; only the first case leaves the status as the caller set it. Example: maxAge one
     * day (86,400,000 ms) and a file stamped two hours ago gives age 7,200,000, which is in range,
     * so it is read and marked FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return playlist;
        }
        try {
            // Taken before open, so the age is measured from when loading began.
            long currentTimeMillis = System.currentTimeMillis();
            playlistLoader.open(this, filename);
            if ((playlistLoader.isCancelled()) || (playlistLoader.hasFailed())) {
                return playlist;
            } else {
                long cachedPlaylistAgeMillis = currentTimeMillis - playlistLoader.timestamp;
                // A negative age, meaning a timestamp later than now, counts as STALE unless
                // maxAge is zero or less, which skips the age test entirely.
                if ((maxAgeMillis <= 0) ||
                    ((cachedPlaylistAgeMillis >= 0) && (cachedPlaylistAgeMillis <= maxAgeMillis))) {
                    playlist = playlistLoader.read(this);

                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before onHandleIntent decides whether to
                    // broadcast it or report cancellation.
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
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
     * broadcast; a successful write returns early, so the trailing lines run only for bad input or
     * a failed write.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if ((playlist != null) && (playlistFilename != null) && (!"".equals(playlistFilename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared loader field, so a CANCEL arriving during the write targets this
            // writer.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.write(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(playlistFilename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(intent);
    }

	/*
     * *************************************************
	 * LIFECYCLE
	 * *************************************************
	 */


    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any broadcast; onCreate runs before the first onStartCommand, so every
        // handler can rely on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Nothing resets this flag, so for the rest of this instance's life LOAD reports
                // CANCELLED_LOADING and EXPAND reports CANCELLED_EXPANDING.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels loaders and expanders
                // that are still pending or running.
                stopSelf();
            }
        }

        // CANCEL is still handed to the superclass and queued, and later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // One day is the default when the extra is missing.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is tested before the null check, so a load that returned a
                    // playlist is still reported as cancelled if any of the three signals was set.
                    if (cancelled || ((playlistLoader != null) && (playlistLoader.isCancelled())) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedPlaylistIntent = new Intent();
                            loadedPlaylistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored only on success; a failed or stale load leaves the previous
                            // playlist in place.
                            currentPlaylist = playlist;
                            loadedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedPlaylistIntent);
                        }
                    } else {
                        Intent notLoadedPlaylistIntent = new Intent();
                        notLoadedPlaylistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, for example STALE or NOT_FOUND, or
                        // LOADING when the loader reported failure.
                        notLoadedPlaylistIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedPlaylistIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so a concurrent setCurrentPlaylist cannot swap the source
                // mid-expansion.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // Each resource id defaults to 0, so callers are expected to supply all four
                    // string-array ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null one passes this test but is
                    // rejected in savePlaylist as ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the source's id and title, and the other
                            // metadata is copied below, so only the tracks come from the resource
                            // arrays.
                            playlistExpander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlistExpander.description = sourcePlaylist.description;
                                playlistExpander.artwork = sourcePlaylist.artwork;
                                playlistExpander.author = sourcePlaylist.author;
                                playlistExpander.link = sourcePlaylist.link;

                                // The four arrays go to addTracks in the order they were read:
                                // files, titles, descriptions, track types.
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked after building because cancel reaches the builder from
                    // onStartCommand or onDestroy while build runs.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the source playlist, and this happens before
                        // currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedPlaylistIntent = new Intent();
                            expandedPlaylistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the shared playlist means a later SAVE, or the save just
                            // below, writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedPlaylistIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a loaded playlist there is nothing to expand and no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; it is set here before the filename is
                // read.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // A write in progress is left to finish while the status is SAVING; an active expander is
        // cancelled in any case.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistLoader != null) &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((playlistExpander != null) &&
            (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns only the action and broadcast base, not the extra-key prefix.
     */
    public static String getPrefix() {
        return PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code seed the playlist that EXPAND and SAVE act on without sending a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Usable from any ContextWrapper, such as an Activity; gives UNKNOWN when no status has ever
     * been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains(STATUS))) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and also as saving in isSaving, since an expand can end in
     * a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }
}
