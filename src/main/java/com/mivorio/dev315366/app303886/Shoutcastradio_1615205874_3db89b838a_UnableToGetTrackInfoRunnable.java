/*
 * A Runnable, so whoever posts it decides when it runs; it removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205874_3db89b838a_UnableToGetTrackInfoRunnable implements Runnable {
  final Shoutcastradio_1615205874_3db89b838a outer;
  Shoutcastradio_1615205874_3db89b838a_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205874_3db89b838a activity) {
    this.outer = activity;
  }

  @Override
  public final void run() {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
  }

}
