/*
 * Failure path for a track-info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, leaving all track-info state untouched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205795_bd9124b9bf_UnableToGetTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615205795_bd9124b9bf activity;

    Shoutcastradio_1615205795_bd9124b9bf_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205795_bd9124b9bf activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
