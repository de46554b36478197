/*
 * Loads a playlist file, expands the current playlist from string-array resources, and saves it
 * back, all on the IntentService worker thread, keeping the result in a static current playlist
 * shared across the process. Each step records a status in a field and in private shared
 * preferences, so other components can poll it through the static readers while results go out as
 * local broadcasts. Action, broadcast and extra names are all built from fixed string prefixes. An
 * expand needs a playlist already made current by a load or by setCurrentPlaylist. Cancel requests
 * are caught in onStartCommand on the main thread and flag the loader and builder that the worker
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

public class Shoutcastradio_1615203574_ca9b102087_PlaylistManager extends IntentService {

	/**
	 * Written by the worker thread and read or changed by onStartCommand and onDestroy on the main
	 * thread, hence volatile; savePlaylist also reuses it for writing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Builder for the running expand, kept in a field so a cancel can reach it while addTracks is
	 * still working.
	 */
	private volatile Playlist.PlaylistBuilder expander;
    /**
     * In-memory copy of the last status passed to setStatus; broadcasts send its name as the
     * STATUS extra.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel request and never reset in this class, so once true it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled = false;

    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String EXTRA_BASE = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";

    private static final String ACTION_BASE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203574_ca9b102087.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    /**
     * 86,400,000 ms, used when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000; // 24 hours

    /**
     * Static, so it outlives service instances and is the hand-off point between load, expand,
     * save and the static accessors.
     */
    private static Playlist currentPlaylist = null;

    public Shoutcastradio_1615203574_ca9b102087_PlaylistManager() {
		super("Shoutcastradio_1615203574_ca9b102087_PlaylistManager");
        // Sets only the field; nothing is written to preferences until the first setStatus call.
        status = PlaylistStatus.UNKNOWN;
	}


    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before onHandleIntent runs, since every branch may broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
    			final String fileName = intent.getStringExtra(EXTRA_BASE + "FILENAME");
                // A value of 0 or less turns off the age check in loadPlaylist; createLoadIntent
                // passes 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_BASE + "MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty file name is reported as ERROR_LOADING without touching the
                // loader.
                if (fileName != null && ! "".equals(fileName)) {
                    final Playlist loaded = loadPlaylist(fileName, maxAgeMillisecs);

                    // Checked after loading because a cancel can land while loadPlaylist is
                    // running; the expander from an earlier expand is checked too.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || (expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }

                    if (loaded != null) {

                        // Playlist loaded
                        if (loaded != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The current playlist is replaced only when a load succeeds.
                            currentPlaylist = loaded;

                            broadcastIntent.putExtra(EXTRA_BASE + "FILENAME", fileName);
                            broadcastIntent.putExtra(EXTRA_BASE + "PLAYLIST_ID", loaded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                    } else {

                        // Playlist does not exist
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        broadcastIntent.putExtra(EXTRA_BASE + "STATUS", status.name());
                        broadcastIntent.putExtra(EXTRA_BASE + "FILENAME", fileName);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
    		} else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Shoutcastradio_1615203574_ca9b102087_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // All four ids default to 0, so callers must supply real string-array resource
                    // ids.
                    final int filesResId = intent.getIntExtra(EXTRA_BASE + "FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_BASE + "TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_BASE + "DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra(EXTRA_BASE + "TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra(EXTRA_BASE + "FILENAME");
                    // A null file name passes this test because "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpand = (! "".equals(fileName) && intent.getBooleanExtra(EXTRA_BASE + "SAVE_AFTER_EXPANDING", false));

                    Playlist expanded = null;
                    // Checked before building so a cancel that already arrived skips the resource
                    // reads.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descs = res.getStringArray(descriptionsResId);
                            String[] types = res.getStringArray(typesResId);
                                // Metadata is copied from the current playlist, while the tracks
                                // come only from the four resource arrays.
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.author = playlist.author;
                                expander.link = playlist.link;
                                expanded = expander
                                        .addTracks(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }

                    // Checked again after build because a cancel can arrive during addTracks.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion; the
                        // expanded one becomes current just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expanded != null) {

                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            Shoutcastradio_1615203574_ca9b102087_PlaylistManager.currentPlaylist = expanded;

                            broadcastIntent.putExtra(EXTRA_BASE + "PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);

                        }
                        // savePlaylist sets its own statuses, so after a save the stored status
                        // ends as SAVED or ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpand) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_BASE + "FILENAME");
                // Saves whatever is current; with no current playlist savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(Shoutcastradio_1615203574_ca9b102087_PlaylistManager.currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }

    	}
    }

    /**
     * Other components read status only through preferences, so both copies are updated together.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(STATUS_KEY, newStatus);
    }

    private void writeStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final String key = STATUS_KEY;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(key)) {
                result = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Every path that does not reach SAVED, including null playlist, empty name and IOException,
     * ends in ERROR_SAVING with the file name in the error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if ((playlist != null) && (fileName != null) && ! "".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader left from a load, so a later cancel or onDestroy acts on this
            // writer.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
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
     * Returns null when the file is stale, missing, unreadable, cancelled or failed; the status
     * set here tells which, and stays LOADING when the loader was cancelled or failed after
     * opening.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so time spent opening does not count toward the file's age.
                final long now = System.currentTimeMillis();
                loader.open(this, fileName);
                if (! loader.isCancelled() && ! loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // With the 24-hour default and a timestamp written 25 hours ago, age is
                    // 90,000,000 ms, above 86,400,000, so the file is STALE; a timestamp in the
                    // future gives a negative age and is also STALE.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the PLAYLIST_LOADED broadcast goes out from
                        // onHandleIntent.
                        AudioService.onPlaylistLoaded(result);
                    }
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void broadcastPlaylistSaved(final String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BASE + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_BASE + "FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status name is always included so receivers can tell which step failed; file name and
     * playlist id are added only when known.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BASE + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_BASE + "STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_BASE + "FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_BASE + "PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Receivers append suffixes such as "broadcast.PLAYLIST_LOADED" or "broadcast.ERROR" to this
     * prefix to match the actions sent here.
     */
    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // Expanding counts as loading here, so callers polling for load completion also wait for
        // an expand.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Max age 0 makes loadPlaylist skip the staleness check, so this intent loads the file
     * whatever its age.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final String action = ACTION_LOAD;
        final Intent intent = new Intent(action, null, context, Shoutcastradio_1615203574_ca9b102087_PlaylistManager.class);
        intent.putExtra(EXTRA_BASE + "FILENAME", fileName);
        intent.putExtra(EXTRA_BASE + "MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Changes only the shared playlist; status and preferences are left as they were.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1615203574_ca9b102087_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand already running on the worker instead of waiting behind it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while status is SAVING, so a write in progress is left to
        // run.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

}
