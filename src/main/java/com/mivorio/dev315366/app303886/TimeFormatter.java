package com.mivorio.dev315366.app303886;

import java.util.Locale;

/**
 * Formats a playback position in milliseconds as the time text of the radio controls:
 * {@code m:ss}, or {@code h:mm:ss} from one hour on.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(int millis) {
        // Integer division drops the remainder, so 59999 ms shows as 0:59.
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Minutes wrap at 60 only here: 3723000 ms gives 1:02:03.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Minutes are not padded: 61000 ms gives 1:01.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
