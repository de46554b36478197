/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving the
 * activity's track-info fields and dialog 2 unchanged.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206025_c741574477_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206025_c741574477 activity;
    Shoutcastradio_1615206025_c741574477_UnableToGetTrackInfoRunnable(
            Shoutcastradio_1615206025_c741574477 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
