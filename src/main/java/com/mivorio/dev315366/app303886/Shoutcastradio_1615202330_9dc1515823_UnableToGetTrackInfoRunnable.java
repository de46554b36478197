/*
 * Closes dialog 3 after a failed track info request and shows unable_to_get_track_info in a long
 * toast, changing no trackInfo field.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202330_9dc1515823_UnableToGetTrackInfoRunnable implements Runnable {
    
	final Shoutcastradio_1615202330_9dc1515823 activity;

	Shoutcastradio_1615202330_9dc1515823_UnableToGetTrackInfoRunnable(
			Shoutcastradio_1615202330_9dc1515823 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
	    activity.removeDialog(3);
	    Toast
	    .makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
	    .show();
	}

}
