package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final
class Shoutcastradio_1615202503_feb05cf3b0_UnableToGetTrackInfoRunnable implements java.lang.Runnable {
	 
	@Override
	public final void run() {
		// Removes dialog 3 and shows a long toast, with no track info dialog.
		this.activity.removeDialog(3);
		// Only dialog 3 is closed; the track info fields and showingTrackInfo keep their earlier
		// values.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Shoutcastradio_1615202503_feb05cf3b0_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202503_feb05cf3b0 activity) {					 
		this.activity = activity;
	}

	final Shoutcastradio_1615202503_feb05cf3b0 activity;
}
