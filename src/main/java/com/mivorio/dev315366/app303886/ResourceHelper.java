package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * {@link StationNames} under the names one page uses.
 */
public class ResourceHelper extends StationNames {

    public static int getDefaultTitleResId(final Context context) {
        return getTitleResId(context);
    }

    public static String getString(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }
}
