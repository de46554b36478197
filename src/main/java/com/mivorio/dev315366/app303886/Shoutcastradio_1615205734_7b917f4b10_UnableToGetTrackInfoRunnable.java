/*
 * Handles a failed track-info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text. The activity's track-info fields, info task and pending item are
 * left as they are.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205734_7b917f4b10_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205734_7b917f4b10 activity;

    Shoutcastradio_1615205734_7b917f4b10_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205734_7b917f4b10 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
