/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, without setting
 * any track info field or showing dialog 2.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202530_b91dbaebd7_UnableToGetTrackInfoRunnable implements Runnable
{

	Shoutcastradio_1615202530_b91dbaebd7_UnableToGetTrackInfoRunnable (Shoutcastradio_1615202530_b91dbaebd7 activity)
	{
		owner = activity;
	}

	final Shoutcastradio_1615202530_b91dbaebd7 owner;

	@Override
	public final void run ()
	{
		owner.removeDialog (3);
		Toast.makeText (owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
	}
}
