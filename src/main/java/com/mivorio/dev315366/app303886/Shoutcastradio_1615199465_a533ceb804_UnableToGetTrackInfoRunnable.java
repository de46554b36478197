/*
 * Failure callback for a track-info lookup: it removes dialog 3 from the activity and shows a long
 * toast built from the unable_to_get_track_info string resource.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

class Shoutcastradio_1615199465_a533ceb804_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615199465_a533ceb804 activity;

    Shoutcastradio_1615199465_a533ceb804_UnableToGetTrackInfoRunnable(Shoutcastradio_1615199465_a533ceb804 activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
