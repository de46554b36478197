/*
 * Runs playlist loading, expansion and saving as an IntentService, so each request is handled in
 * turn on a worker thread and each outcome is reported through local broadcasts. A status is also
 * written to private shared preferences, which the static helpers read to tell other components
 * whether the service is busy. onHandleIntent dispatches on the action: LOAD opens a file through
 * a PlaylistLoader and checks its age, EXPAND builds a new playlist from four string-array
 * resources, and SAVE writes the shared playlist. The static shared playlist is set by the loaded
 * and expanded broadcasts and read by EXPAND and SAVE, so those two depend on an earlier load or
 * setSharedPlaylist. CANCEL is acted on in onStartCommand on the main thread, because it would
 * otherwise wait in the queue behind the running request.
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

public class Shoutcastradio_1615199728_5a613f53dd_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file; PREF_STATUS is the key under which the current status
     * is stored as its enum constant name.
     */
    static final String PREFS_GENERAL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager";
    static final String PREF_STATUS = "STATUS";

    static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

    /**
     * Used only when a LOAD intent has no max-age extra; createLoadIntent always sets 0, which
     * turns the age check off.
     */
    static final int DEFAULT_MAX_AGE_MILLISECS = 86400000; // 1 day
    
    static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199728_5a613f53dd.PlaylistManager.";

    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast." + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast." + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast." + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast." + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR_OCCURRED = ACTION_PREFIX + "broadcast." + "ERROR";

    /**
     * Obtained in onCreate, before any intent reaches onHandleIntent, so every send method can use
     * it.
     */
    private LocalBroadcastManager lm;
    
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread.
     */
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the last status; the static helpers read the persisted copy instead, since
     * they have no instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Replaced by the worker thread for each load or save, and read from the main thread by
     * onStartCommand and onDestroy so they can cancel the active loader or builder.
     */
    private volatile Playlist.PlaylistLoader fileHandler = null;
    private volatile Playlist.PlaylistBuilder expander = null;
    /**
     * Static, so it outlives a single service instance and is shared with callers of
     * getSharedPlaylist and setSharedPlaylist.
     */
    private static Playlist sharedPlaylist = null;
    
    
    /**
     * Builds a LOAD intent whose max age is 0, so loadPlaylist accepts the file however old it is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent ret = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615199728_5a613f53dd_PlaylistManager.class);
        ret.putExtra(EXTRA_FILENAME, filename);
        ret.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return ret;
    }
    
    
    /**
     * Returns the playlist only when the file opens, is not cancelled or failed, and passes the
     * age check; every other path returns null and leaves the reason in status. Example: with
     * maxAgeMillis 86400000 and a file timestamp two days old, the age is 172800000, which exceeds
     * the limit, so the status becomes STALE and nothing is read. A timestamp in the future gives
     * a negative age and is also treated as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist ret = null;
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler != null)
        {
            try
            {
                // The age is measured from this moment, taken before the file is opened.
                long nowMillis = System.currentTimeMillis();
                fileHandler.open(this, filename);
                // A cancelled or failed open leaves the status at LOADING and returns null; the
                // caller then checks the cancel flags.
                if (!fileHandler.isCancelled() && !fileHandler.hasFailed())
                {
                    // A positive maximum age marks older files as stale.
                    long lastModifiedMillis = nowMillis - fileHandler.timestampMillis;
                    if ((maxAgeMillis > 0) && ((lastModifiedMillis < 0) || (lastModifiedMillis > maxAgeMillis)))
                    {
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        ret = fileHandler.read(this);
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(ret);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } 
            catch (IOException e)
            {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }
    
    
    /**
     * Keeps the field and the preference in step, so readStatus in other components sees each
     * transition.
     */
    private void updateStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        persistStatus(PREF_STATUS, status);            
    }
    
    
    private void persistStatus(String prefName, PlaylistStatus prefValue)
    {
        SharedPreferences preferences = getSharedPreferences(PREFS_GENERAL, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(prefName, prefValue.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step or broadcast.
                editor.commit();
            }
        }
    }
    
    
    /**
     * Stores the playlist in the static field before broadcasting, so receivers can fetch it with
     * getSharedPlaylist using the id in the extra; a null playlist sends nothing.
     */
    private void sendLoadedBroadcast(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sharedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            lm.sendBroadcast(intent);
        }
    }
    
    
    private void sendSavedBroadcast(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        lm.sendBroadcast(intent);
    }
    
    
    /**
     * Publishes the built playlist as the shared one and broadcasts only its id; a null playlist
     * sends nothing.
     */
    private void sendExpandedBroadcast(String oldPlaylistId, Playlist newPlaylist)
    {
        if (newPlaylist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sharedPlaylist = newPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            lm.sendBroadcast(intent);
        }
    }
    
    
    /**
     * The status extra tells receivers why the load produced no playlist, for example STALE,
     * NOT_FOUND or ERROR_LOADING.
     */
    private void sendFailedBroadcast(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        lm.sendBroadcast(intent);
    }
    
    
    /**
     * Carries the current status name, plus the filename and playlist id when they are known, so
     * one receiver can handle load, expand and save errors.
     */
    private void sendErrorBroadcast(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR_OCCURRED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        lm.sendBroadcast(intent);
    }
    
    
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
    
    
    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_GENERAL, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PREF_STATUS))
        {
            ret = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }
    
    
    static Playlist getSharedPlaylist()
    {
        return sharedPlaylist;
    }
    
    
    static void setSharedPlaylist(Playlist playlist)
    {
        sharedPlaylist = playlist;
    }
    
    
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    /**
     * EXPANDING counts as busy for both loading and saving, because an expand may save its result
     * before it finishes.
     */
    static boolean isBusyLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }


    static boolean isBusySaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    /**
     * The name passed to super labels the worker thread that runs onHandleIntent.
     */
    public Shoutcastradio_1615199728_5a613f53dd_PlaylistManager()
    {
        super("Shoutcastradio_1615199728_5a613f53dd_PlaylistManager");
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        lm = LocalBroadcastManager.getInstance(this);
    }
    
    
    /**
     * Runs on the main thread while onHandleIntent may still be busy, so a CANCEL can reach the
     * active loader or builder at once. The intent is still passed to super and queued, but its
     * branch in onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (fileHandler != null) fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                // Asks the service to stop, which leads to onDestroy and its own cancel checks.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy()
    {
        // A loader that is writing a file is not cancelled here, so a save in progress can finish;
        // otherwise the loader is cancelled only while it is pending or running.
        if ((status != PlaylistStatus.SAVING) && (fileHandler != null) && (fileHandler.isPending() || fileHandler.isRunning()))
        {
            fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    
    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise moves through SAVING to SAVED, or to ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        updateStatus(PlaylistStatus.SAVING);
        // Storing the writer in fileHandler keeps it visible to cancel and destroy; onDestroy
        // leaves it alone while the status is SAVING.
        fileHandler = new Playlist.PlaylistLoader(playlist);
        if (fileHandler == null) return;
        try
        {
            fileHandler.write(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        Playlist playlist = null;
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                updateStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day, so a file older than that is reported as
                // STALE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);   
                if ((filename == null) || ("".equals(filename)))
                {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel from any of the three sources takes precedence over the load result and
                // is reported as CANCELLED_LOADING through the error broadcast.
                if (cancelled || 
                    ((fileHandler != null) && fileHandler.isCancelled()) || 
                    ((expander != null) && expander.isCancelled()))
                {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                if (playlist != null)
                {
                    sendLoadedBroadcast(filename, playlist);
                }
                else
                {
                    sendFailedBroadcast(filename);
                }
            }
            
            else if (ACTION_EXPAND.equals(action))
            {
                updateStatus(PlaylistStatus.EXPANDING);

                String newPlaylistName = null;
                String filename = null;
                boolean saveAfterExpanding = false;
                // Local copy so that a concurrent setSharedPlaylist cannot swap the source
                // playlist partway through the expand.
                Playlist originalPlaylist = sharedPlaylist;
                
                if (originalPlaylist == null)
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                
                newPlaylistName = originalPlaylist.id;
                // Each missing resource id extra defaults to 0.
                int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
                int descResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The save flag is read only when the filename is not empty. A null filename
                // passes this test; if saving is then requested, savePlaylist rejects it with
                // ERROR_SAVING after the expand succeeds.
                if (!("".equals(filename)))
                {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);                    
                }
                
                // Checked before any resources are read, so a cancel that arrived earlier skips
                // the build entirely.
                if (cancelled)
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, originalPlaylist.id);
                    return;
                }
                
                Resources res = null;
                if ((originalPlaylist != null) && ((res = getResources()) != null))
                {
                    expander = new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.name);
                    if (expander != null)
                    {
                        String[] files = res.getStringArray(filesResourceId);
                        String[] titles = res.getStringArray(titlesResourceId);
                        String[] descriptions = res.getStringArray(descResourceId);
                        String[] trackTypes = res.getStringArray(trackTypesResourceId);
                        
                        // Copies the original's file-name prefix, postfix, file type and track
                        // type to the builder before tracks are added.
                        expander.fileNamePrefix = originalPlaylist.fileNamePrefix;
                        expander.fileNamePostfix = originalPlaylist.fileNamePostfix;
                        expander.fileType = originalPlaylist.fileType;
                        expander.trackType = originalPlaylist.trackType;
                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
                
                // Checked before the null result, so a cancelled build reports CANCELLED_EXPANDING
                // rather than ERROR_EXPANDING.
                if ((expander != null) && expander.isCancelled())
                {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, newPlaylistName);
                    return;
                }
                
                if (playlist == null)
                {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, newPlaylistName);
                }
                else
                {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService is passed the original playlist, while the broadcast and the
                    // shared field get the newly built one.
                    AudioService.onPlaylistExpanded(originalPlaylist);
                    sendExpandedBroadcast(newPlaylistName, playlist);
                    if (saveAfterExpanding)
                    {
                        // Saves the new playlist, which sendExpandedBroadcast has just made the
                        // shared one.
                        savePlaylist(playlist, filename);
                    }
                }
            }
            
            else if (ACTION_SAVE.equals(action))
            {
                // If the shared playlist is null, savePlaylist replaces this status with
                // ERROR_SAVING and sends the error broadcast.
                updateStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sharedPlaylist, filename);
            }
            
            else if (ACTION_CANCEL.equals(action))
            { }
        }
    }
}
