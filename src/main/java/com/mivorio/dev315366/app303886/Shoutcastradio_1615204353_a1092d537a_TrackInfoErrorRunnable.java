/*
 * Handles a track-info failure by closing dialog 3 and showing a long toast with
 * unable_to_get_track_info. It leaves the info fields and flags unchanged.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615204353_a1092d537a_TrackInfoErrorRunnable implements Runnable {
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    Shoutcastradio_1615204353_a1092d537a_TrackInfoErrorRunnable(final Shoutcastradio_1615204353_a1092d537a activity) {
        outer = activity;

    }

    private final Shoutcastradio_1615204353_a1092d537a outer;
}
