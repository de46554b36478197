/*
 * Reports a failed track-info lookup: run closes dialog 3, then shows the unable_to_get_track_info
 * string as a long toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203408_a59eab105a_UnableToGetTrackInfoRunnable implements Runnable
{
  Shoutcastradio_1615203408_a59eab105a_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203408_a59eab105a activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  /**
   * The same object is the owner of dialog 3 and the toast's context.
   */
  final Shoutcastradio_1615203408_a59eab105a activity;
}
