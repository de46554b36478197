/*
 * Runs when a track info request fails: it closes dialog 3 and shows unable_to_get_track_info in a
 * long toast, leaving the track fields and the pending item untouched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202287_73392f6a64_TrackInfoErrorTask
    implements Runnable
{

    Shoutcastradio_1615202287_73392f6a64_TrackInfoErrorTask(Shoutcastradio_1615202287_73392f6a64 activity)
    {
      this.activity = activity;
    }

    @Override
    public final void run()
    {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1615202287_73392f6a64 activity;
}
