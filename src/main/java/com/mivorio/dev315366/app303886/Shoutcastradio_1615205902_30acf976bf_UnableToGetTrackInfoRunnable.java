/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, using the owner
 * as the Context. Whoever posts this Runnable decides when it runs.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205902_30acf976bf_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615205902_30acf976bf activity;

	Shoutcastradio_1615205902_30acf976bf_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205902_30acf976bf activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
