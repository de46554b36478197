package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615204892_9e26056b18_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615204892_9e26056b18 outer;

	Shoutcastradio_1615204892_9e26056b18_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615204892_9e26056b18 shoutcastradio_1615204892_9e26056b) {
		outer = shoutcastradio_1615204892_9e26056b;
	}

	@Override
	public final void run() {
		// Removes dialog 3 before the toast appears.
		outer.removeDialog(3);
		// The value 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
