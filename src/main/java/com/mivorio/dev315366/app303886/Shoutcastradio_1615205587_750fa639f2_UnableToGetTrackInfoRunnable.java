/*
 * Handles a failed track-info request by closing dialog 3 and showing a long toast with
 * unable_to_get_track_info. It leaves the info fields and showingTrackInfo as they are.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205587_750fa639f2_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205587_750fa639f2 activity;

    Shoutcastradio_1615205587_750fa639f2_UnableToGetTrackInfoRunnable (Shoutcastradio_1615205587_750fa639f2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
