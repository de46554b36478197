/*
 * Reports a failed track-info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text, using the activity as context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

class Shoutcastradio_1615199562_ff5a239b75_UnableToGetTrackInfoRunnable implements Runnable {
	private final Shoutcastradio_1615199562_ff5a239b75 activity;

	Shoutcastradio_1615199562_ff5a239b75_UnableToGetTrackInfoRunnable(
			final Shoutcastradio_1615199562_ff5a239b75 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG);
		toast.show();
	}
}
