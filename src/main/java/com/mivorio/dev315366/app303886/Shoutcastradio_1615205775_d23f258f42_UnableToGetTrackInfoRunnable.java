/*
 * On a failed track-info lookup, it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string. No track-info field is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205775_d23f258f42_UnableToGetTrackInfoRunnable implements Runnable
{

	Shoutcastradio_1615205775_d23f258f42_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205775_d23f258f42 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
}
