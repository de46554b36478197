package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Shoutcastradio_1615203574_ca9b102087_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203574_ca9b102087 activity;

    Shoutcastradio_1615203574_ca9b102087_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203574_ca9b102087 shoutcastradio_1615203574_ca9b102087) {
        this.activity = shoutcastradio_1615203574_ca9b102087;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
