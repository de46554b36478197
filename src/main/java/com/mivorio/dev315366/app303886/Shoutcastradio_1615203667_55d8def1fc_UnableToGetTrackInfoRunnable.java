/*
 * On a failed track-info lookup, removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text; nothing else on the activity changes.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203667_55d8def1fc_UnableToGetTrackInfoRunnable implements Runnable {
	
	final Shoutcastradio_1615203667_55d8def1fc activity;
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Shoutcastradio_1615203667_55d8def1fc_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203667_55d8def1fc activity) {
		this.activity = activity;
	}
}
