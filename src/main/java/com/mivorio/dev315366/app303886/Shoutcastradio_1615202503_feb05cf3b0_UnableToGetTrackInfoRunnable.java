package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final
class Shoutcastradio_1615202503_feb05cf3b0_UnableToGetTrackInfoRunnable implements java.lang.Runnable {
	 
	@Override
	public final void run() {
		// Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG), with no track
		// info dialog.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}

	Shoutcastradio_1615202503_feb05cf3b0_UnableToGetTrackInfoRunnable(Shoutcastradio_1615202503_feb05cf3b0 arg1) {					 
		this.activity = arg1;
	}

	final Shoutcastradio_1615202503_feb05cf3b0 activity;
}
