/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206161_650bcb2b8f_UnableToGetTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615206161_650bcb2b8f activity;

    Shoutcastradio_1615206161_650bcb2b8f_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206161_650bcb2b8f outer) {
        activity = outer;
    }

    @Override
    public final void run() {
        // Removed before the toast, so dialog 3 does not stay open above the message.
        activity.removeDialog(3);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
