/*
 * Checks the behaviour shared by the pages. This covers the store link's market and web fallbacks,
 * the store scheme chosen by installer, time formatting, the order of MivorioActivity's hooks and
 * its delayed ad load, Up navigation decided by the parent-page list, and PlaylistAdapter's rows
 * and callbacks. The store tests register an activity for a URI scheme through the shadow package
 * manager, so a store intent resolves only after handle was called. They then read the data URI of
 * the next started activity. withLink supplies a context whose resources return a chosen link
 * string, so one link object runs against several link forms.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageBaseTest {

    /**
     * The launcher page's fully qualified class name. The Up tests put it in the page list and
     * expect it as the Up target.
     */
    private static final String LAUNCHER = "com.mivorio.dev315366.app303886.Shoutcastradio_1615140562_00b252b2a8";

    /**
     * A page of the smallest kind: no page class compiles yet, so MivorioActivity is driven
     * through this one. It records the hooks in the order they run.
     */
    public static class Page extends MivorioActivity {
        /**
         * Static, so it is shared by every Page instance. Each test assigns it before building the
         * activity. It is what getParentClassNamesArray below returns.
         */
        static String[] pages;
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Added only after super.onCreate returns, so hooks the base onCreate runs, such as
            // setContentView, are recorded before this entry.
            calls.add("page onCreate");
        }

        @Override
        protected void setContentView() {
            calls.add("setContentView");
            // Loads a real page layout, so the hooks that follow run against the page's views.
            setContentView(R.layout.audio_main);
        }

        @Override
        protected void onToolbarSwatchReady(int themeColor, int textColor) {
            // Colours are recorded as signed decimal ints. For example, 0xff212121 becomes
            // -14606047 and Color.WHITE becomes -1. The test builds its expected string the same
            // way.
            calls.add("swatch " + themeColor + " " + textColor);
        }

        @Override
        public void onDelayedAdLoad() {
            calls.add("onDelayedAdLoad");
        }

        @Override
        public String[] getParentClassNamesArray() {
            return pages;
        }

        @Override
        protected boolean isParentReachable() {
            // Delegates the reachability check to ParentChecker, passing the literal "material" as
            // it stands.
            return new ParentChecker().isParentReachable(this, "material");
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric builds a fresh application for each test, so the context is handed to
        // MarketUtils again every time.
        MarketUtils.setContext(app);
    }

    /** A context whose store-link string is {@code link}. */
    private Context withLink(final String link) {
        Resources base = app.getResources();
        // The copy shares assets, display metrics and configuration with the app, so every string
        // except the store link resolves as before.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Googleplay_1615140562_fb8e634a0e_sublink ? link : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself means code that switches to the application context
                // still sees the overridden link string.
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private void handle(String scheme) {
        // Registers an activity that handles ACTION_VIEW in the DEFAULT category for the given
        // scheme. Without this call, no handler resolves and the link code falls back to a web
        // address.
        ComponentName store = new ComponentName("store.app", "store.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    private String opened() {
        // Takes the next started activity off the application's queue, so successive calls read
        // successive launches. Returns null when nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void storeLinkOpensTheMarket() {
        handle("market");
        new Googleplay_1615140562_fb8e634a0e().runIntent(app);
        assertEquals("market://details?id=com.mivorio.dev315366.app303886", opened());
    }

    @Test
    public void storeLinkFallsBackToTheWebAddressOfEachLinkForm() {
        Googleplay_1615140562_fb8e634a0e link = new Googleplay_1615140562_fb8e634a0e();
        // No handler is registered, so each link form falls back to a web address. The assertions
        // fix https for dev?id= links and http for details and search links.
        link.runIntent(withLink("details?id=a.b"));
        assertEquals("http://play.google.com/store/apps/details?id=a.b", opened());
        link.runIntent(withLink("dev?id=42"));
        assertEquals("https://play.google.com/store/apps/dev?id=42", opened());
        link.runIntent(withLink("search?q=radio"));
        assertEquals("http://play.google.com/store/search?q=radio", opened());
    }

    @Test
    public void amazonInstallOpensTheAmazonStoreOrToastsWithoutAnId() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        handle("amzn");
        Googleplay_1615140562_fb8e634a0e link = new Googleplay_1615140562_fb8e634a0e();
        link.runIntent(withLink("details?id=a.b"));
        assertEquals("amzn://apps/android?p=a.b", opened());

        // A developer link carries no package id, so nothing starts and the unable-to-open toast
        // is shown instead.
        link.runIntent(withLink("developer?id=Someone"));
        assertNull(opened());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionIsFormattedInMinutesOrHours() {
        // Milliseconds print as m:ss under an hour and h:mm:ss from an hour up. 65_999 ms gives
        // 1:05, so partial seconds are dropped. 3_725_000 ms is 1 h 2 min 5 s.
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65_999));
        assertEquals("1:02:05", TimeFormatter.format(3_725_000));
    }

    @Test
    public void pageHooksRunAfterThePageBuiltItsViews() {
        Page.pages = new String[] {LAUNCHER};
        // setup runs create, start, postCreate, resume and visible, so every hook due at creation
        // has run before the calls are read.
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        assertEquals("setContentView", page.calls.get(0));
        assertEquals("page onCreate", page.calls.get(1));
        // The theme's toolbar colour (colorPrimary) and the dark toolbar theme's white text.
        assertEquals("swatch " + 0xff212121 + " " + Color.WHITE, page.calls.get(2));
        // Exactly three entries, which proves the delayed ad load has not run yet.
        assertEquals(3, page.calls.size());
        // Advancing the main looper by the delay constant runs the posted ad load.
        shadowOf(Looper.getMainLooper()).idleFor(MivorioActivity.AD_LOAD_DELAY_MS, TimeUnit.MILLISECONDS);
        assertEquals("onDelayedAdLoad", page.calls.get(3));
    }

    @Test
    public void upGoesToTheParentPageWhenItIsReachable() {
        // Page's own class follows the launcher in the list, so the launcher counts as its parent.
        Page.pages = new String[] {LAUNCHER, Page.class.getName()};
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        ActionBar toolbar = page.getSupportActionBar();
        assertTrue((toolbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // android.R.id.home is the Up item. Handling it should start the parent with CLEAR_TOP and
        // finish this page.
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(page).getNextStartedActivity();
        assertEquals(LAUNCHER, up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());

        // The launcher itself has no parent.
        Page.pages = new String[] {Page.class.getName(), LAUNCHER};
        // Page is now first in the list, so the home item is not handled and no activity starts.
        page = Robolectric.buildActivity(Page.class).setup().get();
        assertFalse(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Records what the adapter calls back, under two of the listeners' other names. */
    static class Listener implements PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onTrackSelected(int position) {
            calls.add("click " + position);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, int position) {
            calls.add("menu " + position);
            menu.add(6, position, 0, "Track info");
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adapterListsThePlaylistMarksTheCurrentItemAndCallsBack() {
        Page.pages = new String[] {LAUNCHER};
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        // Two items of different track types. Index 1 is made current, so only the second row
        // should be activated.
        Playlist playlist = new Playlist("p", "p", null, null, Playlist.PlaylistSource.AUTOMATIC, Arrays.asList(
                new AudioItem("http://localhost:8765/stream", "One", "First", AudioItem.TrackType.STREAM),
                new AudioItem("http://localhost:8765/clip.wav", "Two", "Second", AudioItem.TrackType.FILE)),
                null, null);
        playlist.setCurrentIndex(1);
        Listener listener = new Listener();
        RecyclerView list = new RecyclerView(page);
        list.setLayoutManager(new LinearLayoutManager(page));
        // The same object serves as both click listener and context-menu listener, so both kinds
        // of callback land in one ordered list.
        list.setAdapter(new PlaylistAdapter(page, listener, listener, playlist,
                R.layout.audio_list_row_shoutcastradio_1615140562_00b252b2a8));
        FrameLayout root = new FrameLayout(page);
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        page.setContentView(root);
        // Measuring and laying out by hand at 480x800 makes the RecyclerView create its rows right
        // away. Until layout runs, getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("One", text(first, R.id.title_text));
        assertEquals("Second", text(second, R.id.description_text));
        assertFalse(first.isActivated());
        assertTrue(second.isActivated());

        // The tap should report position 0. The long press should build the context menu for
        // position 1.
        first.performClick();
        second.performLongClick();
        assertEquals(Arrays.asList("click 0", "menu 1"), listener.calls);
    }
}
