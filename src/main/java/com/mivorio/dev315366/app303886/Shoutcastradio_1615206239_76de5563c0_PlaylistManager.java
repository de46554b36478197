/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome to the UI through local broadcasts. onStartCommand runs
 * first for every intent: it handles the cancel action straight away and passes everything to the
 * superclass, which queues it for onHandleIntent. onHandleIntent then dispatches on the action to
 * loadPlaylist, the expansion steps or savePlaylist. Each step records its status both in a
 * volatile field and in private shared preferences, so the static query methods can read the last
 * status from any context. The loaded or expanded playlist is held in a static field that the
 * expand and save actions read back.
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

///////////////////////////////////////////////////////////////////////////////////
//
// Service that loads, expands and saves playlists on its worker thread.
// Broadcast intents are sent when processing finishes and report the outcome
// to the user interface.
//
///////////////////////////////////////////////////////////////////////////////////

public class Shoutcastradio_1615206239_76de5563c0_PlaylistManager extends IntentService {

    private static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
    /**
     * Action and broadcast names are built on this prefix, while extras use EXTRA_PREFIX, so
     * getPrefix() matches actions, broadcasts and PREFERENCES_NAME but not extra keys.
     */
    private static final String PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206239_76de5563c0.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    private static final String PREFERENCES_NAME = PREFIX + "PlaylistManager";

    private static final String LoadPlaylist = PREFIX + "PlaylistManager.action.LOAD";
    private static final String ExpandPlaylist = PREFIX + "PlaylistManager.action.EXPAND";
    private static final String SavePlaylist = PREFIX + "PlaylistManager.action.SAVE";
    private static final String CancelAll = PREFIX + "PlaylistManager.action.CANCEL";

    private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String ExpPlaylFILES_RESOURCE_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String ExpPlaylTITLES_RESOURCE_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXP_DESCRIPTIONS_RESOURCE_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXP_TRACK_TYPES_RESOURCE_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXP_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String SAVE_AFTER_EXPANSION = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Default maximum playlist age, used when a load intent carries no max-age extra.
     */
    private static final long ONE_DAY_MILLISECONDS      = 24 * 60 * 60 * 1000L; // Number of milliseconds in a day.

    /**
     * Created in onCreate, so broadcasts sent from onHandleIntent can rely on it being set.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The loader and builder are replaced by the worker thread and read or cancelled from
     * onStartCommand and onDestroy on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile PlaylistStatus status        = PlaylistStatus.UNKNOWN;
    /**
     * Set only by the cancel action in onStartCommand and never cleared here, so it stays true for
     * the rest of this service instance.
     */
    private volatile boolean cancelled            = false;

    // This is updated by playlist management methods whenever a new Playlist is loaded or
    // expanded. It is made available to others with the getCurrentPlaylist() method.
    private static Playlist currentPlaylist;

    // Create Intent for starting a playlist load process.
    static Intent createLoadIntent(Context context, final String fileName) {
        // The max age of 0 placed below tells loadPlaylist to skip the age check, unlike an intent
        // without the extra, which gets one day.
        final Intent result = new Intent(LoadPlaylist, null, context, Shoutcastradio_1615206239_76de5563c0_PlaylistManager.class);
        result.putExtra(FILENAME, fileName);
        result.putExtra(EXP_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    // Determine whether the latest broadcast status recording indicates an expansion process in progress.
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // EXPANDING is the only status that counts as expanding; LOADING does not.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    // Determine whether the latest broadcast status recording indicates a load or expansion process in progress.
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    // Determine whether the latest broadcast status recording indicates a saving or expansion process in progress.
    static boolean isBusy(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts for both isLoading and isBusy, so an expansion blocks callers of either
        // check.
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    // Retrieve the last recorded status.
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Reads the same preferences file and "STATUS" key that putStatus writes, so a status
        // committed by the service is visible here.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
            // If nothing has been recorded yet, the UNKNOWN default set above is returned.
            result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    // Sets the current playlist.
    static void setCurrentPlaylist(final Playlist playlist) {
        // Writes the static field that the expand and save actions read, so a caller can supply
        // the playlist to expand or save without loading a file.
        currentPlaylist = playlist;
    }

    // Returns the current playlist.
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Get the prefix of this service's intent and preference names.
    public static String getPrefix() {
        // Example: this is PREFIX followed by "PlaylistManager.", which begins every action and
        // broadcast name declared in this class.
        return PREFIX + "PlaylistManager.";
    }

    // Intent Filter actions for Playlist Manager UI Activity.
    private static final String LOADED        = PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String EXPANDED      = PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String SAVED         = PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR         = PREFIX + "PlaylistManager.broadcast.ERROR";
    private static final String NOT_LOADED    = PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";


    // Load playlist from data storage.
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        // Stays null unless the file opens and passes the age check, which the caller takes as
        // "not loaded".
        Playlist result = null;
        PlaylistStatus newStatus = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                final long now = System.currentTimeMillis();
                // The file timestamp is compared against the time taken just before opening.
                playlistLoader.open(this, filename);
                // If the loader was cancelled or failed, no status is set here and null is
                // returned; the caller's cancellation check decides what is reported.
                if (!(playlistLoader.isCancelled()) && !(playlistLoader.hasFailed())) {
                    final long age = now - playlistLoader.timestamp;
                    // A max age of zero or less disables the check. Example: now 5000, timestamp
                    // 1000, age 4000, max one day gives a read; a timestamp later than now gives a
                    // negative age and STALE.
                    if ((maxAgeMilliseconds <= 0) || ((age >= 0) && (age <= maxAgeMilliseconds))) {
                        result = playlistLoader.read(this);
                        // FRESH is recorded before the audio service is told about the new
                        // playlist.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        newStatus = PlaylistStatus.STALE;
                    }
                }
            } catch (final FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as a load error, so the
                // NOT_LOADED broadcast can carry that status.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (final IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            if (newStatus != null) {
                setStatus(newStatus);
            }
        }
        return result;
    }

    // Save a playlist and notify the UI with a broadcast intent.
    private void savePlaylist(final Playlist playlist, final String saveAsFilename) {
        // A null playlist or a null or empty file name skips the write and falls through to the
        // ERROR_SAVING path below.
        if ((playlist != null) && (saveAsFilename != null) && (!"".equals(saveAsFilename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.write(this, saveAsFilename);
                setStatus(PlaylistStatus.SAVED);
                // The early return keeps a successful save from reaching the error status and
                // broadcast at the end.
                broadcastPlaylistSaved(saveAsFilename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The file name extra is left out of the error broadcast when the file name is null.
        broadcastError(saveAsFilename, null);
    }

    // Initialize IntentService with class name for the worker thread.
    public Shoutcastradio_1615206239_76de5563c0_PlaylistManager() {
        super(Shoutcastradio_1615206239_76de5563c0_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // Record the latest status.
    private void setStatus(final PlaylistStatus latestStatus) {
        status = latestStatus;
        // The field is kept for broadcasts within this instance, and the preference copy is for
        // the static getters.
        putStatus("STATUS", status);
    }

    // Create the broadcast Intent for reporting that the currently loaded playlist was saved successfully.
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(SAVED);
        intent.addCategory(CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // Save the service status as a preference.
    private void putStatus(final String key, final PlaylistStatus newStatus) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit() writes synchronously, so the new status is stored before the worker
                // moves on to the next step.
                editor.commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not marked cancelled when the recorded status is SAVING, so a
        // save already under way can run to completion.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistLoader != null) && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Only a builder that is pending or expanding is cancelled; a finished builder is left
        // alone.
        if ((playlistBuilder != null) && (playlistBuilder.isPending() || playlistBuilder.isExpanding())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    // This is the main worker method that handles all the specific service calls.
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LoadPlaylist.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(FILENAME);
                // Defaults to one day when the extra is missing; createLoadIntent always supplies
                // 0, which means no age limit.
                final long maxAgeMilliseconds = intent.getLongExtra(EXP_MAX_AGE_MILLISECS, ONE_DAY_MILLISECONDS);
                // A null or empty file name skips loading and reports ERROR_LOADING.
                if ((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // The load counts as cancelled if the cancel action set the flag or marked the
                    // loader or builder cancelled; a missing loader or builder counts as not
                    // cancelled.
                    if (!(cancelled) && (!(playlistLoader != null) || !(playlistLoader.isCancelled())) && (!(playlistBuilder != null) || !(playlistBuilder.isCancelled()))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Create and send the broadcast Intent with the extras that report the file name and ID of the loaded playlist.
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(LOADED);
                                broadcastIntent.addCategory(CATEGORY_DEFAULT);
                                // The loaded playlist becomes the current one before the UI hears
                                // of it, so receivers that call getCurrentPlaylist() see it.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(FILENAME, filename);
                                broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(NOT_LOADED);
                            broadcastIntent.addCategory(CATEGORY_DEFAULT);
                            // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND,
                            // so the UI can tell why nothing was loaded.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ExpandPlaylist.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever playlist was last loaded, expanded or set; with
                // none, ERROR_EXPANDING is reported with no ids.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    Playlist result = null;
                    // Each of the four array resource ids defaults to 0 when absent, so callers
                    // are expected to supply all of them.
                    final int filesResourceId = intent.getIntExtra(ExpPlaylFILES_RESOURCE_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(ExpPlaylTITLES_RESOURCE_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXP_DESCRIPTIONS_RESOURCE_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXP_TRACK_TYPES_RESOURCE_ID, 0);
                    final String filename = intent.getStringExtra(FILENAME);
                    // An empty file name turns saving off. A null file name does not, so with the
                    // flag set the save step then fails and broadcasts ERROR_SAVING.
                    final boolean saveAfterExpansion = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANSION, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // This path returns before the builder is created and before the status
                        // checks below.
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the id and name of the current one, and the
                            // lines below copy its title, author, description and artwork.
                            playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (playlistBuilder != null) {
                                final String[] exp_files = resources.getStringArray(filesResourceId);
                                final String[] exp_titles = resources.getStringArray(titlesResourceId);
                                final String[] exp_descriptions = resources.getStringArray(descriptionsResourceId);
                                final String[] exp_track_types = resources.getStringArray(trackTypesResourceId);
                                playlistBuilder.title = playlist.title;
                                playlistBuilder.author = playlist.author;
                                playlistBuilder.description = playlist.description;
                                playlistBuilder.artwork = playlist.artwork;
                                // The four arrays are passed together, which ties their order to
                                // one another.
                                result = playlistBuilder.addTracks(exp_files, exp_titles, exp_descriptions, exp_track_types).build();
                            }
                        }
                    }
                    // A cancel that arrives during expansion is reported as CANCELLED_EXPANDING
                    // even if build() returned a playlist.
                    if ((playlistBuilder != null) && (playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The audio service is given the playlist as it was before expansion;
                            // the expanded result only becomes current on the following lines.
                            AudioService.onPlaylistExpanded(playlist);
                            // Create and send the broadcast Intent with the extras that report the ID of the expanded playlist.
                            if (result != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(EXPANDED);
                                broadcastIntent.addCategory(CATEGORY_DEFAULT);
                                currentPlaylist = result; // The expanded playlist becomes the current one.
                                broadcastIntent.putExtra(PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpansion) {
                                // Saves the expanded result under the file name from the intent;
                                // savePlaylist sets the saving status and sends its own broadcast.
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SavePlaylist.equals(action)) {
                // SAVING is recorded here and again in savePlaylist, and the save uses the current
                // playlist, which is null if nothing has been loaded, expanded or set.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(FILENAME);
                savePlaylist(playlist, filename);
            } else if (CancelAll.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // The cancel action is handled here on the main thread, so it takes effect even while
            // onHandleIntent is busy with an earlier intent.
            if (CancelAll.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // The loader is marked cancelled directly, and the loader's own isCancelled
                    // checks then see it.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf leads to onDestroy, which cancels a builder that is still pending or
                // expanding.
                stopSelf();
            }
        }
        // Every intent, cancel included, is still handed to the superclass, which queues it for
        // onHandleIntent; the cancel branch there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    // Create the broadcast Intent for reporting an error.
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(CATEGORY_DEFAULT);
        // The status name lets receivers tell errors apart, for example CANCELLED_LOADING from
        // ERROR_SAVING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // File name and playlist id are added only when known, so receivers must cope with either
        // extra missing.
        if (filename != null) {
            broadcastIntent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
