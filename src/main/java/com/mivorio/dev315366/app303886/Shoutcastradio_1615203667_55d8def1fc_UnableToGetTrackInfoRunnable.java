package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Shoutcastradio_1615203667_55d8def1fc_UnableToGetTrackInfoRunnable implements Runnable {
	
	final Shoutcastradio_1615203667_55d8def1fc activity;
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	Shoutcastradio_1615203667_55d8def1fc_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203667_55d8def1fc mainactivity) {
		activity = mainactivity;
	}
}
