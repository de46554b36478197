/*
 * Runnable that removes dialog 3 from the outer activity and then shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206067_c62237cbfd_TrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1615206067_c62237cbfd outer;

    Shoutcastradio_1615206067_c62237cbfd_TrackInfoErrorRunnable(Shoutcastradio_1615206067_c62237cbfd outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, so it does not stay open behind the toast.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
