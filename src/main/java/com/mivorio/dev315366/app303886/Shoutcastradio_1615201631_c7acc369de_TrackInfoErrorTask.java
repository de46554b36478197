/*
 * Reports a failed track info lookup: it removes dialog 3, then shows the unable_to_get_track_info
 * string as a long Toast on the owning activity.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615201631_c7acc369de_TrackInfoErrorTask implements Runnable {
    final Shoutcastradio_1615201631_c7acc369de owner;

    Shoutcastradio_1615201631_c7acc369de_TrackInfoErrorTask(Shoutcastradio_1615201631_c7acc369de activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
