/*
 * Reports a failed track-info lookup: run removes dialog 3 and shows unable_to_get_track_info as a
 * long toast, with the activity as its context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203552_541e0879e7_TrackInfoErrorRunnable implements Runnable {
    private final Shoutcastradio_1615203552_541e0879e7 activity;

    Shoutcastradio_1615203552_541e0879e7_TrackInfoErrorRunnable(Shoutcastradio_1615203552_541e0879e7 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
