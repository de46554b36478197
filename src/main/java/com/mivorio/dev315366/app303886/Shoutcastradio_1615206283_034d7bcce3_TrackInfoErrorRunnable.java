/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows unable_to_get_track_info
 * as a long toast, changing no trackInfo field.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206283_034d7bcce3_TrackInfoErrorRunnable implements Runnable
{
	final Shoutcastradio_1615206283_034d7bcce3 owner;
	
	Shoutcastradio_1615206283_034d7bcce3_TrackInfoErrorRunnable (Shoutcastradio_1615206283_034d7bcce3 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Remove the dialog
		owner.removeDialog(3);

		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
