package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Failure path of the track info lookup. It changes no track info field and never opens dialog 2.
 */
final class Shoutcastradio_1615205619_3b30436136_UnableToGetTrackInfoRunnable implements Runnable
	{
		final Shoutcastradio_1615205619_3b30436136 owner;

		Shoutcastradio_1615205619_3b30436136_UnableToGetTrackInfoRunnable(Shoutcastradio_1615205619_3b30436136 mainActivity)
		{
			owner = mainActivity;
		}

		@Override
		public final void run()
		{
			owner.removeDialog(3);
			// The loading dialog is removed first so the message is not hidden behind it.
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
