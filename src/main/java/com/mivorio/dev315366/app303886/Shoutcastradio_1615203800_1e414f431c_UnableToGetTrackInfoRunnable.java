/*
 * After a failed track-info lookup, removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text; the track-info fields and flag stay unchanged.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203800_1e414f431c_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615203800_1e414f431c activity;
	
	Shoutcastradio_1615203800_1e414f431c_UnableToGetTrackInfoRunnable(
			Shoutcastradio_1615203800_1e414f431c activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// 3: the "getting track info" dialog
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
