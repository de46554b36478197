/*
 * Reports a failed track-info lookup: run removes dialog 3, then shows the
 * unable_to_get_track_info string as a long toast on the activity.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203574_ca9b102087_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203574_ca9b102087 activity;

    Shoutcastradio_1615203574_ca9b102087_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203574_ca9b102087 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
