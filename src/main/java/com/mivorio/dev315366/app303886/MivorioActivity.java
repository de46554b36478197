package com.mivorio.dev315366.app303886;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The app builder's base activity, which every page extends. In {@code onCreate} it calls the
 * page's {@link #setContentView()} and sets up the toolbar (the theme's action bar, with the Up
 * arrow when {@link #isParentReachable()}); in {@code onPostCreate}, once the page has built its
 * views, it hands the toolbar colours to {@link #onToolbarSwatchReady(int, int)} and schedules
 * {@link #onDelayedAdLoad()}. Up goes to the parent page: the first of
 * {@link #getParentClassNamesArray()}, the launcher.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** How long after the page is created {@link #onDelayedAdLoad()} runs. */
    static final long AD_LOAD_DELAY_MS = 1000;

    private final Handler handler = new Handler();

    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so MarketUtils can answer from the first page on.
        MarketUtils.setContext(this);
        // The page's layout comes before the action bar is read, so the bar is looked up on the
        // page as it will be shown.
        setContentView();
        ActionBar toolbar = getSupportActionBar();
        // Null when the theme gives no action bar; then nothing is set up or hidden.
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                // A detail page gets Up even without a reachable parent, since its Up just
                // finishes it.
                toolbar.setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
            } else {
                toolbar.hide();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read here, not in onCreate, so the colours reach onToolbarSwatchReady only after the
        // page's views exist.
        int toolbarColor = themeColor(this.getTheme(), android.support.v7.appcompat.R.attr.colorPrimary);
        TypedValue toolbarTheme = new TypedValue();
        int textColor = Color.WHITE;
        // The attribute must name a style (a resource id) for its text colour to be read;
        // otherwise the text colour stays white.
        if (getTheme().resolveAttribute(R.attr.toolbar_theme, toolbarTheme, true) && toolbarTheme.resourceId != 0) {
            // A separate theme, so applying the toolbar style leaves the activity's own theme
            // untouched.
            android.content.res.Resources.Theme theme = getResources().newTheme();
            theme.applyStyle(toolbarTheme.resourceId, true);
            textColor = themeColor(theme, android.R.attr.textColorPrimary);
        }
        // White means the theme gives no colour, so the status bar is then left alone;
        // setStatusBarColor exists only from Lollipop.
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbarColor != Color.WHITE) {
            getWindow().setStatusBarColor(toolbarColor);
        }
        onToolbarSwatchReady(toolbarColor, textColor);
        // Removed in onDestroy, so onDelayedAdLoad never runs on a destroyed page.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
    }

    /** The colour an attribute of a theme holds, or white (no colour) when it holds none. */
    private static int themeColor(android.content.res.Resources.Theme theme, int attr) {
        TypedArray values = theme.obtainStyledAttributes(new int[] {attr});
        try {
            // White when the attribute is unset or not a colour.
            return values.getColor(0, Color.WHITE);
        } finally {
            // In finally, so the array goes back to the pool even if getColor throws.
            values.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /** Sets the page's layout; called from {@code onCreate}. */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Called once the page's views exist, with the toolbar colour and the toolbar's text colour;
     * white stands for "no colour".
     */
    protected void onToolbarSwatchReady(int themeColor, int textColor) {
    }

    /** When true, the status bar takes the toolbar colour. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** A detail page's Up goes back to where it was opened from. */
    protected boolean isDetailActivity() {
        return false;
    }

    /** Full class names of the app's pages; the first is the launcher, every other page's parent. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isParentReachable() {
        return false;
    }

    /** Runs a while after the page is created, for ads that load late. */
    public void onDelayedAdLoad() {
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    /**
     * Ends the page's own {@code onCreateOptionsMenu(Menu)} after it has inflated its items;
     * {@code optionalItemAsAction} would show the builder's optional item as an action, and this
     * app adds no such item.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean optionalItemAsAction) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isDetailActivity()) {
                // A detail page goes back to whichever page opened it, not to the launcher.
                finish();
                return true;
            }
            if (isParentReachable()) {
                Intent up = new Intent().setClassName(this, getParentClassName(this));
                // CLEAR_TOP with SINGLE_TOP brings back the parent already in the task, with the
                // pages above it closed, instead of stacking a new copy.
                up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(up);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** The parent page's class name, or null for the launcher, which has none. */
    static String getParentClassName(MivorioActivity activity) {
        String[] names = activity.getParentClassNamesArray();
        // The launcher lists itself first, so it has no parent; an empty list means no page has
        // one.
        if (names == null || names.length == 0 || names[0].equals(activity.getClass().getName())) {
            return null;
        }
        return names[0];
    }

    /**
     * Tells whether a page's parent page can be reached: it has one and the app declares it.
     * The mode is the page's compatibility mode name; every page passes "material", the only
     * one, so it does not change the answer.
     */
    public static class ParentChecker {

        public boolean isParentReachable(MivorioActivity activity, String mode) {
            String parent = getParentClassName(activity);
            // A parent that the manifest doesn't declare doesn't resolve, so Up isn't offered for
            // it.
            return parent != null
                    && new Intent().setClassName(activity, parent)
                            .resolveActivity(activity.getPackageManager()) != null;
        }
    }

    /** Another name of {@link ParentChecker}. */
    public static class ParentResolver extends ParentChecker {
    }

    /** Another name of {@link ParentChecker}. */
    public static class ParentHelper extends ParentChecker {
    }
}
