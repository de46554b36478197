/*
 * A Runnable that removes dialog 3 from the owner and then shows unable_to_get_track_info as a
 * long toast, with the owner as the toast's context.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205690_1a1fecdbc5_UnableToGetTrackInfoRunnable implements java.lang.Runnable
{
	
	Shoutcastradio_1615205690_1a1fecdbc5_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615205690_1a1fecdbc5 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Shoutcastradio_1615205690_1a1fecdbc5 owner;
}
