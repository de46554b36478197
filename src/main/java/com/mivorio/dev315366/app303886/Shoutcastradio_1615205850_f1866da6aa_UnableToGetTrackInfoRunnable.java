/*
 * Failure path: it removes dialog 3 and shows a long toast with the unable_to_get_track_info
 * string. The activity's track-info state stays as it was.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205850_f1866da6aa_UnableToGetTrackInfoRunnable
	implements Runnable
{

	final Shoutcastradio_1615205850_f1866da6aa activity;

	@Override
	public final void run()
	{
	    activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Shoutcastradio_1615205850_f1866da6aa_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205850_f1866da6aa activity)
	{
	    this.activity = activity;
	}
}
