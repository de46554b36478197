/*
 * Runnable that removes dialog 3 and then shows unable_to_get_track_info as a long toast on the
 * activity.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206186_3c40a6202f_UnableToGetTrackInfoRunnable implements Runnable {
	final /* synthetic */ Shoutcastradio_1615206186_3c40a6202f activity;

	Shoutcastradio_1615206186_3c40a6202f_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206186_3c40a6202f activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Removed first, so dialog 3 is not left open over the toast.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
