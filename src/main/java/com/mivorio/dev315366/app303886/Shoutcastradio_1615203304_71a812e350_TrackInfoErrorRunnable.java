/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the track info fields and dialog 2 untouched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203304_71a812e350_TrackInfoErrorRunnable implements Runnable {
    
    final Shoutcastradio_1615203304_71a812e350 activity;
    
    Shoutcastradio_1615203304_71a812e350_TrackInfoErrorRunnable(Shoutcastradio_1615203304_71a812e350 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
};
