/*
 * Drives the audio cache service under Robolectric against two local HTTP servers: a
 * ShoutcastStandIn serving the clip, and an in-process HttpServer with an error answer, an HTML
 * page and a slow file. Creating a worker service does not hand it its intent, so the helpers take
 * each started intent for the loader, saver, downloader or updater off the application's queue,
 * call onHandleIntent directly, then idle the main looper so that queued local broadcasts reach
 * the receiver. Every broadcast goes into one list, and assertions read the newest one with a
 * given action. The static cache registry is cleared before each service starts, so no index is
 * held in memory when a test begins.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.CacheItem.CacheState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ShoutcastStandIn;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    /**
     * Prefix of the cache service's broadcast actions; setUp appends each action name to it for
     * the filter, and last() matches on the full string.
     */
    private static final String CACHE = "com.mivorio.dev315366.app303886.AudioCache.broadcast.";
    private static final String DOWNLOADER = "com.mivorio.dev315366.app303886.FileDownloader.broadcast.";
    private static final String FROM_URI = "com.mivorio.dev315366.app303886.extra.FROM_URI";
    /**
     * Byte length the served clip must have after download, 16044, checked against both progress
     * extras and the file on disk.
     */
    private static final int CLIP_BYTES = 44 + 8000 * 2;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every matching local broadcast in arrival order; last() scans it so the newest intent of an
     * action wins.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private ShoutcastStandIn standIn;
    private HttpServer server;
    /**
     * Counted down once the slow handler has flushed its first 1024 bytes, so the cancel test
     * knows the transfer is under way before it cancels.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    /**
     * Holds the slow handler after its first bytes; the cancel test and tearDown release it, and
     * await gives up after 10 seconds if nothing does.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private String clip;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then builds the clip's address on it.
        standIn = ShoutcastStandIn.start(0);
        clip = standIn.url("/clip.wav");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/error.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // Status 500 with length -1 sends no body; the error test expects the cache to record
            // ERROR and keep no file.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/page.wav", exchange -> {
            byte[] html = "<html><body>moved</body></html>".getBytes("UTF-8");
            // A 200 answer with an HTML type must also end as an error, even though its body
            // arrives whole.
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
        // A long file whose body stops after its first bytes until the test lets it go on.
        server.createContext("/slow.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // Announces 3 << 20 = 3145728 bytes, so the client expects far more than the 1024 it
            // gets before the pause.
            exchange.sendResponseHeaders(200, 3 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                slowStarted.countDown();
                // Blocks only this server thread; the timeout bounds how long a handler waits when
                // a test never releases it.
                slowRelease.await(10, TimeUnit.SECONDS);
                // The rest of the announced length, 3145728 - 1024 bytes, written only after
                // release; if the client has closed the connection the write throws and the catch
                // ends the exchange.
                out.write(new byte[(3 << 20) - 1024]);
            } catch (Exception ignored) {
                // the client went away
            }
        });
        server.start();

        IntentFilter filter = new IntentFilter();
        // The cache actions the tests check, plus the downloader's progress and cancel actions
        // added below.
        for (String action : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(CACHE + action);
        }
        filter.addAction(DOWNLOADER + "PROGRESS");
        filter.addAction(DOWNLOADER + "CANCELLED");
        // An intent carrying a category the filter lacks is not delivered, so the default category
        // is listed to let such intents match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        // The registry of cache maps is static: a new process starts without it.
        AudioCacheService.putCache("audio_cache.dat", null);
        // The page index name is cleared too, since savesReloadsAndMergesTheIndex and
        // savingAnotherIndexSavesItsOwnEntries write or register it.
        AudioCacheService.putCache("page_cache.dat", null);
        startService();
    }

    @After
    public void tearDown() {
        // The local broadcast manager outlives the test: the service and the receiver leave it.
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Frees a slow handler still waiting on the latch; stop(0) then closes the server without
        // waiting for open exchanges.
        slowRelease.countDown();
        server.stop(0);
        standIn.stop();
    }

    /** Starts the cache service and names its index as the pages do when they bind it. */
    private void startService() {
        // create() runs onCreate only and sends no start command, so the first work begins with
        // setCacheFile.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        service.setCacheFile("audio_cache.dat");
        // setCacheFile starts an AudioCacheLoader; running it here means each test starts with the
        // named index already loaded.
        runLoader();
    }

    /**
     * Pops started-service intents until one targets the given class and returns it, or null when
     * the queue runs dry; intents for other services met on the way are dropped, so tests must ask
     * for services in the order they were started.
     */
    private Intent nextStarted(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    private void idle() {
        // Runs every task queued on the main looper, which delivers pending local broadcasts and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runLoader() {
        Intent intent = nextStarted(AudioCacheLoader.class);
        // create() alone does not pass the intent on, so onHandleIntent is called directly on the
        // test thread; the saver and downloader helpers below work the same way.
        Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    private void runSaver() {
        Intent intent = nextStarted(AudioCacheSaver.class);
        Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    private void runDownloader() {
        Intent intent = nextStarted(FileDownloader.class);
        Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /**
     * Returns the newest collected broadcast with exactly this action, or null if none came.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                found = intent;
            }
        }
        return found;
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, about five seconds in all; it returns quietly on
        // timeout, so a caller that needs the condition must check it again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private void downloadClip(PendingIntent autoplay) {
        // The autoplay flag is true exactly when a PendingIntent is given; download must report
        // that it queued the transfer, which runDownloader then performs.
        assertTrue(service.download(clip, false, autoplay != null, autoplay));
        runDownloader();
    }

    @Test
    public void downloadsToTheCacheWithProgressAndAutoplay() {
        Intent play = new Intent("play").setClass(app, AudioService.class);
        // Request code 1, flags 0; once the download ends, this intent's play action is expected
        // to reach AudioService.
        downloadClip(PendingIntent.getService(app, 1, play, 0));

        Intent progress = last(DOWNLOADER + "PROGRESS");
        // Progress reports the whole clip both as bytes done and as total, so the last progress
        // broadcast is the finished one.
        assertEquals(CLIP_BYTES, progress.getLongExtra("com.mivorio.dev315366.app303886.extra.PROGRESS_BYTES", 0));
        assertEquals(CLIP_BYTES, progress.getLongExtra("com.mivorio.dev315366.app303886.extra.TOTAL_BYTES", 0));
        Intent downloaded = last(CACHE + "DOWNLOADED");
        assertEquals(clip, downloaded.getStringExtra(FROM_URI));
        String path = service.getPath(clip);
        assertEquals(path, downloaded.getStringExtra("com.mivorio.dev315366.app303886.extra.TO_PATH"));
        assertEquals(CLIP_BYTES, new File(path).length());
        assertTrue(service.isDownloaded(clip));
        assertEquals(CacheState.DOWNLOADED, service.getItem(clip).state);
        // Autoplay sends the pending intent after the download, so the next started AudioService
        // intent carries its action.
        assertEquals("play", nextStarted(AudioService.class).getAction());
    }

    @Test
    public void aCachedTrackIsAlreadyInCache() {
        downloadClip(null);
        // With the file already cached, downloadIfMissing still returns true but broadcasts
        // ALREADY_IN_CACHE instead of starting a FileDownloader.
        assertTrue(service.downloadIfMissing(clip));
        idle();
        assertEquals(clip, last(CACHE + "ALREADY_IN_CACHE").getStringExtra(FROM_URI));
        assertNull(nextStarted(FileDownloader.class));
        assertTrue("no downloading notification is left up", shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelsADownload() throws Exception {
        String slow = "http://localhost:" + server.getAddress().getPort() + "/slow.wav";
        // The downloader here goes through startCommand rather than runDownloader, so the transfer
        // runs off the test thread and the test waits for slowStarted before cancelling.
        service.download(slow, false, false, null);
        Intent download = nextStarted(FileDownloader.class);
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, download).create();
        downloader.startCommand(0, 1);
        assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
        idle();

        service.cancelDownload(slow);
        // cancelDownload starts another FileDownloader intent; delivering it as start id 2 to the
        // instance already transferring lets the cancel reach the transfer in flight.
        downloader.get().onStartCommand(nextStarted(FileDownloader.class), 0, 2);
        downloader.destroy();
        // Releasing the server only after destroy lets the blocked transfer move again so it can
        // notice the cancel.
        slowRelease.countDown();
        idle();
        // The item is already CANCELLED here, before the transfer thread has ended.
        assertEquals(CacheState.CANCELLED, service.getItem(slow).state);
        // The transfer stops and says so once its server goes on.
        waitFor(() -> broadcasts.stream().filter(b -> b.getAction().equals(DOWNLOADER + "CANCELLED")).count() == 2);
        // The partial file must be removed and no DOWNLOADED broadcast sent.
        assertFalse(new File(service.getPath(slow)).exists());
        assertNull(last(CACHE + "DOWNLOADED"));
    }

    @Test
    public void aCancelWithNoExtrasCancelsWhateverRuns() {
        Intent cancelAll = new Intent(FileDownloader.action.CANCEL);
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, cancelAll).create();
        downloader.startCommand(0, 1);
        // the queued cancel then reaches onHandleIntent, which answers it with an error
        downloader.get().onHandleIntent(cancelAll);
        downloader.destroy();
        idle();
        // The downloader answers a cancel with no target by broadcasting CANCELLED.
        assertNotNull(last(DOWNLOADER + "CANCELLED"));
    }

    @Test
    public void deletesACachedFile() throws Exception {
        downloadClip(null);
        String path = service.getPath(clip);
        // deleteDownload returns at once; the file removal and the DELETED broadcast come later,
        // hence waitFor.
        assertTrue(service.deleteDownload(clip));

        waitFor(() -> last(CACHE + "DELETED") != null);
        Intent deleted = last(CACHE + "DELETED");
        assertEquals(path, deleted.getStringExtra("com.mivorio.dev315366.app303886.extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isDownloaded(clip));
    }

    @Test
    public void savesReloadsAndMergesTheIndex() throws Exception {
        downloadClip(null);
        // Saving writes the current index under its own filename and broadcasts SAVED with that
        // name.
        runSaver();
        assertEquals("audio_cache.dat", last(CACHE + "SAVED").getStringExtra("com.mivorio.dev315366.app303886.extra.FILENAME"));

        // An older index of a page, holding another track marked downloaded whose file is gone.
        AudioCacheMap pageIndex = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        pageIndex.setStatus("http://localhost/other.wav", CacheState.QUEUED);
        pageIndex.setFilename("http://localhost/other.wav", "gone.wav");
        // Marked downloaded although gone.wav was never written, so the merge has to find the file
        // missing.
        pageIndex.setDownloaded("http://localhost/other.wav", true);
        pageIndex.save(app.getFileStreamPath("page_cache.dat"));

        // Destroying the service and clearing the registry forces the next start to read
        // audio_cache.dat from disk, which shows the save held the clip.
        controller.destroy();
        AudioCacheService.putCache("audio_cache.dat", null);
        startService();
        assertTrue(service.isDownloaded(clip));

        // Naming another index loads and merges it: the clip stays downloaded, the other track
        // keeps QUEUED but loses its downloaded mark as its file is absent, and the page file is
        // deleted afterwards.
        service.setCacheFile("page_cache.dat");
        runLoader();
        assertTrue(service.isDownloaded(clip));
        assertEquals(CacheState.QUEUED, service.getItem("http://localhost/other.wav").state);
        assertFalse(service.isDownloaded("http://localhost/other.wav"));
        File pageFile = app.getFileStreamPath("page_cache.dat");
        waitFor(() -> !pageFile.exists());
        assertFalse(pageFile.exists());
    }

    @Test
    public void savingAnotherIndexSavesItsOwnEntries() throws Exception {
        AudioCacheMap pageIndex = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        pageIndex.setStatus("http://localhost/other.wav", CacheState.QUEUED);
        // Registers an in-memory index for the page file while the current index holds only the
        // clip.
        AudioCacheService.putCache("page_cache.dat", pageIndex);
        service.setStatus(clip, CacheState.QUEUED);

        // A SAVE_CACHE command that names a file saves the index registered under that name, not
        // the current one.
        service.onStartCommand(new Intent("com.mivorio.dev315366.app303886.AudioCache.action.SAVE_CACHE")
                .putExtra("com.mivorio.dev315366.app303886.extra.FILENAME", "page_cache.dat"), 0, 1);
        runSaver();

        // The registry still holds the very same instance after the save.
        assertSame(pageIndex, AudioCacheService.getCache("page_cache.dat"));
        AudioCacheMap saved = AudioCacheMap.load(app.getFileStreamPath("page_cache.dat"), 1);
        assertTrue(saved.contains("http://localhost/other.wav"));
        assertFalse(saved.contains(clip));
    }

    @Test
    public void entriesMadeBeforeTheFirstIndexIsNamedAreKept() {
        controller.destroy();
        AudioCacheService.putCache("audio_cache.dat", null);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        // No index is named yet when this status is set; it must survive the loader's later run.
        service.setStatus(clip, CacheState.QUEUED);

        service.setCacheFile("audio_cache.dat");
        runLoader();
        assertEquals(CacheState.QUEUED, service.getItem(clip).state);
    }

    @Test
    public void aDownloadForAnIndexNoLongerCurrentIsRecordedInIt() throws Exception {
        service.download(clip, false, false, null);
        // The index is switched while the download is still queued, so the finished transfer
        // belongs to audio_cache.dat, not to the current index.
        service.selectCache("other_cache.dat");
        runDownloader();
        // The downloader hands the result to an AudioCacheUpdater, which records it in the earlier
        // index's file on disk.
        Intent update = nextStarted(AudioCacheUpdater.class);
        Robolectric.buildService(AudioCacheUpdater.class, update).create().get().onHandleIntent(update);
        idle();

        assertEquals(clip, last(CACHE + "DOWNLOADED").getStringExtra(FROM_URI));
        assertFalse(service.contains(clip));
        assertTrue(AudioCacheMap.load(app.getFileStreamPath("audio_cache.dat"), 1).isDownloaded(clip));
    }

    @Test
    public void aServerErrorOrAWrongContentTypeIsAnError() {
        for (String path : new String[]{"/error.wav", "/page.wav"}) {
            String url = "http://localhost:" + server.getAddress().getPort() + path;
            // Cleared each round so last() cannot find the previous path's ERROR.
            broadcasts.clear();
            service.download(url, false, false, null);
            runDownloader();
            assertNotNull(path, last(CACHE + "ERROR"));
            assertEquals(CacheState.ERROR, service.getItem(url).state);
            assertFalse(new File(service.getPath(url)).exists());
        }
    }
}
