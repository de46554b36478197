/*
 * A Runnable that closes dialog 3 and then shows the unable_to_get_track_info message as a long
 * toast, using the outer activity as context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205712_56a8a1d8a1_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205712_56a8a1d8a1 outer;
    Shoutcastradio_1615205712_56a8a1d8a1_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205712_56a8a1d8a1 activity) {
        outer=activity;
    }


    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
