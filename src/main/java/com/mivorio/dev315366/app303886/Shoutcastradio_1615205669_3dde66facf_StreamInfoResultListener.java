/*
 * Passes a StreamResolver result for one AudioItem on to the activity's fetchTrackInfo, and on
 * error may store the message in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205669_3dde66facf_StreamInfoResultListener implements StreamResolver.ResultListener {
	final Shoutcastradio_1615205669_3dde66facf activity;
	final AudioItem item;

	Shoutcastradio_1615205669_3dde66facf_StreamInfoResultListener(Shoutcastradio_1615205669_3dde66facf activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String errormsg, int responsecode) {
		// Only codes -3 and -1 keep the message; any other code leaves the switch with no effect.
		switch (responsecode) {
		case -3:
		case -1:
			activity.lastBadHtml = errormsg;
			break;
		}

	}

	@Override
	public final void onResolved(StreamInfo streamInfo) {
		// The info dialog opens with the resolved stream's statistics.
		activity.fetchTrackInfo(item, streamInfo);
	}
}
