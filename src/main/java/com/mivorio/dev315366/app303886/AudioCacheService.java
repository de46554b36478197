/*
 * Keeps an in-memory map of audio download records keyed by uri, sends downloads to
 * FileDownloader, reads and writes index files through AudioCacheLoader and AudioCacheSaver, and
 * reports each outcome as a local broadcast. Maps for index files are shared with other components
 * through a static registry keyed by index filename. download() marks an item QUEUED, bumps
 * activeDownloads and enters the foreground. The nested receivers turn downloader, loader, saver
 * and updater broadcasts back into map updates; when activeDownloads drops to zero they save if
 * anything changed and leave the foreground. onCreate must run first, since it creates the
 * broadcast manager and registers every receiver.
 */
package com.mivorio.dev315366.app303886;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.mivorio.dev315366.app303886.AudioCacheMap.DeleteListener;
import com.mivorio.dev315366.app303886.CacheItem.CacheState;
import com.mivorio.dev315366.app303886.FileDeleteTask.DeleteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service {
    /**
     * Passed as the first constructor argument of every AudioCacheMap this class creates;
     * defaultCacheSize() exposes it to other code.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;
    /**
     * Static registry of maps by index filename, shared across service instances. It stays null
     * until the first putCache, so getCache returns null before then.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * Set in onCreate; every send method and every receiver uses it, so none of them can run
     * before onCreate.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Optional second recipient of status changes, called after the STATUS_CHANGE broadcast and
     * only when non-null.
     */
    private ItemStatusListener listener;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * An empty string means no index file has been selected yet; setCacheFile and selectCache use
     * that emptiness to choose between selecting and merging.
     */
    private String currentFilename = "";
    /**
     * Index file whose load is in progress. loadCache uses it to refuse a second identical start,
     * and it is cleared on LOADED, CANCELLED or an error for that same name.
     */
    private String loadingFilename;
    /**
     * Index file whose save is in progress; saver results for any other name are ignored.
     */
    private String savingFilename;
    /**
     * When non-empty, this file is loaded as soon as the running save ends, whether the save
     * reports SAVED, CANCELLED or ERROR.
     */
    private String pendingFilename = "";
    /**
     * Uris started here or reported as DOWNLOADING. The set is created on first add and reset to
     * null once it empties.
     */
    private Set<String> pendingDownloads;
    /**
     * Stamped by every status change and by each load, so hasChanges() turns true.
     */
    private long lastChangeTime;
    /**
     * Copied from saveStartTime when a save succeeds. For example, a change at 1000, a save
     * started at 1500 and SAVED arriving later give lastSaveTime 1500 and no changes. A change at
     * 1600 during that save still exceeds 1500, so the next check saves again.
     */
    private long lastSaveTime;
    private long saveStartTime;
    /**
     * Counts foreground starts from download(). Each finish event decrements it, clamped at 0, and
     * reaching 0 saves and stops the foreground.
     */
    private int activeDownloads;

    /**
     * Every call reposts the same notification id, so the download notification is updated rather
     * than duplicated. Each increment here must be matched by one decrement in a receiver, or the
     * service stays in the foreground.
     */
    private void startForegroundNotification(Notification notification) {

        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    static int defaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Null or empty names are ignored. A null map removes the entry, so putCache(name, null)
     * unregisters the name.
     */
    public static void putCache(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (caches == null) {
                caches = new ConcurrentHashMap<>();
            }
            if (caches != null) {
                if (cache != null) {
                    caches.put(filename, cache);
                } else {
                    caches.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any putCache, or when nothing is registered
     * under the name.
     */
    public static AudioCacheMap getCache(String filename) {
        AudioCacheMap result = null;
        if (filename != null && filename.length() > 0 && caches != null) {
            result = caches.get(filename);
        }
        return result;
    }

    /**
     * Writes the boolean "notfound_" + filename into the "AudioCacheService" preferences;
     * mergeCache reads it and skips flagged files. apply() writes the value asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the file unless the same name is already loading, so repeated
     * requests before LOADED start only one loader. The result comes back through
     * AudioCacheLoaderReceiver.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            // A queued load for this name is now running, so it must not be started again after
            // the next save.
            if (filename.equals(pendingFilename)) {
                pendingFilename = "";
            }
        }
    }

    /**
     * Does nothing for an empty name, a null map, or a name that is already being saved.
     */
    private void startSaver(String filename, AudioCacheMap cache){
        if(filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // Only the filename goes into the intent; the map itself is registered under that
                // name just before the saver starts.
                putCache(filename, cache);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", filename);
                savingFilename = filename;
                // Taken before the saver starts, so changes made while it runs still count as
                // unsaved after SAVED.
                saveStartTime = System.currentTimeMillis();
                // On API 26 and later a foreground-started service must call startForeground soon
                // after it starts, so AudioCacheSaver has to post a notification.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * Saves the live map when the name is the current one; otherwise it saves the registered map.
     * With no registered map, startSaver receives null and nothing is saved.
     */
    private void saveCache(String filename) {
        startSaver(filename, currentFilename.equals(filename) ? cache : getCache(filename));
    }

    /**
     * Turns the map's per-file delete results into a DELETED broadcast, or an ERROR broadcast
     * carrying the localized "unable to delete" message with the path.
     */
    private DeleteListener deleteListener = new DeleteListener() {
        @Override
        public final void onDelete(String key, String fullPath, boolean deleted) {
            if (deleted) {
                sendDeleted(key, fullPath);
            } else {
                sendErrorMessage(key, getString(R.string.unable_to_delete_file, fullPath));
            }
        }
    };
    /**
     * Built with deleteListener at construction; onCreate attaches statusListener, because this
     * initializer does not.
     */
    private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
    /**
     * Runs on every item status change: it marks the map changed for hasChanges(), broadcasts
     * STATUS_CHANGE with the enum name and the uri, then notifies listener.
     */
    private ItemStatusListener statusListener = new ItemStatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            Intent statusChangedIntent = new Intent();
            statusChangedIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.STATUS_CHANGE");
            statusChangedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusChangedIntent.putExtra("com.mivorio.dev315366.app303886.extra.STATUS", status.name());
            statusChangedIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILE", key);
            broadcastManager.sendBroadcast(statusChangedIntent);

            if(listener != null){
                listener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Makes filename the current index. If nothing is registered under it, merge=false starts from
     * an empty map while merge=true keeps the present one. Either way the map is registered under
     * the name and its file is loaded. If a different map is registered by the time the load
     * completes, the later setCurrent(filename, true) takes the second branch and merges the
     * present map into it.
     */
    private void setCurrent(String filename, boolean merge) {
        AudioCacheMap newCache = getCache(filename);
        if (newCache == null) {
            if (!merge || cache == null) {
                cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
            }
            cache.statusListener = statusListener;

            putCache(filename, cache);
            loadCache(filename);
        } else {
            // A map registered by other code may carry no listeners or stale ones, so this
            // service's listeners are attached before it becomes current.
            newCache.deleteListener = deleteListener;
            newCache.statusListener = statusListener;

            // Skips merging when the loaded map and the present map are the same object.
            if (merge && cache != null && newCache != cache) {
                newCache.merge(cache);
            }
            cache = newCache;
        }
        // Assigned last, after the map is in place, because receivers compare incoming names
        // against it.
        currentFilename = filename;
    }

    /**
     * Called when the last active download ends and in onDestroy; it saves only when a status
     * change or load came after the last completed save.
     */
    private void saveCurrentIfChanged(){
        if (hasChanges()) {
            System.currentTimeMillis();
            startSaver(currentFilename, cache);
        }
    }

    final void sendDownloaded(String uri, String filename) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
        downloadedIntent.putExtra("com.mivorio.dev315366.app303886.extra.TO_PATH", filename);
        broadcastManager.sendBroadcast(downloadedIntent);
    }

    final void sendCancelled(String filename) {
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.CANCELLED");
        cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(cancelIntent);
    }

    /**
     * Sends an ERROR broadcast with an empty FILE extra and no ERROR_MESSAGE, so receivers get no
     * detail.
     */
    final void sendError() {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILE", "");
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Unlike sendError, carries the message in ERROR_MESSAGE and the uri or key in FILE.
     */
    final void sendErrorMessage(String uri, String error) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE", error);
        errorIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILE", uri);
        broadcastManager.sendBroadcast(errorIntent);
    }

    final void sendLoaded(String filename) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    /**
     * Uses the same extras as DOWNLOADED under its own action, so listeners can tell a cache hit
     * from a fresh download.
     */
    private void sendAlreadyInCache(String uri, String filename) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.ALREADY_IN_CACHE");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
        downloadedIntent.putExtra("com.mivorio.dev315366.app303886.extra.TO_PATH", filename);
        broadcastManager.sendBroadcast(downloadedIntent);
    }

    final void sendDeleted(String uri, String filename) {
        Intent deletedIntent = new Intent();
        deletedIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.DELETED");
        deletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deletedIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
        deletedIntent.putExtra("com.mivorio.dev315366.app303886.extra.TO_PATH", filename);

        broadcastManager.sendBroadcast(deletedIntent);
    }

    /**
     * Returns true when the uri is already pending, when a download was queued, or when the file
     * was already present. It returns false for a null map, an empty uri, or a needed download
     * while CachePrefs reports caching disabled. For example, an item marked downloaded whose file
     * was removed from disk fails the exists() check and is downloaded again.
     */
    public final boolean download(String uri, boolean force, boolean autoplay, PendingIntent launchIntent) {
        boolean result = false;
        if(isPending(uri)){
            result = true;
        }else {
            if (cache != null && uri != null && uri.length() > 0) {
                if (force || !cache.isDownloaded(uri) || !(new File(cache.getPath(uri))).exists()) {
                    if (CachePrefs.isCacheEnabled()) {
                        // Setting QUEUED fires statusListener, which stamps lastChangeTime, so the
                        // new entry will be saved.
                        cache.setStatus(uri, CacheState.QUEUED);
                        // The mkdirs result is not checked; an existing folder also returns false.
                        new File(cache.getDirectory()).mkdirs();
                        String filename = cache.createFilename(uri);
                        // The new filename is stored before getPath is called for TO_PATH, so the
                        // path uses it.
                        cache.setFilename(uri, filename);
                        Intent intent = new Intent(this, FileDownloader.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TO_PATH", cache.getPath(uri));
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.ACCEPT_HEADER", "audio/*");
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", autoplay);
                        // Tags the download with the current index name. If the user switches
                        // index before the download finishes, the receiver sees isCurrent false
                        // and hands the result to AudioCacheUpdater.
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUDIO_CACHE_FILENAME", currentFilename);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TIMESTAMP", System.currentTimeMillis());

                        if(launchIntent != null){
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", launchIntent);
                        }

                        // OVERWRITE is sent as false even when force is true; force only decides
                        // whether a download starts.
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.OVERWRITE", false);
                        // Asks the downloader to refuse text/html responses.
                        ArrayList<String> unacceptableMIMETypes = new ArrayList<>();
                        unacceptableMIMETypes.add("text/html");
                        intent.putStringArrayListExtra("com.mivorio.dev315366.app303886.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMIMETypes);
                        // Enters the foreground with an empty text before the downloader starts;
                        // PROGRESS broadcasts later fill in the filename and the bar.
                        startForegroundNotification(getNotificationBuilder().setContentText("").build());
                        startService(intent);
                        addPending(uri);
                        result = true;
                    }
                } else {
                    // Already present: the status is set to READY and ALREADY_IN_CACHE is
                    // broadcast. Nothing is started, and neither the counter nor the pending set
                    // changes.
                    String filename = cache.getPath(uri);

                    cache.setStatus(uri, CacheState.READY);
                    sendAlreadyInCache(uri, filename);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A non-forced download with no autoplay; the result follows download()'s rules.
     */
    public final boolean downloadIfMissing(String uri) {
        return download(uri, false, false, null);
    }

    /**
     * Acts only for QUEUED or DOWNLOADING items and sends FileDownloader a CANCEL action for the
     * uri. The status change and the counter decrement happen later, when its CANCELLED broadcast
     * arrives.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState status = cache.getStatus(uri);
            if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.mivorio.dev315366.app303886.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
                cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns true whenever the item is marked downloaded and caching is enabled, even when its
     * path is empty. When the file exists it is deleted on a FileDeleteTask, and the callback
     * updates the map and broadcasts. When the file is already gone, the entry is only marked not
     * downloaded and READY, with no broadcast.
     */
    public final boolean deleteDownload(String uri) {
        boolean result = false;
        if (cache != null && uri != null && uri.length() > 0) {
            if(CachePrefs.isCacheEnabled()) {
                if (cache.isDownloaded(uri)) {
                    final String filename = cache.getPath(uri);
                    if(filename != null && filename.length() > 0) {
                        if((new File(filename)).exists()) {
                            // The callback reads the cache field when it runs, so it updates
                            // whichever map is current at that moment.
                            new FileDeleteTask(new DeleteCallback() {
                                @Override
                                public final void onDeleted(boolean deleted) {
                                    if(deleted){
                                        cache.setDownloaded(uri, false);
                                        cache.setStatus(uri, CacheState.READY);
                                        sendDeleted(uri, filename);
                                    }else{
                                        sendErrorMessage(uri, getString(R.string.unable_to_delete_file, filename));
                                    }
                                }
                            }).execute(filename);
                            result = true;
                        }
                        else{
                            cache.setDownloaded(uri, false);
                            cache.setStatus(uri, CacheState.READY);
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * After onDestroy sets cache to null, this and the accessors below return neutral values ("",
     * false, CacheItem.empty()) or do nothing, instead of touching a map.
     */
    public final CacheItem getItem(String uri) {
        CacheItem result;
        if (cache != null) {
            result = cache.getItem(uri);
        } else {
            result = CacheItem.empty();
        }
        return result;
    }

    public final String getDirectory() {
        String result = "";
        if (cache != null) {
            result = cache.getDirectory();
        }
        return result;
    }

    public final boolean contains(String uri) {
        boolean result = false;
        if (cache != null) {
            result = cache.contains(uri);
        }
        return result;
    }

    public final boolean isDownloaded(String uri) {
        boolean result = false;
        if (cache != null) {
            result = cache.isDownloaded(uri);
        }
        return result;
    }

    public final String getPath(String uri) {
        String result = "";
        if (cache != null) {
            result = cache.getPath(uri);
        }
        return result;
    }

    public final String getFilename(String uri) {
        String result = "";
        if (cache != null) {
            result = cache.getFilename(uri);
        }
        return result;
    }

    public final void setDownloadedSize(String uri, int downloadedSize) {
        if (cache != null) {
            cache.setDownloadedSize(uri, downloadedSize);
        }
    }

    public final void setDownloadedSizeAndStatus(String uri, int downloadedSize, CacheState status) {
        if (cache != null) {
            cache.setDownloadedSizeAndStatus(uri, downloadedSize, status);
        }
    }

    public final void setStatus(String uri, CacheState status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    public final void setDownloaded(String uri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(uri, downloaded);
        }
    }

    /** The full path of a file of the cache folder, named as in a CacheItem. */
    public final String getCacheFilePath(String filename) {
        // Joins the current map's directory with the given name; it does not check that the file
        // exists.
        return new File(getDirectory(), filename).getPath();
    }

    /**
     * Names a cache index file: the first one named becomes the current cache (selectCache), any
     * later one is merged into it (mergeCache). Pages name the shared index first, then their own
     * older file.
     */
    public final void setCacheFile(String filename) {
        if (currentFilename.length() == 0) {
            selectCache(filename);
        } else {
            mergeCache(filename);
        }
    }

    /** setStatus under the name the pages give it, for a CacheItem.State (or .Status). */
    public final void setState(String uri, CacheItem.State state) {
        // The cast succeeds only when state is a CacheState instance; any other implementation
        // throws ClassCastException.
        setStatus(uri, (CacheState) state);
    }

    // setDownloadedSize (context group 18) with the item for its uri, under the pages' names.

    public final void enqueue(AudioItem item, int downloadedSize) {
        // Records only downloadedSize for the entry selected by item.uri.
        setDownloadedSize(item.uri, downloadedSize);
    }

    public final void resetEntry(AudioItem item, int downloadedSize) {
        setDownloadedSize(item.uri, downloadedSize);
    }

    /**
     * Shares its name with cancelDownload(String) but only records downloadedSize for item.uri; it
     * sends no CANCEL request.
     */
    public final void cancelDownload(AudioItem item, int downloadedSize) {
        setDownloadedSize(item.uri, downloadedSize);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the platform call onRebind, not onBind, when clients bind again
        // after all have unbound.
        return true;
    }

    /**
     * Dispatches on the intent action; unknown actions and SET_ITEM do nothing. START_NOT_STICKY
     * means the platform does not recreate the service after killing it unless new start requests
     * are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action.equals("com.mivorio.dev315366.app303886.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current index name.
            if((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0){
                filename = currentFilename;
            }
            // With ONLY_IF_CHANGED set, the save runs only when hasChanges() is true; without it,
            // the save runs unconditionally.
            if(!intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.ONLY_IF_CHANGED", false) || hasChanges()) {
                saveCache(filename);
            }
        } else if (action.equals("com.mivorio.dev315366.app303886.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
            if((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0){
                filename = currentFilename;
            }
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev315366.app303886.AudioCache.action.SET_ITEM")) {
            // nothing to do for this action
        } else if (action.equals("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD")) {
            // The OVERWRITE extra is passed as download()'s force flag.
            download(intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.OVERWRITE", false)
                    , intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false)
                    , (PendingIntent)intent.getParcelableExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT"));

        } else if (action.equals("com.mivorio.dev315366.app303886.AudioCache.action.DELETE")) {
            deleteDownload(intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI"));
        }

        return START_NOT_STICKY;
    }

    /**
     * Built once and reused for the foreground start and for every progress update. Its channel id
     * "audio_cache" matches the channel created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory("service")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * @see android.app.Service#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because the receiver registrations below and every send method use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Low importance, hidden on the lock screen
        // and no badge, lights or vibration keep download progress quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Replaces a missing map, or the shared EMPTY map, with a fresh one, so later writes do
        // not go into the shared EMPTY map.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
        }
        cache.statusListener = statusListener;

        // Each receiver is registered only when its field is null, so a second onCreate on the
        // same object does not register it twice.
        if (downloaderReceiver == null) {
            IntentFilter localFilter = new IntentFilter("com.mivorio.dev315366.app303886.FileDownloader.broadcast.DOWNLOADED");
            localFilter.addAction("com.mivorio.dev315366.app303886.FileDownloader.broadcast.DOWNLOADING");
            localFilter.addAction("com.mivorio.dev315366.app303886.FileDownloader.broadcast.PROGRESS");
            localFilter.addAction("com.mivorio.dev315366.app303886.FileDownloader.broadcast.CANCELLED");
            localFilter.addAction("com.mivorio.dev315366.app303886.FileDownloader.broadcast.ERROR");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, localFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter localFilter = new IntentFilter("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast.SAVED");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast.CANCELLED");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast.ERROR");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, localFilter);
                // No save can be in flight for a newly registered receiver, so the name guard
                // starts empty.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter localFilter = new IntentFilter("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.LOADED");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.CANCELLED");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.ERROR");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, localFilter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter localFilter = new IntentFilter("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast.SAVED");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast.CANCELLED");
            localFilter.addAction("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast.ERROR");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, localFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no broadcast can act on the map while it is being
        // saved and detached below.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Runs before the map is detached, because startSaver needs the live map and registers it
        // under currentFilename for the saver.
        saveCurrentIfChanged();
        if (cache != null) {
            // The map may stay in the static registry, so it is stripped of this service's
            // listeners.
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        // From here on, the public accessors return their neutral values.
        cache = null;
        super.onDestroy();
    }

    /**
     * @see android.app.Service#onTaskRemoved(android.content.Intent)
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * ArraySet ignores duplicates, so DOWNLOADING after download() adds nothing new.
     */
    private void addPending(String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    final boolean isPending(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Strictly greater: a change stamped at the same millisecond as saveStartTime counts as saved.
     */
    private boolean hasChanges() {
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Starts a load marked MERGE_AND_DELETE for another index file, unless it is the current one
     * or was flagged as not found earlier. AudioCacheLoaderReceiver merges the result into the
     * current map and deletes the file. This path does not check loadingFilename.
     */
    public final void mergeCache(String filename) {
        if (filename.length() > 0) {
            boolean markedAsNotFound = false;
            if (filename.length() > 0) {
                SharedPreferences sp = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (sp != null) {
                    markedAsNotFound = sp.getBoolean("notfound_" + filename, false);
                }
            }
            if (!markedAsNotFound && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", filename);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Three cases: with no map (after onDestroy), it switches to a fresh map. Switching away from
     * a named index first registers and saves the old map, then starts fresh. Switching from the
     * unnamed start keeps the in-memory entries, so a download made before any index was named is
     * carried into it.
     */
    public final void selectCache(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (!filename.equals(currentFilename)) {
                    if (currentFilename != null && currentFilename.length() > 0) {
                        putCache(currentFilename, cache);
                        saveCache(currentFilename);
                        setCurrent(filename, false);
                    } else {
                        setCurrent(filename, true);
                    }
                }
            } else {
                setCurrent(filename, false);
            }
        }
    }

    // Receives the results of AudioCacheUpdater
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.KEY");
                if (key != null && key.length() > 0) {
                    String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.PATH");
                    if (intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false)) {
                        PendingIntent launchIntent = intent.getParcelableExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT");
                        if(launchIntent != null){
                            try {
                                // A cancelled PendingIntent is ignored; playback is simply not
                                // launched.
                                launchIntent.send();
                            }catch(PendingIntent.CanceledException ex){
                            }
                        }
                    }
                    // Only keys in pendingDownloads take a share of activeDownloads; other keys
                    // are just announced as DOWNLOADED.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                // Reset to null when empty, matching isPending's null check and
                                // addPending's lazy creation.
                                pendingDownloads = null;
                            }
                        }
                        sendDownloaded(key, filename);
                        activeDownloads--;
                        // Clamped at 0 because finish events can outnumber the foreground starts
                        // counted here. When the last download ends, pending changes are saved and
                        // stopForeground(true) removes the notification.
                        if(activeDownloads <= 0){
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        sendDownloaded(key, filename);
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if(activeDownloads <= 0){
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if(activeDownloads <= 0){
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    // Receives the results of AudioCacheSaver
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Uses the save's start time rather than now, so changes made during the save
                    // still count as unsaved.
                    lastSaveTime = saveStartTime;
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(savedIntent);
                    savingFilename = "";
                    // Runs a load that was waiting for this save to finish.
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    sendCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    sendError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    // Receives the results of AudioCacheLoader
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.MERGE_AND_DELETE", false)) {
                        boolean repeatLoading = false;
                        // The map read from the merged file must be registered under its own name
                        // by this point; if it is not, nothing happens and LOADED is not
                        // broadcast.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
                            AudioCacheMap newCache = getCache(filename);
                            if (newCache != null) {
                                if (newCache != null) {
                                    newCache.deleteListener = deleteListener;
                                    newCache.statusListener = statusListener;

                                    if (newCache != cache && cache != null) {
                                        // merge is called on the map just read, passing the
                                        // present map, before the map just read becomes current.
                                        newCache.merge(cache);
                                    }
                                    cache = newCache;
                                    // The merged map is registered under the current index name,
                                    // and its own name is dropped from the registry further down,
                                    // so later saves write it to the current file.
                                    putCache(currentFilename, cache);
                                }

                                // delete the merged file; the result is ignored
                                File file = getFileStreamPath(filename);
                                final String fullPath = file.getAbsolutePath();
                                if (file.exists()) {
                                    new FileDeleteTask(new DeleteCallback() {
                                        @Override
                                        public final void onDeleted(boolean deleted) {
                                        }
                                    }).execute(fullPath);
                                }

                                // Flags the file so mergeCache will not load it again, even if the
                                // deletion failed.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0) {
                                    if (caches != null) {
                                        caches.remove(filename);
                                    }
                                }

                                repeatLoading = true;
                            }
                        }
                        if (repeatLoading) {
                            // Stamping the change time makes hasChanges() true, so the merged
                            // entries are written to the current index at the next save.
                            lastChangeTime = System.currentTimeMillis();
                            sendLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        // Adopts the map the loader registered and merges in-memory entries into
                        // it when the two are different objects.
                        setCurrent(filename, true);
                        if (filename.equals(pendingFilename)) {
                            pendingFilename = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        sendLoaded(filename);
                        loadingFilename = "";
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    sendCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                if (intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    sendError();
                    loadingFilename = "";
                }
            } else if ("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME");
                // Errors in merge loads are ignored and not flagged, so a later mergeCache for the
                // same file tries again.
                if (!intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        sendError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    // Receives the FileDownloader messages and puts them into the cache
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The index name download() attached to the download. Events are applied when it
            // matches the current index or the uri is already in the current map.
            String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrent = filename != null && filename.equals(currentFilename);

            if ("com.mivorio.dev315366.app303886.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cache.contains(uri))) {
                    String toPath = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.TO_PATH");
                    cache.setStatus(uri, CacheState.DOWNLOADING);
                    // Also used for downloads started before an index switch or by earlier
                    // requests, so their end releases the foreground share.
                    addPending(uri);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uri);
                    downloadingIntent.putExtra("com.mivorio.dev315366.app303886.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            // This is a separate if, not an else-if; the actions differ, so at most one of the two
            // branches runs.
            if ("com.mivorio.dev315366.app303886.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrent || cache.contains(uri)) {

                        String toPath = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.TO_PATH");
                        // Marks the entry downloaded before setting its status, so listeners
                        // notified of DOWNLOADED find it marked downloaded.
                        cache.setDownloaded(uri, true);
                        cache.setStatus(uri, CacheState.DOWNLOADED);

                        if (intent.getBooleanExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false )) {
                            PendingIntent launchIntent = intent.getParcelableExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT");
                            if(launchIntent != null){
                                try {
                                    launchIntent.send();
                                }catch(PendingIntent.CanceledException ex){
                                }
                            }
                        }

                        // Computed before the uri is removed from pendingDownloads, because
                        // isPending would return false afterwards.
                        boolean isOurDownloading = isCurrent || isPending(uri);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        sendDownloaded(uri, toPath);
                        if (isOurDownloading) {
                            activeDownloads--;
                            if(activeDownloads <= 0){
                                activeDownloads = 0;
                                saveCurrentIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download tagged for another index goes to AudioCacheUpdater with all its
                    // original extras plus KEY and PATH. For example, a download started under "a"
                    // that finishes after a switch to "b" is recorded in "a"'s file, and its
                    // outcome returns through AudioCacheUpdaterReceiver. This can run even when
                    // the branch above also updated the current map.
                    if (!isCurrent) {
                        String toPath = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.TO_PATH");
                        // the download belongs to another cache file, so let AudioCacheUpdater record it there
                        if (filename != null && filename.length() > 0 && uri != null && uri.length() > 0 && toPath != null && toPath.length() > 0) {
                            ContextCompat.startForegroundService(
                                    AudioCacheService.this
                                    , new Intent("com.mivorio.dev315366.app303886.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class)
                                            .putExtras((intent != null) ? intent.getExtras() : new Bundle())
                                            .putExtra("com.mivorio.dev315366.app303886.extra.AUDIO_CACHE_FILENAME", filename)
                                            .putExtra("com.mivorio.dev315366.app303886.extra.KEY", uri)
                                            .putExtra("com.mivorio.dev315366.app303886.extra.PATH", toPath));
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cache.contains(uri))) {
                    long progress = intent.getLongExtra("com.mivorio.dev315366.app303886.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev315366.app303886.extra.TOTAL_BYTES", 0L);
                    // Reuses filename for the display name: everything up to the last '/' is
                    // removed, or up to the last '\\' when no '/' exists. For example,
                    // "/files/cache/abc.mp3" becomes "abc.mp3".
                    filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.TO_PATH");
                    if(filename == null){
                        filename = "";
                    }
                    else{
                        int pathPos = filename.lastIndexOf('/');
                        if(pathPos < 0){
                            pathPos = filename.lastIndexOf('\\');
                        }
                        if(pathPos >= 0){
                            filename = filename.substring(pathPos + 1);
                        }
                    }
                    // The int casts keep the low 32 bits, so byte counts of 2^31 or more show a
                    // wrapped value.
                    Notification notification = getNotificationBuilder()
                            .setContentText(filename)
                            .setProgress((int)total, (int)progress, false)
                            .build();
                    // Same id as the foreground notification, so this updates it in place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.mivorio.dev315366.app303886.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cache.contains(uri))) {
                    // The status is set for any matching uri. The counter moves only for downloads
                    // tagged with the current index or still pending.
                    cache.setStatus(uri, CacheState.CANCELLED);
                    if (isCurrent || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if(activeDownloads <= 0){
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrent || cache.contains(uri))) {
                    // With an ERROR_MESSAGE, an ERROR broadcast carries that message in FILE;
                    // without one, sendError's broadcast with no detail is sent.
                    cache.setStatus(uri, CacheState.ERROR);
                    String error = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        Intent errorMessageIntent = new Intent();
                        errorMessageIntent.setAction("com.mivorio.dev315366.app303886.AudioCache.broadcast.ERROR");
                        errorMessageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorMessageIntent.putExtra("com.mivorio.dev315366.app303886.extra.FILE", error);
                        broadcastManager.sendBroadcast(errorMessageIntent);
                    } else {
                        sendError();
                    }

                    // Like cancellation, releases the pending uri and its foreground share; the
                    // last one to finish saves changes and leaves the foreground.
                    if (isCurrent || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if(activeDownloads <= 0){
                            activeDownloads = 0;
                            saveCurrentIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
