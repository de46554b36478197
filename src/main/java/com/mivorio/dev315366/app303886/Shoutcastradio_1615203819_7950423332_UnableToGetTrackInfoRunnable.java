/*
 * Handles a failed track-info lookup by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string. The activity is the toast's Context, and its trackInfo fields,
 * info task and pending item are left as they were.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203819_7950423332_UnableToGetTrackInfoRunnable implements Runnable {
   Shoutcastradio_1615203819_7950423332_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203819_7950423332 activity) {
         super();
         outer = activity;
      }

      @Override
      public final void run() {
         outer.removeDialog(3);
         // Only dialog 3 is closed; no info dialog opens.
         Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
   final Shoutcastradio_1615203819_7950423332 outer;
}
