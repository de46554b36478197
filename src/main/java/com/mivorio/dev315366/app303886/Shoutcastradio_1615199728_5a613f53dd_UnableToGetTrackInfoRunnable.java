package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615199728_5a613f53dd_UnableToGetTrackInfoRunnable implements Runnable {
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd this$0;

    Shoutcastradio_1615199728_5a613f53dd_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615199728_5a613f53dd this$0) {
        this.this$0 = this$0;
    }

	/**
	 * Closes dialog 3 and shows a long toast saying track info could not be fetched; no track
	 * dialog is opened.
	 */
	@Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
