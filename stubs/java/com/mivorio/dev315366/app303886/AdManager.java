package com.mivorio.dev315366.app303886;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: it loads nothing and leaves the
 * page's {@code contentAdLayout} empty. Pages call it under many names; each hands on to
 * {@link #loadContentAd} or {@link #reset}, which do nothing.
 */
public class AdManager {

    /** Would load an ad into the layout; the stand-in leaves the layout empty. */
    public static void loadContentAd(final Activity activity, final LinearLayout layout) {
    }

    /** Would reset the ad session (after a restart, on resume, on refresh); nothing to reset. */
    public static void reset() {
    }

    public static void attach(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void attachBanner(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void load(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void loadAd(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void loadAds(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void loadBanner(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void loadInto(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void show(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void showBanner(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void showBannerAd(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void showContentAd(final Activity activity, final LinearLayout layout) {
        loadContentAd(activity, layout);
    }

    public static void handleRestart() {
        reset();
    }

    public static void notifyRestart() {
        reset();
    }

    public static void onActivityRestart() {
        reset();
    }

    public static void onActivityRestarted() {
        reset();
    }

    public static void onRestart() {
        reset();
    }

    public static void refresh() {
        reset();
    }

    public static void refreshAds() {
        reset();
    }

    public static void refreshSession() {
        reset();
    }

    public static void resetAdCounter() {
        reset();
    }

    public static void resetSession() {
        reset();
    }

    public static void resetState() {
        reset();
    }

    public static void resume() {
        reset();
    }

    public static void resumeAds() {
        reset();
    }
}
