package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Failure path: no dialog 2 follows, only a long toast.
 */
final class Shoutcastradio_1615206214_482b09a949_UnableToGetTrackInfoRunnable implements Runnable
{

    /**
     * Also serves as the Context for the toast.
     */
    final Shoutcastradio_1615206214_482b09a949 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Dialog 3 is removed first so it does not stay over the message.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1615206214_482b09a949_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206214_482b09a949 activity)
    {
        this.activity = activity;
    }
}
