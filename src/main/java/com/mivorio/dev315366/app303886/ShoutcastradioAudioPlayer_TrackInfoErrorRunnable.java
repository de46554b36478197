/*
 * Removes dialog 3 and shows the unable_to_get_track_info toast; the literal 1 passed as the
 * duration is Toast.LENGTH_LONG.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class ShoutcastradioAudioPlayer_TrackInfoErrorRunnable implements Runnable {
     final ShoutcastradioAudioPlayer owner;

	ShoutcastradioAudioPlayer_TrackInfoErrorRunnable(ShoutcastradioAudioPlayer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
