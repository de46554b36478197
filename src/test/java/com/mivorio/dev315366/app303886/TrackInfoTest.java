/*
 * Tests the tasks that fetch live stream statistics and read track tags. finish executes a task,
 * waits up to 20 seconds for its background work, and then idles the main looper so the task's
 * callbacks reach one of the two recording listeners. A ShoutcastStandIn server on a free port is
 * started before each test and stopped after it, and serves both the statistics and the untagged
 * clip.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.ShoutcastStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /** Like the pages' stream pieces: keeps the text of codes -3 and -1, then shows the result. */
    static class StreamPiece implements StreamInfoTask2.ResultListener {
        String lastBadHtml;
        /**
         * Starts out non-null, so a null here after a run shows the task passed null to
         * onStreamInfo.
         */
        StreamInfo shown = StreamInfo.empty();

        @Override
        public void onStreamInfo(StreamInfo info) {
            shown = info;
        }

        @Override
        public void onError(String html, int error) {
            // Text reported with any other code is ignored and leaves lastBadHtml unchanged.
            if (error == -3 || error == -1) {
                lastBadHtml = html;
            }
        }
    }

    /** Like the pages' tag pieces. */
    static class TagPiece implements InfoCallback {
        TrackInfo shown;

        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            shown = trackInfo;
        }
    }

    private ShoutcastStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = ShoutcastStandIn.start(0);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs a task to its end, the main thread's part included. */
    private static void finish(InfoTask task, Object param) throws Exception {
        // get with a timeout throws if the background part hangs instead of blocking the test
        // forever.
        task.execute(param).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveStreamStatsAreFetchedFromItsServer() throws Exception {
        StreamPiece piece = new StreamPiece();
        finish(new StreamInfoTask2(piece), standIn.url("/stream"));

        assertEquals(ShoutcastStandIn.SONG_TITLE, piece.shown.getSongTitle());
        // These are the statistics the local server reports: no listeners, status 1 and 64 as the
        // bitrate.
        assertEquals(0, piece.shown.currentListeners);
        assertEquals(ShoutcastStandIn.MAX_LISTENERS, piece.shown.maxListeners);
        assertEquals(1, piece.shown.status);
        assertEquals(64, piece.shown.bitrate);
        assertNull(piece.lastBadHtml);
    }

    @Test
    public void anAnswerOtherThanStatsAndNoServerEndInTheFailurePath() throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            byte[] page = "<html><body>Welcome</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        String notStats = "http://localhost:" + other.getAddress().getPort() + "/stream";
        StreamPiece answered = new StreamPiece();
        try {
            finish(new StreamInfoTask2(answered), notStats);
        } finally {
            other.stop(0);
        }
        // Both a page that is not statistics and a port with nothing listening end in onError,
        // with the requested address as its text, and in a null result.
        assertEquals(notStats, answered.lastBadHtml);
        assertNull(answered.shown);

        int freePort;
        // Binding port 0 and closing the socket again leaves a port on which nothing is listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        String unreachable = "http://localhost:" + freePort + "/stream";
        StreamPiece unanswered = new StreamPiece();
        finish(new StreamInfoTask2(unanswered), unreachable);
        assertEquals(unreachable, unanswered.lastBadHtml);
        assertNull(unanswered.shown);
    }

    @Test
    public void anAssetTracksTagsAreRead() throws Exception {
        AssetFileDescriptor afd =
                RuntimeEnvironment.getApplication().getAssets().openFd("jingle.wav");
        // The shadow retriever keys metadata by descriptor, offset and length, so these must match
        // what AssetInfoTask hands to the retriever.
        DataSource source =
                DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE,
                "Jingle");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "Mivorio");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR,
                "2021");
        TagPiece piece = new TagPiece();
        finish(new AssetInfoTask(piece), afd);

        assertEquals("Jingle", piece.shown.title);
        assertEquals("Mivorio", piece.shown.artist);
        assertEquals("2021", piece.shown.year);
        // A tag that was never set comes back as an empty string, not null.
        assertEquals("", piece.shown.album);
    }

    @Test
    public void aFileWithoutTagsHasEmptyTagsAndIsNotAskedForStats() throws Exception {
        TagPiece piece = new TagPiece();
        // The older StreamInfoTask reads tags into a TagPiece; for a clip without tags all four
        // fields are empty strings.
        finish(new StreamInfoTask(piece), standIn.url("/clip.wav"));

        assertNotNull(piece.shown);
        assertEquals("", piece.shown.title);
        assertEquals("", piece.shown.artist);
        assertEquals("", piece.shown.album);
        assertEquals("", piece.shown.year);
    }
}
