package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the support library's MenuItemCompat under its shrunk name {@code g}: hands on to
 * {@link MenuItemCompat}.
 */
public final class g {
    private g() {
    }

    /** Collapses the item's action view. */
    public static boolean a(MenuItem item) {
        return MenuItemCompat.collapseActionView(item);
    }

    /** Expands the item's action view. */
    public static boolean b(MenuItem item) {
        return MenuItemCompat.expandActionView(item);
    }
}
