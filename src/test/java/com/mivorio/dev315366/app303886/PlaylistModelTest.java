/*
 * Tests the playlist model and one page's playlist manager service under Robolectric. Each manager
 * test sets the manager's static current playlist, builds an intent of resource ids and a file
 * name, and runs it through a freshly created manager's onHandleIntent. It then checks the names
 * of the local broadcasts sent and the status the manager recorded. setUp starts a
 * ShoutcastStandIn server on a free port and registers one receiver that appends every matching
 * broadcast to a shared list; handle clears that list first, and sent drains the main looper
 * before reading it, so one step's broadcasts never mix with the next. The remaining tests call
 * Playlist and AudioItem directly for stepping, shuffle and sameness.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import standin.ShoutcastStandIn;

/**
 * The playlist model and a page's PlaylistManager (page 1615202551, a fixed list), driven as the
 * service it is with its intents. Links to expand come from the stand-in on a free port, handed
 * to the manager in the list it expands: the manager puts that list's entries before the page's.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {
    /**
     * PAGE is part of the resource array names, the playlist id and the action prefix, so all
     * three have to change together.
     */
    private static final String PAGE = "Shoutcastradio_1615202551_3464a7eb36";
    private static final String FILE = "model_test.json";
    /**
     * EXTRA carries no page name, so extra keys are shared by all pages, while PREFIX makes
     * actions and broadcasts specific to this page.
     */
    private static final String EXTRA = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
    private static final String PREFIX = "com.mivorio.dev315366.app303886." + PAGE + ".PlaylistManager.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main looper, so it is complete only after sent has idled that
     * looper.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ShoutcastStandIn server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.url builds addresses on whatever port
        // was chosen.
        server = ShoutcastStandIn.start(0);
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up an array such as PAGE + "_track_files" by name at run time; getIdentifier gives 0
     * when no such array exists.
     */
    private int array(String kind) {
        return app.getResources().getIdentifier(PAGE + "_track_" + kind, "array", app.getPackageName());
    }

    private static AudioItem link(String uri) {
        return new AudioItem(uri, "Link", "A link", AudioItem.TrackType.PLAYLIST);
    }

    /**
     * Uses the same string for id and name, which is the id the list built from the page arrays
     * gets as well.
     */
    private static Playlist list(AudioItem... items) {
        return new Playlist(PAGE + "/radio_playlist_1", PAGE + "/radio_playlist_1", null, null, null,
                Arrays.asList(items), null, null);
    }

    /**
     * Each call builds and creates a new service instance, so no manager state other than its
     * static fields carries over between steps.
     */
    private Shoutcastradio_1615202551_3464a7eb36_PlaylistManager manager() {
        return Robolectric.buildService(Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.class)
                .create().get();
    }

    private Intent expandIntent() {
        Intent intent = new Intent(PREFIX + "action.EXPAND");
        // The four page arrays go with the expansion so that the manager can add the page's own
        // entries after the expanded links.
        intent.putExtra(EXTRA + "FILES_RES_ID", array("files"));
        intent.putExtra(EXTRA + "TITLES_RES_ID", array("titles"));
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions"));
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types"));
        intent.putExtra(EXTRA + "FILENAME", FILE);
        // With this set, a successful expansion is followed by a PLAYLIST_SAVED broadcast and the
        // file FILE being written.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private Intent loadIntent(long maxAge) {
        Intent intent = new Intent(PREFIX + "action.LOAD");
        intent.putExtra(EXTRA + "FILENAME", FILE);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    /** Runs intent in a new manager and returns the names of the broadcasts it sent. */
    private List<String> handle(Intent intent) {
        broadcasts.clear();
        // Called directly on the test thread, so the whole intent has been handled by the time it
        // returns.
        manager().onHandleIntent(intent);
        return sent();
    }

    private List<String> sent() {
        // LocalBroadcastManager delivers through a handler on the main looper, and nothing reaches
        // the receiver until that looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Strips the page prefix and "broadcast.", so PREFIX + "broadcast.PLAYLIST_SAVED"
            // becomes "PLAYLIST_SAVED".
            names.add(intent.getAction().substring(PREFIX.length() + "broadcast.".length()));
        }
        return names;
    }

    private PlaylistStatus status() {
        return Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.readStatus(app);
    }

    @Test
    public void fixedListIsBuiltFromThePageArraysWithoutFetching() {
        // This page's track types contain nothing that needs fetching, while the other page's
        // arrays do, so only the latter counts as expandable.
        assertFalse(Playlist.isExpandable(app, array("types"), array("files")));
        assertTrue(Playlist.isExpandable(app, R.array.Shoutcastradio_1615202444_616af01a57_track_types,
                R.array.Shoutcastradio_1615202444_616af01a57_track_files));

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.name = PAGE + "/radio_playlist_1";
        Playlist playlist = builder.withResources(app, array("files"), array("titles"),
                array("descriptions"), array("types")).build();

        // Three entries: a stream that cannot be downloaded, a remote downloadable file, and the
        // local asset jingle.wav; no track is current yet, hence index -1.
        assertEquals(3, playlist.size());
        assertEquals(PAGE + "/radio_playlist_1", playlist.id);
        assertEquals(AudioItem.TrackType.STREAM, playlist.getItem(0).type);
        assertTrue(playlist.getItem(0).type.isStream() && !playlist.getItem(0).isDownloadable());
        assertTrue(playlist.getItem(1).isDownloadable() && playlist.getItem(1).isRemote());
        assertTrue(playlist.getItem(2).isAsset() && !playlist.getItem(2).isRemote());
        assertEquals("jingle.wav", playlist.getUri(2));
        assertEquals(-1, playlist.getCurrentIndex());
    }

    @Test
    public void expandsPlsAndM3uLinksSavesAndReloadsWithinItsMaximumAge() {
        // Two links, one to a .pls and one to a .m3u on the local server, each of which answers
        // with one stream.
        Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.setCurrentPlaylist(
                list(link(server.url("/listen.pls")), link(server.url("/listen.m3u"))));

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), handle(expandIntent()));
        assertEquals(PlaylistStatus.SAVED, status());
        Playlist expanded = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.getCurrentPlaylist();
        // The first broadcast names the playlist it refers to by id.
        assertEquals(PAGE + "/radio_playlist_1", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        // 5 = 2 streams from the links + 3 page entries; the streams come first, so the page's
        // asset, third in its own list, lands at index 2 + 2 = 4.
        assertEquals(5, expanded.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(server.url("/stream"), expanded.getUri(i));
            assertEquals("Stand-in Radio", expanded.getItem(i).title);
            assertEquals(AudioItem.TrackType.STREAM, expanded.getItem(i).type);
        }
        assertEquals("jingle.wav", expanded.getUri(4));
        assertTrue(app.getFileStreamPath(FILE).isFile());

        // Clearing the current playlist forces LOAD to read the saved file instead of returning
        // the list still held in memory.
        Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), handle(loadIntent(86400000L)));
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.getCurrentPlaylist();
        // The loaded list is a new object, yet it has the same id and the same tracks as the one
        // that was saved.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSameAs(expanded) && loaded.contentEquals(expanded));
        assertEquals(expanded.getItem(1).title, loaded.getItem(1).title);

        // Past its maximum age the list is not loaded: the page then expands (refetches) it.
        app.getFileStreamPath(FILE).setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), handle(loadIntent(86400000L)));
        // The reason comes with the broadcast as the STATUS extra.
        assertEquals("STALE", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        // A maximum age of 0 loads it whatever its age.
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), handle(loadIntent(0L)));

        // With the file gone, LOAD reports NOT_FOUND rather than STALE.
        app.deleteFile(FILE);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), handle(loadIntent(86400000L)));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
    }

    @Test
    public void anM3uStreamWithQueryParametersIsKept() throws Exception {
        String stream = server.url("/stream") + "?sid=1&type=mp3";
        // A one-off server answers any path with an M3U whose stream address has a query string,
        // so the test can check that the "?sid=1&type=mp3" part survives parsing intact.
        HttpServer m3u = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m3u.createContext("/", exchange -> {
            byte[] body = ("#EXTM3U\n#EXTINF:-1,Query Radio\n" + stream + "\n").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        m3u.start();
        try {
            // expand is called statically here with no manager involved, and the stream's title is
            // taken from the EXTINF line.
            List<AudioItem> streams = Playlist.expand(
                    "http://localhost:" + m3u.getAddress().getPort() + "/listen.m3u", "Link", "A link");
            assertEquals(1, streams.size());
            assertEquals(stream, streams.get(0).uri);
            assertEquals("Query Radio", streams.get(0).title);
        } finally {
            m3u.stop(0);
        }
    }

    @Test
    public void aLinkThatCannotBeFetchedEndsInTheErrorStatus() {
        Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.setCurrentPlaylist(
                list(link(server.url("/listen.pls")), link(server.url("/missing.pls"))));

        // The first link expands fine, but the failing second one makes the whole run end in a
        // single ERROR broadcast, with no EXPANDED or SAVED and no file written.
        assertEquals(Arrays.asList("ERROR"), handle(expandIntent()));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
        assertEquals("ERROR_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void cancelStopsAnExpansionUnderWay() throws Exception {
        // asked opens once the request reaches the server, and answer holds the reply until CANCEL
        // has been delivered, so the cancel always lands while a fetch is under way.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = ("[playlist]\nFile1=" + server.url("/stream") + "\n").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.setCurrentPlaylist(list(
                    link("http://localhost:" + slow.getAddress().getPort() + "/listen.pls")));
            final Shoutcastradio_1615202551_3464a7eb36_PlaylistManager manager = manager();
            broadcasts.clear();
            // onHandleIntent runs on its own thread because it blocks on the slow server, leaving
            // the test thread free to deliver CANCEL through onStartCommand.
            Thread worker = new Thread(() -> manager.onHandleIntent(expandIntent()));
            worker.start();
            asked.await();
            manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 2);
            answer.countDown();
            // Joining before sent() guarantees that every broadcast from the worker has been
            // posted to the looper.
            worker.join();
        } finally {
            slow.stop(0);
        }
        // A cancel is reported through the same ERROR broadcast as a failure; only the recorded
        // status tells the two apart.
        assertEquals(Arrays.asList("ERROR"), sent());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    private static Playlist fourTracks() {
        AudioItem[] items = new AudioItem[4];
        for (int i = 0; i < 4; i++) {
            items[i] = new AudioItem("http://localhost/" + i, "T" + i, "", AudioItem.TrackType.STREAM);
        }
        return list(items);
    }

    @Test
    public void nextAndPreviousFollowRepeatMode() {
        Playlist playlist = fourTracks();
        // With no repeat, next from index -1 gives 0, and previous from the first track gives -1.
        assertEquals(0, playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(-1, playlist.previous());
        playlist.setCurrentIndex(3);
        // At the last track with no repeat, automatic advance gives -1 and leaves the current
        // index at 3.
        assertEquals(-1, playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(3, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps both ways: next from 3 gives 0, and previous from 0 gives 3.
        assertEquals(0, playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(3, playlist.previous());

        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK repeats the current track only on automatic advance; a manual next still moves
        // on and wraps from 3 to 0.
        assertEquals(3, playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(0, playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(3, playlist.previous());
    }

    @Test
    public void shufflePlaysEveryTrackOnceThenEndsOrStartsOver() {
        Playlist playlist = fourTracks();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.setCurrentIndex(2);
        // The play order starts with the current track 2, so three further automatic steps must
        // cover 0, 1 and 3.
        List<Integer> played = new ArrayList<>(Arrays.asList(2));
        for (int i = 0; i < 3; i++) {
            played.add(playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), new HashSet<>(played));
        // Once every track has played without repeat, next gives -1, and previous steps back
        // through the shuffled order rather than by index.
        assertEquals(-1, playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(played.get(2).intValue(), playlist.previous());

        // With ALL_TRACKS, the next four steps start a fresh round, and those four tracks must be
        // distinct.
        playlist.setCurrentIndex(played.get(3));
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        Set<Integer> again = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            again.add(playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        }
        assertEquals(4, again.size());
    }

    @Test
    public void samenessComparesIdsTracksOrObjects() {
        Playlist a = fourTracks();
        Playlist b = fourTracks();
        // Two lists built separately with equal ids and items count as the same and as equal in
        // content, but not as the same instance under either overload.
        assertTrue(a.isSameAs(b) && a.contentEquals(b));
        assertFalse(a.isSameInstance(b));
        assertFalse(a.isSameInstance((Object) b));
        assertFalse(a.contentEquals(list(a.getItem(0))));
        assertFalse(a.isSameAs(Playlist.empty()));

        AudioItem stream = a.getItem(1);
        assertTrue(AudioItem.areSame(stream, b.getItem(1)));
        assertFalse(AudioItem.areSame(stream, a.getItem(2)));
        // Same address and title but a different track type is enough to make two items differ.
        assertFalse(AudioItem.areSame(stream, new AudioItem(stream.uri, "T1", "", AudioItem.TrackType.FILE)));
        assertFalse(AudioItem.areSame(stream, null));
        assertFalse(stream.matches(AudioItem.empty()));
        assertEquals(1, b.indexOf(stream));
        assertEquals(-1, b.indexOf(AudioItem.empty()));
        // An index past the end gives null rather than throwing.
        assertNull(b.getItem(4));
    }
}
