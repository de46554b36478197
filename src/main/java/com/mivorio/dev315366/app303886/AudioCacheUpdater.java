package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.CacheItem.CacheState;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Records a finished download (action SET_DOWNLOADED: extras KEY, PATH) in a cache index file that
 * is not the current one (extra AUDIO_CACHE_FILENAME): in its registered map, else in the file's
 * own, and saves it. Broadcasts SAVED or ERROR with the extras it was given.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheSaver.startForeground(this);
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.KEY");
        File file = getFileStreamPath(filename);
        String result = "SAVED";
        try {
            // A registered map is updated in place, so the one in memory and the file agree;
            // otherwise the file's own map, or a new one when there is no file.
            AudioCacheMap cache = AudioCacheService.getCache(filename);
            if (cache == null) {
                cache = file.exists() ? AudioCacheMap.load(file, AudioCacheService.defaultCacheSize())
                        : new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            }
            // Only the file name of PATH is kept; the folder is always the map's getDirectory.
            cache.setFilename(key, new File(intent.getStringExtra("com.mivorio.dev315366.app303886.extra.PATH")).getName());
            cache.setDownloaded(key, true);
            cache.setStatus(key, CacheState.DOWNLOADED);
            cache.save(file);
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            result = "ERROR";
        }
        // All the extras given come back, so receivers see KEY and PATH too.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.mivorio.dev315366.app303886.AudioCacheUpdater.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtras(intent.getExtras()));
    }
}
