/*
 * Failure path for a track-info lookup: run removes dialog 3 and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203481_ce1f1df779_UnableToGetTrackInfoRunnable implements Runnable
{
	final Shoutcastradio_1615203481_ce1f1df779 activity;

	Shoutcastradio_1615203481_ce1f1df779_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615203481_ce1f1df779 outer)
	{
		super();
		this.activity = outer;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
