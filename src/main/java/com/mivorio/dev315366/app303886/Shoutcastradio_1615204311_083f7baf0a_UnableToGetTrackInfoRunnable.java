/*
 * Handles a failed lookup by closing dialog 3 and showing a long toast with
 * unable_to_get_track_info. It changes no other activity state.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615204311_083f7baf0a_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615204311_083f7baf0a activity;

	Shoutcastradio_1615204311_083f7baf0a_UnableToGetTrackInfoRunnable(
		Shoutcastradio_1615204311_083f7baf0a activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, com.mivorio.dev315366.app303886.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
