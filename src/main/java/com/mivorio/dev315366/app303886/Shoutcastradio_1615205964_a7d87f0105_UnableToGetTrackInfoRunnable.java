/*
 * run() removes dialog 3 from the activity and shows the unable_to_get_track_info message as a
 * toast. It leaves every track-info field and dialog 2 untouched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205964_a7d87f0105_UnableToGetTrackInfoRunnable
    implements Runnable
{

    final Shoutcastradio_1615205964_a7d87f0105 activity;

    Shoutcastradio_1615205964_a7d87f0105_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205964_a7d87f0105 shoutcastRadioActivity)
    {
        activity = shoutcastRadioActivity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
