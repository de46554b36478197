/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched;
 * no track info field or flag is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202388_2132602457_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615202388_2132602457 activity;

  Shoutcastradio_1615202388_2132602457_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202388_2132602457 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
