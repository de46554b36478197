/*
 * Runnable used when track info cannot be fetched; it changes no track-info field and uses the
 * activity itself as the Context for the Toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615201534_79f189dd26_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615201534_79f189dd26 activity;

	Shoutcastradio_1615201534_79f189dd26_UnableToGetTrackInfoRunnable(Shoutcastradio_1615201534_79f189dd26 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// Dismisses dialog 3 and shows the failure as a long toast.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
