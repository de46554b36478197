/*
 * Listener for a StreamInfoTask2 request on one item. A result goes to the activity's
 * showTrackInfoDialog with that item; an error only stores its text.
 */
package com.mivorio.dev315366.app303886;

class Shoutcastradio_1615199562_ff5a239b75_StreamInfoResultListener implements
		StreamInfoTask2.ResultListener {
	private final Shoutcastradio_1615199562_ff5a239b75 activity;
	private final AudioItem item;

	Shoutcastradio_1615199562_ff5a239b75_StreamInfoResultListener(
			final Shoutcastradio_1615199562_ff5a239b75 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		activity.showTrackInfoDialog(item, info);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// The switch has no default, so any code besides -1 and -3 changes nothing.
		switch (errorCode) {
		case -1:
		case -3:
			activity.lastBadHtml = errorMessage;
		}
	}
}
