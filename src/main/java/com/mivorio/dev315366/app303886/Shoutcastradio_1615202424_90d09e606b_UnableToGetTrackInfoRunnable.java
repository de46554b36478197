/*
 * Runnable that dismisses dialog 3 and shows a long toast saying track info is unavailable.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202424_90d09e606b_UnableToGetTrackInfoRunnable
	implements Runnable
{
	Shoutcastradio_1615202424_90d09e606b_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202424_90d09e606b mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// The literal 1 has the value of Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Shoutcastradio_1615202424_90d09e606b activity;
}
