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
 * IntentService that loads, expands and saves the playlist on one worker thread, one intent at a
 * time. Each step's status is kept in a field and in shared preferences, and results go out as
 * local broadcasts.
 */
public class Shoutcastradio_1615203780_66d3112b45_PlaylistManager extends IntentService {
   static final String ACTION_LOAD =
         "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.LOAD";
   static final String ACTION_EXPAND =
         "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.EXPAND";
   static final String ACTION_SAVE =
         "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.SAVE";
   static final String ACTION_CANCEL =
         "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.CANCEL";
   /**
    * Extras use a shorter prefix than the actions and broadcasts, so senders must use these
    * constants and not rebuild the keys.
    */
   private static final String EXTRA_PREFIX =
         "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
   static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
   static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
   static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
   static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
   static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
   static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
   private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
   private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
   static final String BROADCAST_PREFIX =
         "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.";
   static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
   static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
   static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
   static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
   private static final String PREFERENCES_NAME =
         "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager";
   private static final String STATUS = "STATUS";
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistBuilder expander;
   /**
    * The currently loaded playlist.
    */
   private static Playlist loadedPlaylist;
   /**
    * The status of the last "lengthy" operation performed by this class, or UNKNOWN if none has
    * yet been performed.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * A broadcast manager used to send this service's broadcasts.
    */
   private LocalBroadcastManager broadcastManager;
   /**
    * When a {@link #ACTION_CANCEL} intent is received, this is set to true to signify that any
    * load or expand operation (or one that subsequently begins) should be aborted.
    */
   private volatile boolean cancelled;


   /**
    * Prefix for keys used in {@link SharedPreferences}.
    *
    * @return The key prefix.
    */
   public static String getKeyPrefix() {
      // This is the same as PREFERENCES_NAME with a trailing dot.
      return "com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.";
   }



   public Shoutcastradio_1615203780_66d3112b45_PlaylistManager() {
      // IntentService uses this name for its worker thread.
      super(Shoutcastradio_1615203780_66d3112b45_PlaylistManager.class.getSimpleName());
   }



   /**
    * Creates the {@link Intent} that should be used to load the playlist.
    *
    * @param context An instance of some class that implements {@link android.content.Context Context}.
    * @param filename Name of the playlist file.
    *
    * @return An {@link Intent} that, when passed to {@link android.content.Context#startService(Intent)},
    * will load the requested playlist.
    */
   static Intent createLoadIntent(Context context, String filename) {
      // Explicit intent: the component class is set, so only this service receives it.
      final Intent intent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1615203780_66d3112b45_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      // a max age of 0 disables the staleness check
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }



   /**
    * Returns the playlist only when the load succeeds and is not stale. It returns null on cancel,
    * loader error, staleness, a missing file or an IOException. Each of these except cancel and
    * loader error also records a status.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
      Playlist playList = null;

      // The loader goes in a field so onStartCommand and onDestroy can cancel it from another
      // thread while open() runs.
      this.loader = new Playlist.PlaylistLoader();

      if (this.loader != null) {
         try {
            // The time is taken before open() starts, so a slow load does not count toward the
            // file's age.
            long loadTime = System.currentTimeMillis();

            this.loader.open(this, filename);
            if (!(this.loader.isCancelled() || this.loader.hasFailed())) {
               long fileAgeMillisecs = loadTime - this.loader.timestamp;
               // With maxAge 86400000 and a file timestamp 90000000 ms before loadTime, the file
               // is stale. A negative age, meaning a timestamp in the future, is also stale. A
               // maxAge of 0 skips the check.
               if (maxAgeMillisecs > 0L && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                  // playlist is stale
                  this.setStatus(PlaylistStatus.STALE);
                  playList = null;
               } else {
                  playList = this.loader.read(this);
                  this.setStatus(PlaylistStatus.FRESH);
                  // Called only for a fresh playlist. A stale one never reaches AudioService.
                  AudioService.onPlaylistLoaded(playList);
               }
            }
         } catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playList;
   }



   /**
    * Returns the status of the last operation, as saved in the app's shared preferences.
    *
    * @param context An instance of some class that implements {@link android.content.Context Context}.
    *
    * @return The saved status, or UNKNOWN if none has been saved.
    */
   static PlaylistStatus getStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;

      // load its status from the app's shared preferences
      SharedPreferences preferences = context.getSharedPreferences(
            PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (preferences != null) {
         if (preferences.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name.
            status = PlaylistStatus.valueOf(preferences.getString(STATUS,
                  PlaylistStatus.UNKNOWN.name()));
         }
      }

      return status;
   }



   /**
    * Sets the specified playlist as the one that this service normally works on.
    *
    * @param playlist The {@link Playlist Playlist} to work on.
    */
   static void setLoadedPlaylist(Playlist playlist) {
      loadedPlaylist = playlist;
   }



   private void savePlaylist(Playlist playlist, String filename) {
      // A null or empty filename or a null playlist is reported as an error broadcast without
      // trying to write.
      if (playlist == null || filename == null || "".equals(filename)) {
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(filename, null);
      } else {
         this.setStatus(PlaylistStatus.SAVING);

         // Reuses the loader field, so a cancel received during a save sets this loader's state
         // too.
         if ((this.loader = new Playlist.PlaylistLoader(playlist)) != null) {
            try {
               this.loader.write(this, filename);
               this.setStatus(PlaylistStatus.SAVED);
               this.broadcastPlaylistSaved(filename);
            } catch (IOException e) {
               e.printStackTrace();
               this.setStatus(PlaylistStatus.ERROR_SAVING);
               this.broadcastError(filename, null);
            }
         }
      }
   }



   /**
    * Sets the current status to the one specified.  Also saves it to the {@link SharedPreferences}.
    *
    * @param status The new value for {@link #status}.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      // The status is persisted on every change, so the static isLoading and related queries see
      // it from other components without binding.
      this.saveStatus(STATUS, status);
   }



   private void broadcastPlaylistSaved(String filename) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      this.broadcastManager.sendBroadcast(intent);
   }



   /**
    * Saves the current loading state to the {@link SharedPreferences}.
    *
    * @param key The preference key.
    * @param status {@link PlaylistStatus}
    */
   private void saveStatus(String key, PlaylistStatus status) {
      // save the status to the app's shared preferences
      SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME,
            Context.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString(key, status.name());
            // commit() writes synchronously, so the status is stored before the following
            // broadcast goes out.
            editor.commit();
         }
      }
   }



   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status is read from the field, so setStatus must run before this call for receivers to
      // see the cause.
      intent.putExtra(EXTRA_STATUS, this.status.name());
      if (filename != null) {
         intent.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlistId != null) {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      this.broadcastManager.sendBroadcast(intent);
   }



   /**
    * Returns the last successfully loaded playlist.
    *
    * @return The playlist, or null if no playlists have yet been successfully loaded.
    */
   static Playlist getLoadedPlaylist() {
      return loadedPlaylist;
   }



   /**
    * Determines whether a playlist is going thru the process of being expanded.
    *
    * @param context {@link Context} for the currently running activity.
    *
    * @return True if the playlist is being expanded.
    */
   static boolean isExpanding(ContextWrapper context) {
      // These queries read only the persisted status. After the process dies in the middle of a
      // step, the last stored value, such as LOADING, stays until the next setStatus.
      return getStatus(context) == PlaylistStatus.EXPANDING;
   }



   /**
    * Determines whether a playlist is going thru the process of being loaded or
    * expanded.
    *
    * @param context {@link Context} for the currently running activity.
    *
    * @return True if the playlist is being loaded or expanded.
    */
   static boolean isLoading(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }



   /**
    * Determines whether a playlist is going thru the process of being saved or
    * expanded.
    *
    * @param context {@link Context} for the currently running activity.
    *
    * @return True if the playlist is being saved or expanded.
    */
   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }



   @Override
   public void onCreate() {
      super.onCreate();

      this.broadcastManager = LocalBroadcastManager.getInstance(this);
   }



   @Override
   public void onDestroy() {
      // A loader that is saving is not cancelled, so destroying the service does not cut off a
      // file write.
      if (this.status != PlaylistStatus.SAVING
            && (this.loader != null) && (this.loader.isRunning() || this.loader.isPending())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }



   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so isLoading reports true even for
            // a request that fails at once.
            this.setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(filename, null);
            } else {
               Playlist list = this.loadPlaylist(filename, maxAgeMillisecs);
               // A cancel seen at any point during the load wins over the result, even when a
               // playlist was returned.
               if (this.cancelled || (this.loader != null && this.loader.isCancelled())
                     || (this.expander != null && this.expander.isCancelled())) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, null);
               } else {
                  if (list != null) {
                     if (list != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static loadedPlaylist is set before the broadcast, so receivers that
                        // call getLoadedPlaylist get the new list.
                        loadedPlaylist = list;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, list.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                     }
                  } else {
                     Intent broadcast = new Intent();
                     broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // Holds the status loadPlaylist recorded (STALE, NOT_FOUND or ERROR_LOADING),
                     // so receivers can tell why nothing was loaded.
                     broadcast.putExtra(EXTRA_STATUS, this.status.name());
                     broadcast.putExtra(EXTRA_FILENAME, filename);
                     this.broadcastManager.sendBroadcast(broadcast);
                  }
               }
            }
         } else if (ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = loadedPlaylist;
            if (playlist == null) {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            } else {
               String id = playlist.id;
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String filename = intent.getStringExtra(EXTRA_FILENAME);
               // A null filename passes this check, and then savePlaylist reports ERROR_SAVING.
               boolean saveAfterExpanding =
                     !("".equals(filename))
                           && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               Playlist expanded = null;

               if (this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlist.id);
                  return;
               } else {
                  if (playlist != null) {
                     Resources res = this.getResources();
                     if (res != null) {
                        // the expanded playlist keeps the original's id and title
                        this.expander =
                              new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                        if (this.expander != null) {
                           // get lists from resources
                           String[] files = res.getStringArray(filesResId);
                           String[] titles = res.getStringArray(titlesResId);
                           String[] descriptions = res.getStringArray(descriptionsResId);
                           String[] trackTypes = res.getStringArray(trackTypesResId);

                           // use values from original playlist here
                           this.expander.description = playlist.description;
                           this.expander.author = playlist.author;
                           this.expander.artwork = playlist.artwork;
                           this.expander.genre = playlist.genre;
                           // this will do the actual work
                           expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                     }
                  }
               }

               // A cancel during addTracks/build is detected here. In that case the expanded
               // result is dropped and loadedPlaylist is left as it was.
               if (this.expander == null || !this.expander.isCancelled()) {
                  if (expanded != null) {
                     this.setStatus(PlaylistStatus.EXPANDED);

                     // AudioService is given the playlist from before expansion, not the expanded
                     // one.
                     AudioService.onPlaylistExpanded(playlist);

                     // set loadedPlaylist to expanded list
                     if (expanded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = expanded;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                     }

                     if (saveAfterExpanding) {
                        // Runs on the same worker thread after the EXPANDED broadcast, so the
                        // status moves on to SAVING and then to SAVED or ERROR_SAVING.
                        this.savePlaylist(expanded, filename);
                     }
                  } else {
                     this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                     this.broadcastError(null, id);
                  }
               } else {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, id);
               }
            }
         } else if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);

            this.savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
         } else if (ACTION_CANCEL.equals(action)) {
            // no-op, cancelling is handled in onStartCommand
         }
      }
   }



   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         String action = intent.getAction();
         if (ACTION_CANCEL.equals(action)) {
            // Handled here rather than in onHandleIntent because this runs on the main thread at
            // once, while onHandleIntent would wait until the current job finished. The flag is
            // never reset, so later jobs in this instance are also treated as cancelled.
            this.cancelled = true;
            if (this.loader != null) {
               this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
               this.expander.cancel();
            }
            // stopSelf() leads to onDestroy, which cancels the work again. Intents still in the
            // queue are dropped.
            this.stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }
}
