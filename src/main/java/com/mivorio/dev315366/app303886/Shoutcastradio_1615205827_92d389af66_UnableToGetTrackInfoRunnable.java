/*
 * Handles a failed lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info text. No activity field is touched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205827_92d389af66_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615205827_92d389af66 outer;

  Shoutcastradio_1615205827_92d389af66_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205827_92d389af66 activity)
  {
    this.outer = activity;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
