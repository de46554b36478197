/*
 * run() removes dialog 3 from the owning activity and shows the unable_to_get_track_info string as
 * a long toast. No track-info field is changed and no other dialog is opened.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205985_da90411953_TrackInfoFailedTask implements Runnable {

    final Shoutcastradio_1615205985_da90411953 owner;

    Shoutcastradio_1615205985_da90411953_TrackInfoFailedTask(Shoutcastradio_1615205985_da90411953 owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
