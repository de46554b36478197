package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying no track info could be fetched.
 */
final class Shoutcastradio_1615205644_2ecbf80ca3_UnableToGetTrackInfoRunnable implements Runnable {
    Shoutcastradio_1615205644_2ecbf80ca3_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205644_2ecbf80ca3 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // No track info field changes on this path, and dialog 2 is not opened.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1615205644_2ecbf80ca3 outer;
}
