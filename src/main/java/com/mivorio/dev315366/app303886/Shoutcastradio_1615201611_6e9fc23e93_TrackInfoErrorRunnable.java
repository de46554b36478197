package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Failure path: only dialog 3 and a toast are involved, no track-info fields change, and dialog 2
 * is not opened.
 */
final class Shoutcastradio_1615201611_6e9fc23e93_TrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1615201611_6e9fc23e93 outer;

   Shoutcastradio_1615201611_6e9fc23e93_TrackInfoErrorRunnable(
    		final Shoutcastradio_1615201611_6e9fc23e93 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dialog 3 is closed first so the message is not hidden behind it.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
