package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * {@link StationNames} under the names some pages use.
 */
public class AppNames extends StationNames {

    public static int getAppNameId(final Context context) {
        return getTitleResId(context);
    }

    public static String getAppName(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }
}
