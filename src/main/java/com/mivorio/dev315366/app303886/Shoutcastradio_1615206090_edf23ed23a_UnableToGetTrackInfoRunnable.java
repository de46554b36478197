/*
 * Runnable that removes dialog 3 from the activity and shows the unable_to_get_track_info message
 * as a long toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206090_edf23ed23a_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206090_edf23ed23a activity;

    Shoutcastradio_1615206090_edf23ed23a_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206090_edf23ed23a outerInstance) {
        this.activity = outerInstance;
    }

    @Override
    public final void run() {
        // Removed before the toast, so dialog 3 is not left open over the message.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
