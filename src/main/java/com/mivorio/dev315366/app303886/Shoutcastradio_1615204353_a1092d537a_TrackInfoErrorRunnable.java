package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
final class Shoutcastradio_1615204353_a1092d537a_TrackInfoErrorRunnable implements Runnable {
    @Override
    public final void run() {
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
    Shoutcastradio_1615204353_a1092d537a_TrackInfoErrorRunnable(final Shoutcastradio_1615204353_a1092d537a shoutcastradio_1615204353_a1092d537a) {
        outer = shoutcastradio_1615204353_a1092d537a;

    }

    private final Shoutcastradio_1615204353_a1092d537a outer;
}
