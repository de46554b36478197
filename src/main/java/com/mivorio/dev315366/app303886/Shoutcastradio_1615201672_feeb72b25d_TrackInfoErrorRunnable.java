/*
 * Reports that track info could not be fetched: dialog 3 is removed, then a long Toast with
 * unable_to_get_track_info is shown on the owner activity.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615201672_feeb72b25d_TrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1615201672_feeb72b25d owner;

    Shoutcastradio_1615201672_feeb72b25d_TrackInfoErrorRunnable(Shoutcastradio_1615201672_feeb72b25d owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
