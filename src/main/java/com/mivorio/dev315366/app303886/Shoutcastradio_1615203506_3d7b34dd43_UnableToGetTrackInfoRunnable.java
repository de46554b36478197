/*
 * Failure path for a track-info lookup: run removes dialog 3, then shows unable_to_get_track_info
 * in a long toast with the outer object as its context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203506_3d7b34dd43_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203506_3d7b34dd43 outer;

    Shoutcastradio_1615203506_3d7b34dd43_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203506_3d7b34dd43 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
