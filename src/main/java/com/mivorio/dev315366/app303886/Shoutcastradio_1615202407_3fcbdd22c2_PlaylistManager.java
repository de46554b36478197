/*
 * Runs playlist loading, expanding and saving as queued jobs on a background worker, and reports
 * each outcome through local broadcasts that carry the filename, playlist id or status name. Each
 * job sets a status, which is kept both in a volatile field and in private shared preferences.
 * Static helpers can therefore read the last status without a reference to the service. The loaded
 * or expanded playlist is kept in a static field, which EXPAND reads as its input and SAVE writes
 * out. A CANCEL intent raises flags from the main thread in onStartCommand, which the worker
 * checks after its long steps.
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

public class Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager extends IntentService
{
/**
 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
 * hence volatile; it holds whichever loader the last load or save created.
 */
private volatile Playlist.PlaylistLoader playlistLoader;
private volatile Playlist.PlaylistBuilder playlistExpander;
/**
 * Set only by a CANCEL intent and never reset, so it affects the rest of this service instance's
 * life.
 */
private volatile boolean cancelled;
/**
 * broadcastError and the PLAYLIST_NOT_LOADED broadcast report this field, so setStatus must run
 * before either is sent.
 */
private volatile PlaylistStatus status  = PlaylistStatus.UNKNOWN;
/**
 * Static, so the playlist outlives any one service instance; LOAD and EXPAND replace it on
 * success, and setCurrentPlaylist can replace it from outside.
 */
private static Playlist currentPlaylist;
private LocalBroadcastManager localBroadcastManager;

    public Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager()
    {
        super("Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager");
    }

    /**
     * Every action string this service handles is built as this prefix plus "action.LOAD",
     * "action.EXPAND", "action.SAVE" or "action.CANCEL".
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so loads started through
        // this factory never report STALE. Without this extra, onHandleIntent would fall back to
        // one day.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

	/**
	 * Returns null without changing the status when the loader is cancelled or fails while
	 * opening. On STALE, NOT_FOUND or ERROR_LOADING it records that status and also returns null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis)
    {
    	Playlist pl = null;
        playlistLoader = new Playlist.PlaylistLoader();
    	if (playlistLoader == null)
    		return pl;
        PlaylistStatus errorStatus = null;
        try
        {
            // Taken before open so that the file's age is measured against the moment the load
            // began.
            long now = System.currentTimeMillis();
            playlistLoader.open(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
            	return pl;
            long ageOfPlaylist = now - playlistLoader.timestamp;
            // Example with maxAge 86400000: a timestamp 90000000 ms old is STALE. A timestamp 1000
            // ms in the future gives age -1000, which is also treated as STALE. With maxAge 0
            // neither test runs.
            if (maxAgeInMillis > 0 && (ageOfPlaylist < 0 || ageOfPlaylist > maxAgeInMillis))
            {
            	setStatus(PlaylistStatus.STALE);
                return pl;
            }
            pl = playlistLoader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist here, before onHandleIntent broadcasts
            // PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(pl);
        }
        catch(FileNotFoundException fileEx)
        {
        	// FileNotFoundException is a subclass of IOException, so this catch must come first or
        	// a missing file would be reported as ERROR_LOADING.
        	errorStatus = PlaylistStatus.NOT_FOUND;
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        	errorStatus = PlaylistStatus.ERROR_LOADING;
        }
        if (errorStatus != null)
        {
            setStatus(errorStatus);
        }
        return pl;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus call even after the service
     * has stopped. If nothing was saved yet it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
    	SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager", Context.MODE_PRIVATE);
    	if (sp != null && sp.contains("STATUS"))
    	{
            String status = PlaylistStatus.UNKNOWN.name();
            if (sp != null)
                status = sp.getString("STATUS", status);
    		// Saved values always come from name(), so valueOf maps them back to the same
    		// constant.
    		retval = PlaylistStatus.valueOf(status);
    	}
    	return retval;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename is reported as ERROR_SAVING with no write
     * attempted. Otherwise the status moves through SAVING to SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the shared loader here means a later CANCEL or onDestroy acts on this
            // writer, not on an earlier reader.
            playlistLoader = new Playlist.PlaylistLoader( playlist );
            if (playlistLoader == null)
            {
                return;
            }
            try
            {
                playlistLoader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
    	SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager", Context.MODE_PRIVATE);
    	if (settings != null)
    	{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a status read by another component straight
				// after this call already sees the new value.
				editor.commit();
			}
    	}
    }

    /**
     * Keeps the in-memory copy, used by broadcasts, and the persisted copy, used by the static
     * helpers, in step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set here, because every broadcast helper and branch of onHandleIntent uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before the call, which tells receivers which of the error
        // kinds occurred.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. A SAVE or
     * EXPAND queued after a LOAD therefore sees the currentPlaylist that LOAD produced.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if ((getActionPrefix() + "action.LOAD").equals(action))
        {
            // LOADING is persisted before any work, so isLoadingOrExpanding returns true while the
            // file is read.
            setStatus(PlaylistStatus.LOADING);
        	String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
            // defaults to one day
            long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
            	86400000L);
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else
            {
                // The result is checked for cancellation first, because a cancelled load also
                // returns null and must be reported as CANCELLED_LOADING rather than as not
                // loaded.
                Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist == null)
                {
                    // Covers STALE, NOT_FOUND, ERROR_LOADING and a failed open; the status extra
                    // lets receivers tell them apart.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
        }
        else if ((getActionPrefix() + "action.EXPAND").equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND builds on the playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist,
            // and fails at once with ERROR_EXPANDING if there is none.
            Playlist oldPlaylist = currentPlaylist;
            if (oldPlaylist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            Playlist newPlaylist = null;
            String playlistId = oldPlaylist.id;
            // All four array resource ids must be supplied. A missing extra becomes 0, which
            // getStringArray cannot resolve.
            int filesResourceID = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResourceID = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResourceID = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int typesResourceID = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
            // A null filename still reads the flag; in that case savePlaylist reports ERROR_SAVING
            // after a successful expand.
            boolean saveAfterExpanding = false;
            if (!"".equals(filename))
                saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    false);

            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            else
            {
                Resources res = getResources();
                if (res != null)
                {
                    // The new playlist keeps the old id and title, and takes author, genre,
                    // description and artwork from the old one, with the tracks from the four
                    // arrays added.
                    playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id,
                    oldPlaylist.title);
                    if (playlistExpander != null)
                    {
                        String[] files = res.getStringArray(filesResourceID);
                        String[] titles = res.getStringArray(titlesResourceID);
                        String[] descriptions = res.getStringArray(descriptionsResourceID);
                        String[] types = res.getStringArray(typesResourceID);
                        Playlist.PlaylistBuilder builder = playlistExpander;
                        builder.author = oldPlaylist.author;
                        builder.genre = oldPlaylist.genre;
                        builder.description = oldPlaylist.description;
                        builder.artworkUrl = oldPlaylist.artworkUrl;
                        newPlaylist = builder.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }
            // A cancel that arrives while the tracks are being added is caught here even if build
            // returned a playlist.
            if (playlistExpander != null && playlistExpander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else
            {
                if (newPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the old playlist, and currentPlaylist is replaced only
                    // after that call.
                    AudioService.onPlaylistExpanded(oldPlaylist);
                    if (newPlaylist != null)
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID",
                            newPlaylist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs only after the expanded playlist is stored and its broadcast is
                    // sent, so a save failure never hides a successful expand.
                    if (saveAfterExpanding)
                        savePlaylist(newPlaylist, filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
        else if ((getActionPrefix() + "action.SAVE").equals(action))
        {
            // savePlaylist sets SAVING again, or ERROR_SAVING when there is no current playlist or
            // no filename.
            setStatus(PlaylistStatus.SAVING);
        	String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
        }
        else if ((getActionPrefix() + "action.CANCEL").equals(action))
        {
            // cancelling is handled in onStartCommand
        }
   }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Runs on the main thread, so CANCEL takes effect while the worker is still busy. The intent
     * is then passed to super and reaches onHandleIntent later, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // The flag is raised before the loader and builder are marked cancelled, so the
                // worker's checks in onHandleIntent see it.
                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf leads to onDestroy once the service stops.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is writing, while the status is SAVING, is left alone so the file write is
        // not marked cancelled. Pending or running reads are cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
            && (playlistLoader.isPending() || playlistLoader.isRunning()))
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null
            && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    /**
     * All three checks read the persisted status, so they work from any context without the
     * service running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true for EXPANDING as well, because an expand may end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
}
