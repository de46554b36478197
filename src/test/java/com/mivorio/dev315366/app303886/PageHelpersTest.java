/*
 * Checks three page helpers. The first is BlinkController's repeating tick on the main looper and
 * how it stops. The second is ThemeUtils' resolution of the toolbar theme attribute and the text
 * and contrast colours derived from it. The third is the default station name for a context of the
 * launcher page's class name. Time in the blink test advances only through the paused main looper,
 * so each idle call runs exactly the ticks that fall due.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageHelpersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Flipped on every tick. It starts false, so the first tick sets INVISIBLE and the second sets
     * VISIBLE.
     */
    private boolean visible;

    @Test
    public void blinkTimerTogglesTheTimeWhileStartedAndStopsOnStop() {
        final TextView time = new TextView(app);
        // The task as the pages write it: each tick flips the time text.
        final BlinkTimer timer = new BlinkController(new Runnable() {
            @Override
            public void run() {
                time.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                visible = !visible;
            }
        });
        timer.start();
        // If the second start added another tick chain, two flips would land in the first
        // interval. The text would then end VISIBLE and fail the next assertion.
        timer.start(); // a second start restarts, it does not tick twice as often
        ShadowLooper.idleMainLooper(BlinkTimer.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());
        ShadowLooper.idleMainLooper(BlinkTimer.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());

        timer.stop();
        // Three more intervals pass after stop. One tick still scheduled would set the text back
        // to INVISIBLE.
        ShadowLooper.idleMainLooper(3 * BlinkTimer.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void toolbarThemeResolvesAndGivesTheSameTextColourEveryWay() {
        // A bare Activity, only created, supplies the theme in which toolbar_theme is resolved.
        final Activity page = Robolectric.buildActivity(Activity.class).create().get();
        final int theme = ThemeUtils.resolveThemeAttribute(page, R.attr.toolbar_theme);
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark_ActionBar, theme);

        // The dark toolbar gets white text, whether the page holds the theme, a themed context or
        // the theme's colour.
        assertEquals(Color.WHITE, ThemeUtils.getTextColor(ThemeUtils.obtainTheme(page, theme)));
        assertEquals(Color.WHITE, ThemeUtils.getTextColor(ThemeUtils.createThemedContext(page, theme)));
        // The light/dark choice is checked at both ends: white on the dark toolbar colour, black
        // on yellow.
        assertEquals(Color.WHITE, ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(page, theme)));
        assertEquals(Color.BLACK, ThemeUtils.getContrastColor(Color.YELLOW));
    }

    /** A context standing for the page of that name. */
    static class Shoutcastradio_1615140562_00b252b2a8 extends ContextWrapper {
        Shoutcastradio_1615140562_00b252b2a8(Context base) {
            super(base);
        }
    }

    @Test
    public void defaultStationIsNamedByThePageTitle() {
        // StationNames and AppInfo must both derive the same name, Radio 1, from this context.
        final Context page = new Shoutcastradio_1615140562_00b252b2a8(app);
        assertEquals("Radio 1", StationNames.getStationName(page, StationNames.getTitleResId(page)));
        assertEquals("Radio 1", AppInfo.getStationName(page, AppInfo.getTitleResId(page)));
    }
}
