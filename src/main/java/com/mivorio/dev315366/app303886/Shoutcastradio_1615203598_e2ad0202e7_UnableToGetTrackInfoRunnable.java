/*
 * Ends a failed track-info lookup by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string. No track-info field or flag is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

// Anonymous inner class
final class Shoutcastradio_1615203598_e2ad0202e7_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203598_e2ad0202e7 outer;

    Shoutcastradio_1615203598_e2ad0202e7_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203598_e2ad0202e7 activity) {
        outer = activity;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
