/*
 * Runnable for a failed lookup: it removes dialog 3 and shows the unable_to_get_track_info message
 * as a long toast, with no change to the activity's track-info fields.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615201515_6e7aa522b8_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615201515_6e7aa522b8 owner;

    Shoutcastradio_1615201515_6e7aa522b8_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615201515_6e7aa522b8 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
