/*
 * Failure path of a track-info lookup: it removes dialog 3 from the outer activity and shows a
 * long toast with the unable_to_get_track_info string instead of opening the info dialog.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615199540_d957b402c8_UnableToGetTrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1615199540_d957b402c8 outer;

    Shoutcastradio_1615199540_d957b402c8_UnableToGetTrackInfoRunnable(
            final Shoutcastradio_1615199540_d957b402c8 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
