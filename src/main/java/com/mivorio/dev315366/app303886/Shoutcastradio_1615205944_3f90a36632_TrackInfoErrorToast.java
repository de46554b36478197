/*
 * A Runnable that removes dialog 3 and then shows the unable_to_get_track_info string in a long
 * toast. The owner serves as the toast's Context, so it must be one.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205944_3f90a36632_TrackInfoErrorToast implements Runnable {
    private final Shoutcastradio_1615205944_3f90a36632 activity;

    Shoutcastradio_1615205944_3f90a36632_TrackInfoErrorToast(Shoutcastradio_1615205944_3f90a36632 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
