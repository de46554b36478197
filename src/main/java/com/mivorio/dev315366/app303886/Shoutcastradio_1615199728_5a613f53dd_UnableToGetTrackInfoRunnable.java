/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows the
 * unable_to_get_track_info string as a long toast, leaving every track-info field untouched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615199728_5a613f53dd_UnableToGetTrackInfoRunnable implements Runnable {
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd activity;

    Shoutcastradio_1615199728_5a613f53dd_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615199728_5a613f53dd activity) {
        this.activity = activity;
    }

	@Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
