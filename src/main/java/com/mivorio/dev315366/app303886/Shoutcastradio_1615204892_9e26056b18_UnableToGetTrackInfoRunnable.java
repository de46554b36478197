/*
 * Closes dialog 3 and shows a long toast with unable_to_get_track_info when track info could not
 * be obtained. Nothing else in the activity changes.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615204892_9e26056b18_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615204892_9e26056b18 outer;

	Shoutcastradio_1615204892_9e26056b18_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615204892_9e26056b18 activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
