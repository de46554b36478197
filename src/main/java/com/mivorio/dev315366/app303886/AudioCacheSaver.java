package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Saves the AudioCacheMap that AudioCacheService registered under a cache index file name (extra
 * FILENAME) to that file in the app's files. Broadcasts SAVED or ERROR with the FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private static final String FILENAME = "com.mivorio.dev315366.app303886.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * A service started with startForegroundService must show a notification: it shares the
     * download notification's id and channel.
     */
    static void startForeground(Service service) {
        // Shares the download notification's id and channel, so this service shows that same
        // notification instead of a second one.
        service.startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // First thing: a service started with startForegroundService is stopped by the system if
        // it doesn't call startForeground in time.
        startForeground(this);
        String filename = intent.getStringExtra(FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String result = "SAVED";
        try {
            cache.save(getFileStreamPath(filename));
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            result = "ERROR";
        }
        // Sent for both results, with the file name, so the receiver can tell which cache it was.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.mivorio.dev315366.app303886.AudioCacheSaver.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra(FILENAME, filename));
    }
}
