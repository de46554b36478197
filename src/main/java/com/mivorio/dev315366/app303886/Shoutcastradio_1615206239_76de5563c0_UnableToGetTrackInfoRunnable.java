package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206239_76de5563c0_UnableToGetTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615206239_76de5563c0 this$0;
	
	Shoutcastradio_1615206239_76de5563c0_UnableToGetTrackInfoRunnable(Shoutcastradio_1615206239_76de5563c0 outer) {
		this.this$0 = outer;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is closed before the toast so the failure message is not hidden behind it.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
