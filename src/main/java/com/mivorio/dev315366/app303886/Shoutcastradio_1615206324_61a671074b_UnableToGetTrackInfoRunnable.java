/*
 * Runnable for a failed track-info lookup: it removes dialog 3, then shows
 * unable_to_get_track_info as a long toast, leaving the track fields as they were.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206324_61a671074b_UnableToGetTrackInfoRunnable
    implements Runnable
{

    final Shoutcastradio_1615206324_61a671074b outer;

    Shoutcastradio_1615206324_61a671074b_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206324_61a671074b activity)
    {
        outer = activity;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
