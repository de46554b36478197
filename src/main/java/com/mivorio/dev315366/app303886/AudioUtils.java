package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * {@link StationNames} under the names one page uses.
 */
public class AudioUtils extends StationNames {

    public static int getThemeColor(final Context context) {
        return getTitleResId(context);
    }

    public static String getDisplayName(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }
}
