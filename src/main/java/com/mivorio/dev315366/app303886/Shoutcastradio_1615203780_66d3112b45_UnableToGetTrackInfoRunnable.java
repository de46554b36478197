/*
 * Closes dialog 3 after a failed track-info lookup and shows a long toast with the
 * unable_to_get_track_info text, changing no other activity state.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203780_66d3112b45_UnableToGetTrackInfoRunnable implements Runnable {

	private Shoutcastradio_1615203780_66d3112b45 activity;

	Shoutcastradio_1615203780_66d3112b45_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615203780_66d3112b45 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
