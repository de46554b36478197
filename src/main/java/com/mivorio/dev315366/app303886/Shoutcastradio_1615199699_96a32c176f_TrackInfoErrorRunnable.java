package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Runnable that removes the loading dialog if there's been an error.
 */
final class Shoutcastradio_1615199699_96a32c176f_TrackInfoErrorRunnable implements Runnable {

    final Shoutcastradio_1615199699_96a32c176f owner;
    
    Shoutcastradio_1615199699_96a32c176f_TrackInfoErrorRunnable(Shoutcastradio_1615199699_96a32c176f owner) {
        this.owner = owner;
    }

	@Override public void run() {
		// loading dialog
		owner.removeDialog(3);
		// No field or showingTrackInfo changes here. The toast takes the place of the info dialog
		// on this path.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
