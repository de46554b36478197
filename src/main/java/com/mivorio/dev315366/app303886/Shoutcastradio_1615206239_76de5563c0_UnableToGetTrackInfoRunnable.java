/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows unable_to_get_track_info
 * as a long toast, changing no trackInfo field.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206239_76de5563c0_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615206239_76de5563c0 activity;
	
	Shoutcastradio_1615206239_76de5563c0_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206239_76de5563c0 outer) {
		this.activity = outer;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
