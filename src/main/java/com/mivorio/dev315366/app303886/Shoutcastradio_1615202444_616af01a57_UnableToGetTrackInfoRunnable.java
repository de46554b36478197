package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a long toast that track info could not be fetched,
 * leaving the track info state unchanged.
 */
final class Shoutcastradio_1615202444_616af01a57_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615202444_616af01a57 activity;

	Shoutcastradio_1615202444_616af01a57_UnableToGetTrackInfoRunnable(
			Shoutcastradio_1615202444_616af01a57 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}
}
