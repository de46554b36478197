/*
 * Handles a failed track-info lookup: dialog 3 is removed and a long toast with the
 * unable_to_get_track_info message is shown, leaving the track-info fields unchanged.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203634_b6036c0148_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203634_b6036c0148 activity;

    Shoutcastradio_1615203634_b6036c0148_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203634_b6036c0148 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
