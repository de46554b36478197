/*
 * Closes dialog 3 after a failed request and shows unable_to_get_track_info as a toast whose
 * duration 1 is Toast.LENGTH_LONG; no activity field is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202307_280050d20e_ShoutcastradioInfoErrorTask implements Runnable {
    final Shoutcastradio_1615202307_280050d20e activity;

    Shoutcastradio_1615202307_280050d20e_ShoutcastradioInfoErrorTask(Shoutcastradio_1615202307_280050d20e activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
