/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows unable_to_get_track_info
 * as a long toast, leaving the trackInfo fields as they were.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206302_1080286f84_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206302_1080286f84 activity;

    Shoutcastradio_1615206302_1080286f84_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206302_1080286f84 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
