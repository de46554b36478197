/*
 * Runs when track info cannot be obtained: it removes dialog 3 first, then shows the
 * unable_to_get_track_info message as a long Toast on the activity.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202198_71b721804d_UnableToGetTrackInfoRunnable
    implements Runnable
{
    final Shoutcastradio_1615202198_71b721804d activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1615202198_71b721804d_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202198_71b721804d activity)
    {
        this.activity = activity;
    }
}
