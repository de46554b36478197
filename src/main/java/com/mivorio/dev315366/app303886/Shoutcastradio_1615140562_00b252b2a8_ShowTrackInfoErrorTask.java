/*
 * Removes the owner's dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the owner's track info fields and pending item untouched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615140562_00b252b2a8_ShowTrackInfoErrorTask implements Runnable {
    final Shoutcastradio_1615140562_00b252b2a8 owner;
    
    Shoutcastradio_1615140562_00b252b2a8_ShowTrackInfoErrorTask(Shoutcastradio_1615140562_00b252b2a8 newOwner) {
        this.owner = newOwner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
