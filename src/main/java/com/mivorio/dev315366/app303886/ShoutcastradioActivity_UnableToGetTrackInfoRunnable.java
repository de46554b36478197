/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; none of the
 * activity's track info fields are set.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class ShoutcastradioActivity_UnableToGetTrackInfoRunnable implements Runnable {
        final ShoutcastradioActivity activity;

    ShoutcastradioActivity_UnableToGetTrackInfoRunnable(ShoutcastradioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
