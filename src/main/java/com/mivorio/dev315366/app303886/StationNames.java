package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * The station name that a page's share text falls back to ("Listening to &lt;station&gt;"). A page
 * keeps the station as the string resource id of its own title
 * ({@code R.string.<page>_activity_title}): it takes the default id once and asks for the name
 * later ({@link #getTitleResId}, {@link #getStationName}).
 */
public class StationNames {

    /** The string resource id of the page's title, which names its station. */
    public static int getTitleResId(final Context context) {
        // For an activity class Foo this looks up R.string.Foo_activity_title. getIdentifier gives
        // 0 when no such string exists.
        final String name = context.getClass().getSimpleName() + "_activity_title";
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** The station name held by the string resource {@code titleResId}. */
    public static String getStationName(final Context context, final int titleResId) {
        // getString throws for an id of 0, so pass only a found id.
        return context.getString(titleResId);
    }
}
