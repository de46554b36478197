/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one intent at a
 * time, and reports each outcome through LocalBroadcastManager broadcasts. Every status change is
 * kept both in a volatile field and in private SharedPreferences, so the static query methods can
 * read it from other components, even after this service instance is gone. The static
 * currentPlaylist is shared between jobs: a load or an expand replaces it, and expand and save
 * read it. Cancel intents are acted on in onStartCommand on the main thread, which sets volatile
 * flags that the worker-thread job checks once it finishes.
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

public class Shoutcastradio_1615202444_616af01a57_PlaylistManager
extends IntentService {
   /**
    * The int is concatenated onto the string, giving a package-style prefix shared by every
    * action, extra, broadcast and preference name below.
    */
   private static final String PACKAGE_NAME = "com.mivorio.dev315366" + ".app" + 303886;
   
   public static final String ACTION_PREFIX = PACKAGE_NAME + ".Shoutcastradio_1615202444_616af01a57" + ".PlaylistManager.";
   
   static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
   static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
   static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
   static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
   
   /**
    * This prefix leaves out the Shoutcastradio segment that the action and broadcast prefixes
    * include, so senders must use these constants rather than rebuilding the keys.
    */
   static final String EXTRA_PREFIX = PACKAGE_NAME + "." + "PlaylistManager" + ".";
   
   static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
   static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
   static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
   static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
   static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
   static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
   static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
   static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
   static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
   
   static final String BROADCAST_PREFIX = PACKAGE_NAME + "." + "Shoutcastradio_1615202444_616af01a57" + "." + "PlaylistManager" + ".broadcast.";
   
   public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
   static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
   public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
   
   /**
    * Status is stored in this preferences file under STATUS_KEY as the enum constant's name().
    */
   private static final String STATUS_PREFS_NAME = PACKAGE_NAME + ".Shoutcastradio_1615202444_616af01a57" + ".PlaylistManager";
   private static final String STATUS_KEY = "STATUS";
   
   private LocalBroadcastManager broadcastManager;
   /**
    * Static, so it survives when the IntentService stops itself after its queue empties. It is set
    * by setCurrentPlaylist and by the loaded and expanded broadcasts, and read by the expand and
    * save jobs.
    */
   private static Playlist currentPlaylist;
   /**
    * This is the in-memory copy that the broadcast methods put into EXTRA_STATUS. The persisted
    * copy is what getStatus reads.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   
   /**
    * These three fields are volatile because onStartCommand and onDestroy write or read them on
    * the main thread while onHandleIntent runs on the worker thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistBuilder builder;
   private volatile boolean cancelRequested;
   
   public Shoutcastradio_1615202444_616af01a57_PlaylistManager() {
      super("Shoutcastradio_1615202444_616af01a57_PlaylistManager");
   }
   
   /**
    * A max age of 0 makes loadPlaylist skip the staleness test. If the extra is absent,
    * onHandleIntent falls back to one day instead.
    */
   static Intent buildLoadIntent(Context context, String filename) {
      Intent intent = new Intent(Shoutcastradio_1615202444_616af01a57_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1615202444_616af01a57_PlaylistManager.class);
      intent.putExtra(Shoutcastradio_1615202444_616af01a57_PlaylistManager.EXTRA_FILENAME, filename);
      intent.putExtra(Shoutcastradio_1615202444_616af01a57_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
      
      return intent;
   }
   
   /**
    * Returns the playlist only when it is read as fresh. If the loader is cancelled or failed, the
    * status is left untouched, and it stays LOADING as the caller set it. STALE and error paths
    * return null.
    */
   private Playlist loadPlaylist(String filename, long maxAge) {
      Playlist playlist = null;
      PlaylistStatus errorStatus = null;
      loader = new Playlist.PlaylistLoader();
      if (loader != null) {
         try {
            long startTimeMillis = System.currentTimeMillis();
            loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
               // Uses the time stored by loader.open. For example, with maxAge 86,400,000 (one
               // day) and a file written 25 hours earlier, age is 90,000,000, which is above
               // maxAge, so the result is STALE and nothing is read. A negative age, from a
               // timestamp in the future, is also treated as stale.
               long age = startTimeMillis - loader.loadedAt;
               
               if (maxAge > 0 && (age < 0 || age > maxAge)) {
                  setStatus(PlaylistStatus.STALE);
               }
               else {
                  playlist = loader.read(this);
                  setStatus(PlaylistStatus.FRESH);
                  // AudioService is told before onHandleIntent sends the loaded broadcast.
                  AudioService.onPlaylistLoaded(playlist);
               }
            }
         } catch (FileNotFoundException e) {
            errorStatus = PlaylistStatus.NOT_FOUND;
         } catch (IOException e) {
            e.printStackTrace();
            errorStatus = PlaylistStatus.ERROR_LOADING;
         }
         
         if (errorStatus != null) {
            setStatus(errorStatus);
         }
      }
      return playlist;
   }
   
   /**
    * Returns UNKNOWN when nothing has been stored. A stored string that is not a PlaylistStatus
    * name would make valueOf throw IllegalArgumentException.
    */
   static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
      if (statusPrefs != null && statusPrefs.contains(STATUS_KEY)) {
         result = PlaylistStatus.valueOf(statusPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
      return result;
   }
   
   public static String getActionPrefix() {
      return Shoutcastradio_1615202444_616af01a57_PlaylistManager.ACTION_PREFIX;
   }
   
   static void setCurrentPlaylist(Playlist value) {
      currentPlaylist = value;
   }
   
   /**
    * A null playlist or a null or empty filename gives ERROR_SAVING with an error broadcast.
    * Otherwise it writes through a loader wrapping the playlist and ends in SAVED or ERROR_SAVING.
    * Storing that loader in the field lets onDestroy see it.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if (playlist == null || filename == null || "".equals(filename)) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
         return;
      }
      try {
         loader.write(this, filename);
         setStatus(PlaylistStatus.SAVED);
         broadcastSaved(filename);
      } catch (IOException e) {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }
   
   /**
    * The field and the preferences are updated together. Because commit writes synchronously, a
    * getStatus call made right after this returns the new value.
    */
   private void setStatus(PlaylistStatus value) {
      status = value;
      saveStatus(STATUS_KEY, value);
   }
   
   private void broadcastSaved(String filename) {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(broadcast);
   }
   
   private void saveStatus(String key, PlaylistStatus value) {
      SharedPreferences statusPrefs = getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
      if (statusPrefs == null) {
         return;
      }
      SharedPreferences.Editor editor = statusPrefs.edit();
      if (editor == null) {
         return;
      }
      editor.putString(key, value.name());
      editor.commit();
   }
   
   /**
    * Reports whatever status was set last, so callers set the status before calling this. Filename
    * and playlist id are added only when they are non-null.
    */
   private void broadcastError(String filename, String playlistId) {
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
   
   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }
   
   static boolean isExpanding(ContextWrapper contextWrapper) {
      return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
   }
   
   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
      PlaylistStatus status = getStatus(contextWrapper);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }
   
   /**
    * Like the two checks above, this reads the persisted status rather than the field.
    */
   static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
      PlaylistStatus status = getStatus(contextWrapper);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }
   
   @Override
   public void onCreate() {
      super.onCreate();
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }
   
   @Override
   public void onDestroy() {
      // While saving, the loader is writing a file and is not marked cancelled. In any other
      // state, a running or pending loader is marked cancelled and a running or pending builder is
      // cancelled.
      if (status != PlaylistStatus.SAVING) {
         if (loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
      }
      if (builder != null && (builder.isRunning() || builder.isPending())) {
         builder.cancel();
      }
      super.onDestroy();
   }
   
   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // This is the one-day default, used when the intent did not come from buildLoadIntent.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                  DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
               return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            
            // Cancellation is checked in three places: the flag set by a cancel intent, the
            // loader, and any builder this instance still holds.
            final boolean interrupted = (cancelRequested
                  || (loader != null && loader.isCancelled())
                  || (builder != null && builder.isCancelled()));
            final boolean success = (playlist != null);
            
            // Cancellation takes priority, so a playlist read just before a cancel is dropped and
            // not broadcast. The not-loaded broadcast carries whatever status loadPlaylist left:
            // STALE, NOT_FOUND, ERROR_LOADING, or LOADING.
            if (interrupted) {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(filename, null);
            }
            else if (success) {
               broadcastPlaylistLoaded(playlist, filename);
            }
            else {
               broadcastPlaylistNotLoaded(filename);
            }
         }
         else if (ACTION_EXPAND.equals(action)) {
            // Appends tracks from four string-array resources, whose ids come from the extras, to
            // the current playlist. It can then save the result.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist current = currentPlaylist;
            String playlistId = null;
            Playlist expandedPlaylist = null;
            if (current != null) {
               playlistId = current.id;
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String filename = intent.getStringExtra(EXTRA_FILENAME);
               // A null filename passes the empty-string test, so with the flag set, savePlaylist
               // is reached and reports ERROR_SAVING.
               boolean saveAfter = !"".equals(filename) &&
                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               if (cancelRequested) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, current.id);
                  return;
               }
               else if (current != null) {
                  Resources resources = getResources();
                  if (resources != null) {
                     builder = new Playlist.PlaylistBuilder(current.id,
                           current.name);
                     if (builder != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // The existing entries are seeded first so addTracks adds to the current
                        // playlist rather than replacing it.
                        builder.files = current.files;
                        builder.descriptions = current.descriptions;
                        builder.titles = current.titles;
                        builder.trackTypes = current.trackTypes;
                        
                        // The resource arrays are added after the seeded entries, and build
                        // produces the expanded playlist.
                        expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                     }
                  }
               }
               // Unlike loading, only the builder is checked here. The cancelRequested flag was
               // already tested before building.
               final boolean interrupted = (builder != null && builder.isCancelled());
               final boolean success = (expandedPlaylist != null);
               
               if (interrupted) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
                  
               }
               else if (success) {
                  setStatus(PlaylistStatus.EXPANDED);
                  // AudioService receives the playlist as it was before expansion. The broadcast,
                  // which also replaces currentPlaylist, carries the expanded one.
                  AudioService.onPlaylistExpanded(current);
                  broadcastPlaylistExpanded(expandedPlaylist);
                  // Saving runs after the expanded broadcast, so the status goes from EXPANDED to
                  // SAVING and then to SAVED or ERROR_SAVING.
                  if (saveAfter) {
                     savePlaylist(expandedPlaylist, filename);
                  }
               }
               else {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
            else {
               // With no current playlist there is nothing to expand, and the error broadcast has
               // neither a filename nor an id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or changes it to ERROR_SAVING when there is no
            // current playlist or no filename.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
         }
         else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
         }
      }
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_CANCEL.equals(action)) {
            cancelRequested = true;
            if (loader != null) {
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (builder != null) {
               builder.cancel();
            }
            
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }
   
   /**
    * currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see the new
    * playlist.
    */
   private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
      Intent broadcast = null;
      if (playlist != null) {
         broadcast = new Intent();
         broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
         broadcast.addCategory(Intent.CATEGORY_DEFAULT);
         currentPlaylist = playlist;
         broadcast.putExtra(EXTRA_FILENAME, filename);
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(broadcast);
      }
   }
   
   private void broadcastPlaylistNotLoaded(String filename) {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the failure status, so receivers can tell a stale file from a missing or
      // unreadable one.
      broadcast.putExtra(EXTRA_STATUS, status.name());
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(broadcast);
   }
   
   private void broadcastPlaylistExpanded(Playlist playlist) {
      Intent broadcast = null;
      if (playlist != null) {
         broadcast = new Intent();
         broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
         broadcast.addCategory(Intent.CATEGORY_DEFAULT);
         // As with loading, the expanded playlist becomes current before receivers are notified.
         currentPlaylist = playlist;
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(broadcast);
      }
   }
}
