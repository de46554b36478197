/*
 * Runnable that removes dialog 3 and then shows the unable_to_get_track_info string in a toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206135_f22f462f32_UnableToGetTrackInfoRunnable
	implements Runnable
{

	final Shoutcastradio_1615206135_f22f462f32 outer;

	Shoutcastradio_1615206135_f22f462f32_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206135_f22f462f32 shoutcastradio_1615206135_f22f462f)
	{
		super();
		outer = shoutcastradio_1615206135_f22f462f;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// The literal 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
