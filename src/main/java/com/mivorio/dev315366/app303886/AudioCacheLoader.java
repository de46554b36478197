package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Loads a cache index file (extra FILENAME, in the app's files) into an AudioCacheMap, checks its
 * downloaded entries against the files on disk and registers the map with
 * AudioCacheService.putCache. Broadcasts LOADED, FILE_NOT_FOUND or ERROR with the FILENAME and the
 * MERGE_AND_DELETE extra it was given.
 */
public class AudioCacheLoader extends IntentService {
    private static final String FILENAME = "com.mivorio.dev315366.app303886.extra.FILENAME";
    private static final String MERGE_AND_DELETE = "com.mivorio.dev315366.app303886.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(FILENAME);
        File file = getFileStreamPath(filename);
        String result = "LOADED";
        // A missing file is reported apart from ERROR, and no map is registered for it.
        if (!file.exists()) {
            result = "FILE_NOT_FOUND";
        } else {
            try {
                AudioCacheMap cache = AudioCacheMap.load(file, AudioCacheService.defaultCacheSize());
                // Before registering, entries marked downloaded whose file is gone stop counting
                // as downloaded.
                cache.checkFiles();
                AudioCacheService.putCache(filename, cache);
            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
                result = "ERROR";
            }
        }
        // Sent in every case; MERGE_AND_DELETE goes back unchanged, false when the start intent
        // had none.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.mivorio.dev315366.app303886.AudioCacheLoader.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra(FILENAME, filename)
                        .putExtra(MERGE_AND_DELETE, intent.getBooleanExtra(MERGE_AND_DELETE, false)));
    }
}
