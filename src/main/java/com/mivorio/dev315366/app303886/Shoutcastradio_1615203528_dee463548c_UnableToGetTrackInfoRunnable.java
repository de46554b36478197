/*
 * Reports a failed track-info lookup by removing dialog 3 and showing the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203528_dee463548c_UnableToGetTrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1615203528_dee463548c activity;

    Shoutcastradio_1615203528_dee463548c_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203528_dee463548c activity) {
        this.activity = activity;
    }

    /**
     * Failure path: closes dialog 3 and shows a long toast.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        // The activity is the toast's context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
