/*
 * Ends a failed track info request by closing dialog 3 and showing unable_to_get_track_info as a
 * toast, where duration 1 is Toast.LENGTH_LONG; no track field changes.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202268_8e536c4e33_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615202268_8e536c4e33 activity;

    Shoutcastradio_1615202268_8e536c4e33_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202268_8e536c4e33 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
