/*
 * Runs playlist loading, expansion and saving as queued background work: onHandleIntent dispatches
 * on the intent's action, records each step's status both in a field and in private shared
 * preferences, and reports outcomes through local broadcasts. Loading reads a named file, rejects
 * it as stale when a positive maximum age is exceeded, and publishes the result as the
 * process-wide current playlist. Expansion builds a new playlist from the current one plus
 * string-array resources and can save it afterwards. A cancel intent is caught in onStartCommand
 * on the main thread, so it can flag work already running on the worker thread, while other
 * components read progress through the static status queries.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager extends IntentService
{
   private LocalBroadcastManager broadcastManager;
   /**
    * Static so the playlist outlives each service instance and is shared with getCurrentPlaylist
    * callers; load and expand replace it, save reads it.
    */
   private static Playlist currentPlaylist;
   /**
    * These are volatile because onStartCommand and onDestroy read or change them on the main
    * thread while onHandleIntent writes them on the worker thread.
    */
   private volatile PlaylistLoader loader;
   private volatile PlaylistBuilder builder;
   /**
    * Only ever set to true, so once a cancel arrives every later load or expand handled by the
    * same instance ends as cancelled.
    */
   private volatile boolean cancelled;
   private static final String PACKAGE_NAME = "com.mivorio.dev315366.app303886";
   private static final String CLASS_ROOT = PACKAGE_NAME + ".Shoutcastradio_1615201611_6e9fc23e93";
   public static final String ACTION_LOAD = CLASS_ROOT + ".PlaylistManager.action.LOAD";
   private static final String ACTION_EXPAND = CLASS_ROOT + ".PlaylistManager.action.EXPAND";
   private static final String ACTION_SAVE = CLASS_ROOT + ".PlaylistManager.action.SAVE";
   private static final String ACTION_CANCEL = CLASS_ROOT + ".PlaylistManager.action.CANCEL";
   public static final String BROADCAST_PLAYLIST_LOADED = CLASS_ROOT + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED = CLASS_ROOT + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = CLASS_ROOT + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   public static final String BROADCAST_PLAYLIST_SAVED = CLASS_ROOT + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = CLASS_ROOT + ".PlaylistManager.broadcast.ERROR";
   /**
    * Extras are prefixed with the package name only, unlike the actions and broadcasts, which
    * include the class root, so senders must use these constants rather than rebuild the keys.
    */
   public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
   public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
   public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME  + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
   public static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
   public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
   public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String NAME = CLASS_ROOT + ".PlaylistManager";
   /**
    * getPrefsName returns this dotted form, which is not the preferences name that readStatus and
    * saveStatus open (NAME).
    */
   public static final String PREFS_NAME = NAME + ".";
   private static final String KEY_STATUS = "STATUS";

   /**
    * Instance copy of the persisted status; broadcastError sends it as EXTRA_STATUS and onDestroy
    * checks it for SAVING.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   public static String getPrefsName()
   {
      return PREFS_NAME;
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   /**
    * Reads the persisted status, so it works from any context even when the service is not
    * running; expansion also counts as loading here.
    */
   static boolean isLoading(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus(contextWrapper);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isExpanding(ContextWrapper contextWrapper)
   {
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus(contextWrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * Returns UNKNOWN when the preferences or the key are absent; stored strings come only from
    * saveStatus via name(), so valueOf matches a constant.
    */
   static PlaylistStatus readStatus(ContextWrapper contextWrapper)
   {
      PlaylistStatus value = PlaylistStatus.UNKNOWN;

      SharedPreferences prefs = contextWrapper.getSharedPreferences(NAME, Context.MODE_PRIVATE);

      if (prefs != null && prefs.contains(KEY_STATUS))
      {
         value = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }

      return value;
   }

   /**
    * A max age of 0 turns off the staleness check in loadPlaylist, which only applies a positive
    * limit, whereas an intent without this extra gets the one-day default.
    */
   static Intent buildLoadIntent(Context context, String filename)
   {
      Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.class);

      intent.putExtra(EXTRA_FILENAME, filename);

      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

      return intent;
   }

   public Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager()
   {
      super("Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager");
   }

   /**
    * Returns null when the file is stale, missing, unreadable, or the loader reports cancellation
    * or failure; in that last case the status stays LOADING. Example: max age 86,400,000 ms and a
    * timestamp 90,000,000 ms old gives age > max, so STALE and null.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
   {
      Playlist playlist = null;
      loader = new PlaylistLoader();

      if (loader == null)
      {
         return playlist;
      }

      PlaylistStatus status;

      try
      {
         // Captured before open so the time spent opening does not count toward the playlist's
         // age.
         long now = System.currentTimeMillis();
         loader.open(this, filename);

         if (!loader.isCancelled() && !loader.hasFailed())
         {
            long ageInMilliSecs = now - loader.timestamp;

            // with a positive max age, a playlist that is too old (or dated in the future) is stale
            if (maxAgeMillisecs > 0 && (ageInMilliSecs < 0 || ageInMilliSecs > maxAgeMillisecs))
            {
               status = PlaylistStatus.STALE;
               setStatus(status);
               return playlist;
            }

            playlist = loader.read(this);

            status = PlaylistStatus.FRESH;
            setStatus(status);

            // AudioService is told only about fresh reads, before onHandleIntent publishes the
            // playlist and broadcasts.
            AudioService.onPlaylistLoaded(playlist);
         }

         return playlist;
      }
      catch (FileNotFoundException e)
      {
         status = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
         e.printStackTrace();
         status = PlaylistStatus.ERROR_LOADING;
      }

      // Reached only from the two catch blocks; the normal paths return earlier.
      setStatus(status);

      return playlist;
   }

   /**
    * Replaces the loader field with a writing loader, so onDestroy sees it; the SAVING status
    * keeps onDestroy from cancelling it. A null playlist or null or empty filename skips straight
    * to ERROR_SAVING.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if (playlist != null && filename != null && !"".equals(filename))
      {
         status = PlaylistStatus.SAVING;
         setStatus(status);
         loader = new PlaylistLoader(playlist);

         if (loader == null)
         {
            return;
         }

         try
         {
            loader.write(this, filename);

            status = PlaylistStatus.SAVED;
            setStatus(status);
            // Returns after success so the shared error path below runs only on bad input or an
            // IOException.
            broadcastSaved(filename);
            return;
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }

      status = PlaylistStatus.ERROR_SAVING;
      setStatus(status);
      broadcastError(filename, null);
   }

   @Override
   public void onCreate()
   {
      super.onCreate();

      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // Builders are cancelled whatever the status, but a loader is left alone while saving so a
      // write in progress can finish.
      if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
      {
         loader.state = PlaylistLoader.LoaderState.CANCELLED;
      }

      if (builder != null && (builder.isPending() || builder.isRunning()))
      {
         builder.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();

         if (ACTION_LOAD.equals(action))
         {
            status = PlaylistStatus.LOADING;
            setStatus(status);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default (24 × 60 × 60000 = 86,400,000 ms) applies only when the extra is
            // absent.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60000L);

            if (filename == null || "".equals(filename))
            {
               status = PlaylistStatus.ERROR_LOADING;
               setStatus(status);
               broadcastError(filename, null);
               return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked after the load returns, from the service flag or the
            // loader's own state; the builder check also sees a builder left by an earlier
            // expansion on this instance.
            boolean isLoaded = cancelled || (loader != null && loader.isCancelled());
            boolean isBuilt = cancelled || (builder != null && builder.isCancelled());

            if (isLoaded || isBuilt)
            {
               status = PlaylistStatus.CANCELLED_LOADING;
               setStatus(status);
               broadcastError(filename, null);
               return;
            }

            if (playlist != null)
            {
               Intent broadcastIntent = new Intent();
               broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

               // Set before the broadcast so receivers calling getCurrentPlaylist get the new
               // playlist.
               setCurrentPlaylist(playlist);

               broadcastIntent.putExtra(EXTRA_FILENAME, filename);
               broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
               broadcastManager.sendBroadcast(broadcastIntent);
            }
            else
            {
               Intent broadcastIntent = new Intent();
               broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

               // Carries STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed
               // without an exception.
               broadcastIntent.putExtra(EXTRA_STATUS, status.name());
               broadcastIntent.putExtra(EXTRA_FILENAME, filename);
               broadcastManager.sendBroadcast(broadcastIntent);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            status = PlaylistStatus.EXPANDING;
            setStatus(status);

            // Expansion needs a playlist from an earlier load or expansion; without one it fails
            // at once.
            Playlist source = getCurrentPlaylist();

            if (source == null)
            {
               status = PlaylistStatus.ERROR_EXPANDING;
               setStatus(status);
               broadcastError(null, null);
               return;
            }

            String playlistId = source.id;

            // A missing extra leaves 0, which is not a valid resource id, so getStringArray would
            // throw Resources.NotFoundException.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the extra set to true and a non-empty filename; a null filename still
            // passes here and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist;

            if (cancelled)
            {
               status = PlaylistStatus.CANCELLED_EXPANDING;
               setStatus(status);
               broadcastError(null, source.id);

               playlist = null;
               return;
            }
            else
            {
               Resources resources = getResources();

               if (resources != null)
               {
                  // Takes the source's id and title, so the expanded playlist keeps the same id;
                  // the remaining metadata is copied below.
                  builder = new PlaylistBuilder(source.id, source.title);

                  if (builder != null)
                  {
                     String[] files = resources.getStringArray(filesResId);
                     String[] titles = resources.getStringArray(titlesResId);
                     String[] descriptions = resources.getStringArray(descriptionsResId);
                     String[] trackTypes = resources.getStringArray(trackTypesResId);

                     // carry the playlist's own settings over to the expanded copy
                     builder.description = source.description;
                     builder.imageUrl = source.imageUrl;
                     builder.author = source.author;
                     builder.category = source.category;

                     playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                  }
                  else
                  {
                     playlist = null;
                  }
               }
               else
               {
                  playlist = null;
               }
            }

            // A builder cancelled from onStartCommand during build ends as CANCELLED_EXPANDING
            // even if build produced a playlist.
            if (builder == null || !builder.isCancelled())
            {
               if (playlist != null)
               {
                  status = PlaylistStatus.EXPANDED;
                  setStatus(status);

                  // Receives the source playlist, not the expanded one, before the current
                  // playlist is replaced.
                  AudioService.onPlaylistExpanded(source);

                  if (playlist != null)
                  {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     setCurrentPlaylist(playlist);
                     broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                     broadcastManager.sendBroadcast(broadcastIntent);
                  }

                  if (saveAfterExpanding)
                  {
                     // Saves the expanded playlist, moving the status from EXPANDED to SAVING and
                     // then SAVED or ERROR_SAVING, each with its own broadcast.
                     savePlaylist(playlist, filename);
                  }
               }
               else
               {
                  status = PlaylistStatus.ERROR_EXPANDING;
                  setStatus(status);
                  broadcastError(null, playlistId);
               }
            }
            else
            {
               status = PlaylistStatus.CANCELLED_EXPANDING;
               setStatus(status);
               broadcastError(null, playlistId);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            status = PlaylistStatus.SAVING;
            setStatus(status);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // cancellation is handled in onStartCommand
         }
      }
   }

   /**
    * Runs on the main thread before the intent is queued, which lets a cancel reach a loader or
    * builder that the worker thread is still using.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();

         if (ACTION_CANCEL.equals(action))
         {
            cancelled = true;

            if (loader != null)
            {
               loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }

            if (builder != null)
            {
               builder.cancel();
            }

            stopSelf();
         }
      }

      // Every intent, including a cancel, is still passed on and queued; onHandleIntent does
      // nothing for the cancel action.
      return super.onStartCommand(intent, flags, startId);
   }

   private void broadcastSaved(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Keeps the field and the preferences in step; commit writes synchronously, so once this
    * returns, readStatus in this process sees the new value.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatus(KEY_STATUS, status);
   }

   private void saveStatus(String key, PlaylistStatus value)
   {
      SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putString(key, value.name());
            editor.commit();
         }
      }
   }

   /**
    * The status extra comes from the field, so callers set the status first; filename and playlist
    * id are added only when they are not null.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());

      if (filename != null)
      {
         intent.putExtra(EXTRA_FILENAME, filename);
      }

      if (playlistId != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }

      broadcastManager.sendBroadcast(intent);
   }
}
