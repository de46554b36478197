package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203528_dee463548c_UnableToGetTrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1615203528_dee463548c this$0;

    Shoutcastradio_1615203528_dee463548c_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203528_dee463548c activity) {
        this$0 = activity;
    }

    /**
     * Failure path: closes dialog 3 and shows a long toast, since the duration flag 1 is
     * LENGTH_LONG.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
