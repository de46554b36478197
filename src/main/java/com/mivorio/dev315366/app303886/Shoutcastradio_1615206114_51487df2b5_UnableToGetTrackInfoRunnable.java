/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast on the
 * activity.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206114_51487df2b5_UnableToGetTrackInfoRunnable implements Runnable {
    final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 outer;

    Shoutcastradio_1615206114_51487df2b5_UnableToGetTrackInfoRunnable(final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 shoutcastradio_1615206114_51487df2b5) {
        this.outer = shoutcastradio_1615206114_51487df2b5;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The duration 1 is the value of Toast.LENGTH_LONG, so the toast stays up for the long
        // period.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
