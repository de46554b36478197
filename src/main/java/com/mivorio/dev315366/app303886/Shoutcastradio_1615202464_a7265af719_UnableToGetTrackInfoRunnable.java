package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a long toast reporting that track info could not be
 * obtained; no activity field is changed.
 */
final class Shoutcastradio_1615202464_a7265af719_UnableToGetTrackInfoRunnable implements Runnable {
   final Shoutcastradio_1615202464_a7265af719 activity;
   
   Shoutcastradio_1615202464_a7265af719_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202464_a7265af719 activity_) {
      this.activity = activity_;
   }
   
   @Override
   public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
