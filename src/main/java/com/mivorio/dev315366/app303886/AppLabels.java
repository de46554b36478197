package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * {@link StationNames} under the name some pages use.
 */
public class AppLabels extends StationNames {

    public static String getLabel(final Context context, final int titleResId) {
        return getStationName(context, titleResId);
    }
}
