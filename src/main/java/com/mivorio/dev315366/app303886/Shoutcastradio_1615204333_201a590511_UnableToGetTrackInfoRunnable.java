/*
 * Closes dialog 3 and shows a long toast with unable_to_get_track_info when track info cannot be
 * obtained. No trackInfo field or flag is touched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615204333_201a590511_UnableToGetTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, com.mivorio.dev315366.app303886.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1615204333_201a590511_UnableToGetTrackInfoRunnable(Shoutcastradio_1615204333_201a590511 activity)
    {
        this.activity = activity;
    }

    final Shoutcastradio_1615204333_201a590511 activity;
}
