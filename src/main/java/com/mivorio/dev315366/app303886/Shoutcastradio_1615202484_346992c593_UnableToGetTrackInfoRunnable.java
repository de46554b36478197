/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving every
 * track info field alone and opening no other dialog.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202484_346992c593_UnableToGetTrackInfoRunnable implements Runnable {
	final /* synthetic */ Shoutcastradio_1615202484_346992c593 outer;

	Shoutcastradio_1615202484_346992c593_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202484_346992c593 activity) {
		outer = activity;
	}


	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
