/*
 * Reports that track info could not be fetched by closing dialog 3 and showing a long toast with
 * unable_to_get_track_info. The activity is the toast's Context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615204371_3d351005b9_ShowTrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1615204371_3d351005b9 activity;

    Shoutcastradio_1615204371_3d351005b9_ShowTrackInfoErrorRunnable(Shoutcastradio_1615204371_3d351005b9 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
