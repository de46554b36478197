package com.mivorio.dev315366.app303886;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's part for the page tests and the launcher, which Robolectric leaves to its caller:
 * the pages' bindService calls get the real services' binders, the services the pages start are
 * run (an IntentService's work on the calling thread, as is an AsyncTask's), external storage is
 * mounted, and every stream or file plays as a five-minute track.
 */
final class Host {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> running = new HashMap<>();

    Host() {
        // Every source reports a duration of 300000 ms (5 minutes) and a preparation delay of 0,
        // so a prepared player never waits on the looper and position math has a fixed length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run inline on the calling thread, so their results are in place before
        // settle() idles the looper; close() puts the background executor back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both services are created before the bindings are registered because each binding hands
        // out the binder of this very instance; service() then returns the same objects to the
        // tests.
        AudioService audio = (AudioService) service(AudioService.class);
        AudioCacheService cache = (AudioCacheService) service(AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
        // The cache binding is keyed by this exact intent, and settle() skips that same intent by
        // filterEquals.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
    }

    /**
     * Ends the run as the end of the app's process would, for the tests that come after:
     * AsyncTasks run in the background again, and the process's singletons that outlive a test
     * (the local broadcast manager with this run's receivers, the cache service's registry of
     * open caches) are gone.
     */
    void close() {
        ShadowPausedAsyncTask.reset();
        try {
            // Cleared so the next test's manager is built anew and this run's receivers get no
            // more broadcasts.
            clear(LocalBroadcastManager.class, "mInstance");
            clear(AudioCacheService.class, "caches");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String staticField) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        // A null receiver because the field is static.
        field.set(null, null);
    }

    /** The running instance of a service, created on first use. */
    Service service(Class<?> type) {
        Service service = running.get(type);
        if (service == null) {
            // Created once per Host and reused, so service state carries over from one settle()
            // round to the next and across calls.
            service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
            running.put(type, service);
        }
        return service;
    }

    /** Opens a page as the launcher would, then lets it settle. */
    <A extends Activity> ActivityController<A> open(Class<A> page) {
        ActivityController<A> controller = Robolectric.buildActivity(page).setup();
        settle();
        return controller;
    }

    /** Runs what is pending on the main thread and every service started meanwhile, until none is left. */
    void settle() {
        // Capped at 50 rounds so services that keep starting one another cannot loop forever; on
        // reaching the cap it returns with intents possibly still queued.
        for (int round = 0; round < 50; round++) {
            // Idling first queues the services started by pending main-thread work before the
            // check below.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // Robolectric lists bind intents with the started ones; binding the cache service
            // (its only intent without an action) starts nothing on a device.
            if (intent.filterEquals(new Intent(app, AudioCacheService.class))) {
                // The skipped intent is still consumed and still counts as a round.
                continue;
            }
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    IntentService worker = (IntentService) Robolectric.buildService(
                            type.asSubclass(IntentService.class), intent).create().get();
                    // getDeclaredMethod looks only at the concrete class, so onHandleIntent must
                    // be declared there; an inherited one fails with an IllegalStateException.
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(worker, intent);
                    // onStartCommand is never called on an IntentService here: it is created,
                    // handles the intent, then is destroyed.
                    worker.onDestroy();
                } else {
                    // The start id is round + 1, so it is at least 1 and differs each round.
                    service(type).onStartCommand(intent, 0, round + 1);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't run " + intent, e);
            }
        }
    }
}
