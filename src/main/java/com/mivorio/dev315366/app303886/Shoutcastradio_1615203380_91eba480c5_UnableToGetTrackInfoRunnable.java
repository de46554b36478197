/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast. It
 * opens no other dialog and changes no track info field.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203380_91eba480c5_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203380_91eba480c5 outer;
    
    Shoutcastradio_1615203380_91eba480c5_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203380_91eba480c5 activity)
    {
        this.outer = activity;
    }
    
   @Override
   public final void run() {
    	// Dialog 3 is removed before the toast is queued, so it is gone by the time the message
    	// shows.
    	outer.removeDialog(3);

    	// sorry, but we can't do this
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
