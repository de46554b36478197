package com.mivorio.dev315366.app303886;

/** Another name of {@link TimeFormatter}. */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String formatTime(int millis) {
        // The same output as TimeFormatter.format, so 65000 gives 1:05.
        return TimeFormatter.format(millis);
    }
}
