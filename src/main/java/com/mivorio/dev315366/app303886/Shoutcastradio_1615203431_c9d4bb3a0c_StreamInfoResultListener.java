/*
 * Receives the result of a stream-info parse for one item. A successful StreamInfo goes to the
 * activity's startTrackInfo together with that item, and errors are only recorded.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203431_c9d4bb3a0c_StreamInfoResultListener implements StreamInfoParser.ResultListener {

	final Shoutcastradio_1615203431_c9d4bb3a0c activity;

	final AudioItem item;

	Shoutcastradio_1615203431_c9d4bb3a0c_StreamInfoResultListener(Shoutcastradio_1615203431_c9d4bb3a0c activity, AudioItem audioItem) {
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.startTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String html, int errorCode) {
		// Any other error code leaves lastBadHtml as it was and has no other effect.
		if (errorCode == -3 ||
				errorCode == -1) {
			// Remember the html that produced this error.
			activity.lastBadHtml = html;
		}
	}
}
