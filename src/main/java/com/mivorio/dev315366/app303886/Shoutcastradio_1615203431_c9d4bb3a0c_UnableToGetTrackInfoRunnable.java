/*
 * Failure path for a track-info lookup: run closes dialog 3 and shows the unable_to_get_track_info
 * string in a long toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203431_c9d4bb3a0c_UnableToGetTrackInfoRunnable implements Runnable {

	final Shoutcastradio_1615203431_c9d4bb3a0c activity;

	Shoutcastradio_1615203431_c9d4bb3a0c_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203431_c9d4bb3a0c activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.removeDialog(3);
		// The activity is also the toast's context.
		Toast.makeText(activity, com.mivorio.dev315366.app303886.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
