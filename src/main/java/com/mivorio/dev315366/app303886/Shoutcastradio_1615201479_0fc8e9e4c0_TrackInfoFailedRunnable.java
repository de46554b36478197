/*
 * Closes dialog 3 on the given activity, then shows the unable_to_get_track_info resource as a
 * Toast of LENGTH_LONG; no track-info state is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Shows that getting track info failed.
 */
final class Shoutcastradio_1615201479_0fc8e9e4c0_TrackInfoFailedRunnable implements Runnable
{
	final Shoutcastradio_1615201479_0fc8e9e4c0 radio;

	Shoutcastradio_1615201479_0fc8e9e4c0_TrackInfoFailedRunnable(final Shoutcastradio_1615201479_0fc8e9e4c0 shoutcastRadio)
	{
		radio = shoutcastRadio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
