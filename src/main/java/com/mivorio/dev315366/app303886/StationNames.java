package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * The station name that a page's share text falls back to ("Listening to &lt;station&gt;"). A page
 * keeps the station as the string resource id of its own title
 * ({@code R.string.<page>_activity_title}): it takes the default id once and asks for the name
 * later. Pages use many names for the two; each other name hands on to {@link #getTitleResId} or
 * {@link #getStationName}.
 */
public class StationNames {

    /** The string resource id of the page's title, which names its station. */
    public static int getTitleResId(final Context context) {
        final String name = context.getClass().getSimpleName() + "_activity_title";
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** The station name held by the string resource {@code titleResId}. */
    public static String getStationName(final Context context, final int titleResId) {
        return context.getString(titleResId);
    }

    public static int defaultIndex(final Context context) {
        return getTitleResId(context);
    }

    public static int defaultStationId(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefault(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultId(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultIndex(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultNameId(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultStation(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultStationIndex(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultTitleId(final Context context) {
        return getTitleResId(context);
    }

    public static int getDefaultTitleRes(final Context context) {
        return getTitleResId(context);
    }

    public static int getIconId(final Context context) {
        return getTitleResId(context);
    }

    public static int getId(final Context context) {
        return getTitleResId(context);
    }

    public static int getIndex(final Context context) {
        return getTitleResId(context);
    }

    public static int getNameId(final Context context) {
        return getTitleResId(context);
    }

    public static int getNameResId(final Context context) {
        return getTitleResId(context);
    }

    public static int getStationId(final Context context) {
        return getTitleResId(context);
    }

    public static int getTitleId(final Context context) {
        return getTitleResId(context);
    }

    public static int indexFor(final Context context) {
        return getTitleResId(context);
    }

    public static int pickIndex(final Context context) {
        return getTitleResId(context);
    }

    public static int resolveIndex(final Context context) {
        return getTitleResId(context);
    }

    public static String get(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }

    public static String getName(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }

    public static String getTitle(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }

    public static String nameFor(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }

    public static String nameOf(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }

    public static String stationName(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }
}
