/*
 * Reports a failed track-info lookup by closing dialog 3 and showing a long toast with
 * unable_to_get_track_info. No trackInfo field is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203881_e4a255c1fe_UnableToGetTrackInfoRunnable implements Runnable {

	Shoutcastradio_1615203881_e4a255c1fe_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203881_e4a255c1fe activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1615203881_e4a255c1fe activity;
}
