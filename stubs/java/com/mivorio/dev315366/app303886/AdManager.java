package com.mivorio.dev315366.app303886;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: it loads nothing and leaves the
 * page's {@code contentAdLayout} empty: {@link #loadContentAd} and {@link #reset} do nothing.
 */
public class AdManager {

    /** Would load an ad into the layout; the stand-in leaves the layout empty. */
    public static void loadContentAd(final Activity activity, final LinearLayout layout) {
    }

    /** Would reset the ad session (after a restart, on resume, on refresh); nothing to reset. */
    public static void reset() {
    }
}
