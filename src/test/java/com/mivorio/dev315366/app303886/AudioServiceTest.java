/*
 * Exercises AudioService, SoundboardService and SetRingtoneService under Robolectric, with
 * ShadowMediaPlayer answering for data sources registered in setUp: each file lasts 1000 ms and
 * the stream an hour, so idling the clock for a file's length ends it. Commands go straight to
 * onStartCommand with player type 3, and the main looper is idled after each so playback changes
 * and local broadcasts settle before assertions. One receiver collects the state, now-playing,
 * error and ringtone broadcasts in order, and received() reads one extra from each of a given
 * action. Playlists use each track's URL as its uri, title and description.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Never fetched: ShadowMediaPlayer answers for it from the media info registered in setUp.
     */
    private static final String STREAM = "http://localhost:8765/stream";
    private static final String[] FILES = {
            "http://localhost:8765/a.wav", "http://localhost:8765/b.wav", "http://localhost:8765/c.wav"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        for (String url : FILES) {
            // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so
            // elapse(1000) plays a file to its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // 3600000 ms, an hour, so no test's elapsed time ends the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addAction(SetRingtoneService.ACTION_RINGTONE_SET);
        filter.addAction(SetRingtoneService.ACTION_ERROR);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private static Playlist playlist(String id, String[] files, String type) {
        String[] words = new String[files.length];
        Arrays.fill(words, type);
        // Passes the URL array as uris, titles and descriptions alike, gives every track the same
        // type word, and passes id for both builder arguments.
        return new Playlist.PlaylistBuilder(id, id).addTracks(files, files, files, words).build();
    }

    private <S extends AudioService> S service(Class<S> type, Playlist playlist) {
        // create() runs onCreate; the playlist is then set directly, and null leaves the service
        // with none until one is handed over.
        S service = Robolectric.buildService(type).create().get();
        service.setPlaylist(playlist);
        return service;
    }

    private static void send(AudioService service, String action, int index) {
        Intent intent = new Intent(action);
        // -1 sends no index extra at all; start id 1 is used for every command.
        if (index != -1) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        }
        // Type 3 is echoed back in each state broadcast, as the first test checks.
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void elapse(int ms) {
        // Advances the main looper's clock by ms, running the tasks that fall due, such as a
        // track's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ShadowMediaPlayer.State playerState(AudioService service) {
        // command holds the service's current player and is null once playback stops.
        return shadowOf(service.command.player).getState();
    }

    private List<String> received(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                // String.valueOf turns a missing extra into "null" and numbers into their digits,
                // so the lists compare as strings.
                values.add(String.valueOf(intent.getExtras() != null ? intent.getExtras().get(extra) : null));
            }
        }
        return values;
    }

    @Test
    public void playsPausesResumesAndStopsAStationAndBroadcastsEachState() {
        AudioService service = service(AudioService.class, playlist("radio", new String[] {STREAM}, "stream"));

        send(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        MediaPlayer player = service.command.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(service));
        assertTrue(service.isStreaming());
        send(service, service.getPauseAction(), -1);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState(service));
        // Play after pause resumes the same MediaPlayer rather than opening a new one.
        send(service, service.getPlayAction(), 0);
        assertSame("resumed, not opened again", player, service.command.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(service));
        send(service, service.getStopAction(), -1);
        assertTrue(service.isStopped());
        assertNull(service.command);
        // Stop releases the player, leaving it in END, and drops the command.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // What a page's AudioServiceReceiver reads: each state by name (for valueOf) with the
        // player type, and the station's title as the now-playing text.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"),
                received(AudioService.BROADCAST_STATE_CHANGED, AudioService.EXTRA_STATE));
        // Each of the five state broadcasts carries player type 3.
        assertEquals(List.of("3", "3", "3", "3", "3"),
                received(AudioService.BROADCAST_STATE_CHANGED, AudioService.EXTRA_PLAYER_TYPE));
        // Only one now-playing broadcast arrives, at the first play; its text is the URL because
        // playlist() used the URL as title.
        assertEquals(List.of(STREAM),
                received(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsWithRepeatOff() {
        Playlist list = playlist("radio", FILES, "file");
        AudioService service = service(AudioService.class, list);

        send(service, service.getPlayAction(), 0);
        // Previous on the first track stays at index 0 with repeat off.
        send(service, service.getPreviousAction(), -1);
        assertEquals(0, list.getCurrentIndex());
        send(service, service.getSkipAction(), -1);
        assertEquals(FILES[1], service.getCurrentItem().uri);
        assertTrue(service.isPlaying());
        send(service, service.getPreviousAction(), -1);
        assertEquals(FILES[0], service.getCurrentItem().uri);

        // Jumping to the last track and letting its 1000 ms run out stops playback instead of
        // wrapping to the first.
        send(service, service.getPlayAction(), 2);
        elapse(1000);
        assertTrue("the last track ends the list", service.isStopped());
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void theEndOfATrackFollowsRepeatAndShuffle() {
        Playlist list = playlist("radio", FILES, "file");
        AudioService service = service(AudioService.class, list);

        // ONE_TRACK restarts the same item on completion with a new MediaPlayer, not the old one
        // rewound.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service, service.getPlayAction(), 1);
        MediaPlayer first = service.command.player;
        elapse(1000);
        assertEquals(FILES[1], service.getCurrentItem().uri);
        assertNotEquals("played again from its start", first, service.command.player);
        assertTrue(service.isPlaying());

        // ALL_TRACKS wraps from the last track back to the first on completion.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service, service.getPlayAction(), 2);
        elapse(1000);
        assertEquals(FILES[0], service.getCurrentItem().uri);

        // Shuffle is set directly on the playlist; three completions in a row must visit three
        // different tracks.
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        Set<String> heard = new HashSet<>();
        for (int i = 0; i < FILES.length; i++) {
            heard.add(service.getCurrentItem().uri);
            elapse(1000);
        }
        assertEquals("a shuffled round plays every track once", FILES.length, heard.size());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsWithAnError() {
        String broken = "http://localhost:8765/missing";
        // addException makes setting this address as data source throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("404"));
        AudioService service = service(AudioService.class, playlist("radio", new String[] {broken}, "stream"));

        send(service, service.getPlayAction(), 0);

        assertTrue(service.isStopped());
        assertNull(service.command);
        // With no player left, the position reads -1.
        assertEquals(-1, service.getPosition());
        assertEquals(List.of(app.getString(R.string.error_unable_to_start_stream)),
                received(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void thePlaylistManagersHandOverTheListAPlayWaitsForAndDropAReplacedOne() {
        // No playlist yet: the play intent names list radio and track 2, and the service keeps
        // that request until a list with that id arrives.
        AudioService service = service(AudioService.class, null);
        Intent intent = new Intent(service.getPlayAction());
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, 2);
        intent.putExtra(AudioService.EXTRA_PLAYLIST_ID, "radio");
        service.onStartCommand(intent, 0, 1);
        // The static onPlaylistLoaded reaches the running service, which ignores a list whose id
        // is other.
        AudioService.onPlaylistLoaded(playlist("other", FILES, "file"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("another list is not taken", service.getPlaylist());

        Playlist loaded = playlist("radio", FILES, "file");
        AudioService.onPlaylistLoaded(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded, service.getPlaylist());
        assertEquals(FILES[2], service.getCurrentItem().uri);
        assertTrue(service.isPlaying());

        // onPlaylistExpanded leaves a playing list in place but drops it once playback has
        // stopped.
        AudioService.onPlaylistExpanded(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("a playing list is kept", loaded, service.getPlaylist());
        send(service, service.getStopAction(), -1);
        AudioService.onPlaylistExpanded(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getPlaylist());
    }

    @Test
    public void aSoundboardClipStartsReplaysFromZeroAndStops() {
        // Every data source, the asset included, now lasts 2000 ms, so the clip is still playing
        // after 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SoundboardService service = service(SoundboardService.class, playlist("radio", new String[] {"jingle.wav"}, "asset"));
        String play = "com.mivorio.dev315366.app303886.soundboard.action.PLAY";

        send(service, play, 0);
        assertTrue(service.isPlaying());
        MediaPlayer player = service.command.player;
        elapse(500);
        assertTrue(service.getPosition() >= 500);
        // Playing the same clip again rewinds the existing player to 0 instead of making a new
        // one.
        send(service, play, 0);
        assertSame(player, service.command.player);
        assertEquals(0, service.getPosition());
        // The soundboard's stop releases the player, leaving it in END.
        send(service, "com.mivorio.dev315366.app303886.soundboard.action.STOP", -1);
        assertTrue(service.isStopped());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The media store: keeps the rows it is given and knows their MIME type. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows in insert order; the row for id n is at index n - 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids start at 1: the first insert returns the given URI with /1 appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Reads mime_type from row id - 1; an id never inserted throws
            // IndexOutOfBoundsException.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString("mime_type");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setsAnAssetAsRingtoneAndRefusesALiveStream() {
        // Registered under authority media, the one the media store's URIs use, so the ringtone
        // service's inserts land in this provider.
        MediaStoreStandIn mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM,
                new AudioItem("jingle.wav", "Jingle", "", AudioItem.TrackType.ASSET));
        intent.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Run directly on the test thread, as a started intent would be handled.
        service.onHandleIntent(intent);

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "jingle.wav");
        assertTrue(copy.length() > 0);
        // The asset is copied into the public ringtones folder and its absolute path stored as the
        // row's _data.
        assertEquals(copy.getAbsolutePath(), mediaStore.rows.get(0).getAsString("_data"));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // The default ringtone now points at the row just inserted, id 1.
        assertEquals(1, ContentUris.parseId(ringtone));

        // Same intent with a live stream item instead; it must add no row and answer with
        // ACTION_ERROR.
        intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM,
                new AudioItem(STREAM, "Live", "", AudioItem.TrackType.STREAM));
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mediaStore.rows.size());
        List<String> answers = new ArrayList<>();
        for (Intent broadcast : broadcasts) {
            answers.add(broadcast.getAction());
        }
        // Exactly two broadcasts reach the receiver in this test: RINGTONE_SET from the first run,
        // then ERROR for the stream.
        assertEquals(List.of(SetRingtoneService.ACTION_RINGTONE_SET, SetRingtoneService.ACTION_ERROR), answers);
    }
}
