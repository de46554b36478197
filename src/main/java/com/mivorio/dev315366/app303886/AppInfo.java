package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * {@link StationNames} under the names some pages use.
 */
public class AppInfo extends StationNames {

    public static int getAppId(final Context context) {
        return getTitleResId(context);
    }

    public static int getAppNameResId(final Context context) {
        return getTitleResId(context);
    }

    public static int getThemeColor(final Context context) {
        return getTitleResId(context);
    }

    public static String getAppName(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }
}
