package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Shoutcastradio_1615203667_55d8def1fc_UnableToGetTrackInfoRunnable implements Runnable {
	
	final Shoutcastradio_1615203667_55d8def1fc this$0;
	
	@Override
	public final void run() {
		this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	Shoutcastradio_1615203667_55d8def1fc_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203667_55d8def1fc mainactivity) {
		this$0 = mainactivity;
	}
}
