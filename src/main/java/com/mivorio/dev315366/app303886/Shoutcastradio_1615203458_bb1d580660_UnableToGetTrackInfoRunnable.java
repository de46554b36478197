/*
 * Failure path for a track-info lookup: run closes dialog 3, then shows unable_to_get_track_info
 * as a long toast with the activity as its context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203458_bb1d580660_UnableToGetTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1615203458_bb1d580660 activity;

    Shoutcastradio_1615203458_bb1d580660_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203458_bb1d580660 activity){
        this.activity = activity;
        return;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }
}
