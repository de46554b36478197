/*
 * Runs the real pages end to end through Host. Each test opens pages, taps views or picks row menu
 * entries, then calls host.settle so started services and posted work run. It then checks the
 * AudioService and AudioCacheService instances that Host keeps. A ShoutcastStandIn server listens
 * on port 8765 for the whole class. host.close after each test clears process-wide state, so one
 * test's receivers and caches cannot reach the next. Row menus are driven by long-pressing a row,
 * finding the ListView in the newest dialog and clicking the entry whose text equals a string
 * resource. pick leaves started services queued, so a test can read their intents instead of
 * running them.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.ShoutcastStandIn;

/**
 * The page jobs, driven through the pages as a person would: taps, menus, the rows' context
 * menus, with the Shoutcast stand-in on the port the page data names.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    /**
     * Static because JUnit makes a new instance for each test, while the server lives for the
     * whole class. The track-info test stops it and stores a replacement here.
     */
    private static ShoutcastStandIn server;

    /**
     * Built along with each test instance, so every test gets its own services and shadow setup.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShoutcastStandIn.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeHost() {
        host.close();
    }

    private ActivityController<Shoutcastradio_1615140562_00b252b2a8> launcher() {
        return host.open(Shoutcastradio_1615140562_00b252b2a8.class);
    }

    private static View row(Activity page, int position) {
        return ((RecyclerView) page.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    private AudioService audio() {
        return (AudioService) host.service(AudioService.class);
    }

    private AudioCacheService cache() {
        return (AudioCacheService) host.service(AudioCacheService.class);
    }

    /** Long-presses a row and picks the entry of its context menu with that label. */
    private void pickFromRowMenu(Activity page, int position, int label) {
        // Unlike pick, this settles afterwards, so the services started by the menu choice
        // actually run.
        pick(page, position, label);
        host.settle();
    }

    private static void pick(Activity page, int position, int label) {
        row(page, position).performLongClick();
        // Robolectric shows a row's context menu as a dialog. Its entries are found by searching
        // that dialog's window for a ListView.
        ListView entries = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are matched by comparing their text with the label's string, so a missing
            // label ends in the AssertionError below rather than a wrong click.
            if (page.getString(label).equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                entries.performItemClick(entries.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + page.getString(label));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search. The loop runs only for ViewGroups and returns the first ListView in
        // child order, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void everyPageOpensWithItsTitleAndFirstStation() throws Exception {
        String[] pages = host.app.getResources().getStringArray(R.array.activity_000_classes);
        // Pins the number of pages listed in activity_000_classes, so adding or dropping a page
        // fails here first.
        assertEquals(86, pages.length);
        for (String name : pages) {
            Activity page = host.open(Class.forName(name).asSubclass(Activity.class)).get();
            String simple = page.getClass().getSimpleName();
            // Each page's title and track titles come from resources named after its simple class
            // name, as in <Simple>_activity_title and <Simple>_track_titles.
            int title = page.getResources().getIdentifier(simple + "_activity_title", "string", page.getPackageName());
            int titles = page.getResources().getIdentifier(simple + "_track_titles", "array", page.getPackageName());
            // The simple name is the assertion message, so a failure names the page.
            assertEquals(simple, page.getString(title), String.valueOf(page.getTitle()));
            assertEquals(simple, page.getResources().getStringArray(titles)[0], text(row(page, 0), R.id.title_text));
        }
    }

    @Test
    public void playPauseResumeAndStopFromTheControls() {
        Activity page = launcher().get();
        // Stops first, so the checks that follow start from a stopped service.
        page.findViewById(R.id.stop).performClick();
        host.settle();
        assertFalse(audio().isPlaying());

        // Tapping row 1 makes it current and plays it, and its show title becomes the now-playing
        // text.
        row(page, 1).performClick();
        host.settle();
        assertTrue(audio().isPlaying());
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
        assertEquals("Radio 1 Show", text(page.getWindow().getDecorView(), R.id.track_title));

        page.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(AudioService.PlaybackState.Paused, audio().getState());
        page.findViewById(R.id.play).performClick();
        host.settle();
        assertTrue(audio().isPlaying());

        // Stop also works from the options menu, and it too must end in the Stopped state.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        host.settle();
        assertEquals(AudioService.PlaybackState.Stopped, audio().getState());
    }

    @Test
    public void aFreshLaunchLeavesWhatIsPlayingAlone() {
        Activity page = launcher().get();
        row(page, 1).performClick();
        host.settle();

        // Opens the launcher a second time while row 1 plays. The service must keep both its
        // playlist and its position.
        launcher();

        assertTrue(audio().isPlaying());
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
    }

    @Test
    public void nextPreviousShuffleAndRepeat() {
        Activity page = launcher().get();
        row(page, 0).performClick();
        host.settle();

        page.findViewById(R.id.next).performClick();
        host.settle();
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
        page.findViewById(R.id.prev).performClick();
        host.settle();
        assertEquals(0, audio().getPlaylist().getCurrentIndex());

        // Menu choices are made before settling. Their effect on the playlist is checked only
        // after the started services have run.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
        host.settle();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getPlaylist().repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio().getPlaylist().shuffleMode);

        // The repeat indicator steps on from the current mode: ALL_TRACKS, OFF, ONE_TRACK, ...
        View repeat = page.findViewById(R.id.indicator_repeat);
        // Indicator clicks take effect without a settle, so the mode is read right after each
        // click.
        repeat.performClick();
        assertEquals(Playlist.RepeatMode.OFF, audio().getPlaylist().repeatMode);
        repeat.performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio().getPlaylist().repeatMode);
        repeat.performClick();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getPlaylist().repeatMode);

        // Shuffle is turned off from the menu first, so the indicator's first click turns it on
        // and its second turns it off.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off));
        page.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio().getPlaylist().shuffleMode);
        page.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio().getPlaylist().shuffleMode);
    }

    @Test
    public void anExpandableListIsFetchedExpandedSavedAndRefreshed() {
        // This page's list is fetched on open. Row 1 shows a title the test expects from the
        // server, and the list is saved in the page's files directory.
        Activity page = host.open(Shoutcastradio_1615199446_3b9475d092.class).get();
        assertEquals("Stand-in Radio", text(row(page, 1), R.id.title_text));
        File saved = page.getFileStreamPath("Shoutcastradio_1615199446_3b9475d092_playlist.json");
        assertTrue(saved.exists());
        // Deleting the saved file lets the refresh show that it writes the list again.
        assertTrue(saved.delete());

        page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        host.settle();

        // Counted from the adapter, so items without a laid-out row still count.
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(saved.exists());
    }

    @Test
    public void aListRefreshedWhilePlayingKeepsThePlayingTrackCurrent() {
        Activity page = host.open(Shoutcastradio_1615203380_91eba480c5.class).get();
        row(page, 1).performClick();
        host.settle();
        // A reference is kept to compare identity. The refresh must install a new Playlist object
        // and still keep index 1 current.
        Playlist playing = audio().getPlaylist();
        assertEquals(1, playing.getCurrentIndex());

        page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        host.settle();

        assertNotSame(playing, audio().getPlaylist());
        assertEquals(1, audio().getPlaylist().getCurrentIndex());
    }

    @Test
    public void trackInfoShowsTheServersStatsOrJustTheTitleWhenItCantBeReached() {
        Shoutcastradio_1615140562_00b252b2a8 page = launcher().get();
        // With the server up, the dialog text must include the max-listeners line formatted with
        // the server's MAX_LISTENERS.
        pickFromRowMenu(page, 0, R.string.audio_context_menu_track_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(text(info.getWindow().getDecorView(), R.id.shoutcast_text).contains(
                page.getString(R.string.metadata_max_listeners, ShoutcastStandIn.MAX_LISTENERS)));
        info.dismiss();

        // With the server down, the page must still hold the track title, with empty server text.
        server.stop();
        try {
            pickFromRowMenu(page, 0, R.string.audio_context_menu_track_info);
            // Robolectric prepares a dialog only when it creates it, so the page's fields tell.
            assertTrue(page.showingTrackInfo);
            assertEquals("Radio 1 Live", page.trackInfoTitle);
            assertEquals("", page.trackInfoShoutcast);
        } finally {
            // Restarts the server on the same port even if an assertion failed, since later tests
            // share the static server.
            server = restart();
        }
    }

    private static ShoutcastStandIn restart() {
        try {
            return ShoutcastStandIn.start(8765);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void trackInfoOfTheAssetShowsItsTitleAndDescription() {
        Activity page = launcher().get();
        // Row 2 is the asset entry, and its info dialog shows that entry's description.
        pickFromRowMenu(page, 2, R.string.audio_context_menu_track_info);
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("The station jingle", text(info, R.id.description_text));
    }

    @Test
    public void shareSendsWhatIsPlaying() {
        Activity page = launcher().get();
        row(page, 0).performClick();
        host.settle();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.share));

        // Sharing starts ACTION_SEND from the page, and the text begins with the now-playing
        // title.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Radio 1 Live"));
    }

    @Test
    public void theAssetIsSetAsAlarmAndALiveStreamIsRefused() throws Exception {
        Shoutcastradio_1615140562_00b252b2a8 page = launcher().get();
        // The builder ships the ringtone, notification and alarm entries off; this turns them on
        // as its option would.
        for (String option : new String[] {"ringtoneAllowed", "notificationAllowed", "alarmAllowed"}) {
            // Sets the page's private flags by reflection. Without them, the row menu has no alarm
            // entry and pick would fail.
            java.lang.reflect.Field field = page.getClass().getDeclaredField(option);
            field.setAccessible(true);
            field.setBoolean(page, true);
        }
        // Setting the tone needs external storage write permission, which is granted here.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Row 0 is a live stream, so the request is refused with a toast naming the alarm sound.
        pickFromRowMenu(page, 0, R.string.audio_context_menu_alarm_sound);
        assertEquals(page.getString(R.string.unable_to_set_live_stream, page.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());

        // pick is used, not pickFromRowMenu, so the started SetRingtoneService stays queued and
        // its intent can be read instead of run.
        pick(page, 2, R.string.audio_context_menu_alarm_sound);
        Intent set = shadowOf(host.app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
    }

    @Test
    public void aFileIsDownloadedDeletedPlayedWhileCachingAndCancelled() {
        Activity page = launcher().get();
        // The URL of row 1's file on the server. The cache is queried by this URL.
        String clip = "http://localhost:8765/radio1/clip.wav";

        pickFromRowMenu(page, 1, R.string.audio_context_menu_download);
        assertTrue(cache().isDownloaded(clip));
        pickFromRowMenu(page, 1, R.string.audio_context_menu_delete_download);
        assertFalse(cache().isDownloaded(clip));

        // Play while downloading must both cache the file and play it as the current item.
        pickFromRowMenu(page, 1, R.string.audio_context_menu_play_while_downloading);
        assertTrue(cache().isDownloaded(clip));
        assertTrue(audio().isPlaying());
        assertEquals(clip, audio().getCurrentItem().uri);

        pickFromRowMenu(page, 1, R.string.audio_context_menu_delete_download);
        // Download and cancel are picked without settling, so both intents stay queued. The loop
        // below drains the queue, and the last intent must carry the cancel action.
        pick(page, 1, R.string.audio_context_menu_download);
        pick(page, 1, R.string.audio_context_menu_cancel_download);
        Intent last = null;
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) {
            last = intent;
        }
        assertEquals("com.mivorio.dev315366.app303886.FileDownloader.action.CANCEL", last.getAction());
    }

    @Test
    public void upGoesToTheLauncher() {
        Activity page = host.open(Shoutcastradio_1615199446_3b9475d092.class).get();
        // Up from a page other than the launcher starts the launcher and finishes this page.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertEquals(Shoutcastradio_1615140562_00b252b2a8.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void rotationKeepsTheTrackInfoAndTheStatus() {
        ActivityController<Shoutcastradio_1615140562_00b252b2a8> controller = launcher();
        pickFromRowMenu(controller.get(), 0, R.string.audio_context_menu_track_info);
        // Saves the server text shown before rotation, to compare after recreate.
        String shown = controller.get().trackInfoShoutcast;

        // recreate destroys the activity and rebuilds it from saved state. settle then lets the
        // pending work run.
        controller.recreate();
        host.settle();

        assertTrue(controller.get().showingTrackInfo);
        // Only the start is checked, which leaves room for text that follows the title.
        assertTrue(controller.get().trackInfoTitle.startsWith("Radio 1 Live"));
        assertEquals(shown, controller.get().trackInfoShoutcast);
        assertEquals("Radio 1 Live", text(controller.get().getWindow().getDecorView(), R.id.track_title));
    }

    /**
     * h1000dp makes the screen tall enough that row 3 is laid out and can be long-pressed.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void rotationWhileTheAssetsTrackInfoIsReadOnAnExpandableListFinishesIt() {
        ActivityController<Shoutcastradio_1615199446_3b9475d092> controller =
                host.open(Shoutcastradio_1615199446_3b9475d092.class);
        // The asset's tags are still being read when the screen turns.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The dropping executor is still in place, so the asset's tag read never completes before
        // the screen turns.
        pickFromRowMenu(controller.get(), 3, R.string.audio_context_menu_track_info);
        // Tasks run inline again, so the work started after recreate completes during settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        controller.recreate();
        // A device restores the progress dialog (id 3) while the list is still being reloaded;
        // Robolectric leaves that to its caller.
        controller.get().showDialog(3);
        host.settle();

        // After settling, track info is showing and holds the asset's description, so the
        // interrupted read was finished on the new page.
        assertTrue(controller.get().showingTrackInfo);
        assertEquals("The station jingle", controller.get().trackInfoDescription);
    }
}
