/*
 * Handles a failed track-info lookup by removing the activity's dialog 3 and showing a long toast
 * with the unable_to_get_track_info string.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615201496_45378a7110_TrackInfoFailure implements Runnable {
	final Shoutcastradio_1615201496_45378a7110 activity;
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	Shoutcastradio_1615201496_45378a7110_TrackInfoFailure(Shoutcastradio_1615201496_45378a7110 activity) {
		this.activity = activity;
	}
}
