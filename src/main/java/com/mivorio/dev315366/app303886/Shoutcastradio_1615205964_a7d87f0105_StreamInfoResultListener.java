/*
 * Hands the StreamInfo for one AudioItem to the owner's static showStreamInfo. On error, the
 * status codes -3 and -1 keep the HTML in lastBadHtml, replacing any earlier copy; any other code
 * is ignored and nothing is reported.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205964_a7d87f0105_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
	final Shoutcastradio_1615205964_a7d87f0105 activity;
	final AudioItem item;

	Shoutcastradio_1615205964_a7d87f0105_StreamInfoResultListener(Shoutcastradio_1615205964_a7d87f0105 shoutcastRadioActivity,
			AudioItem trackItem) {
		this.activity = shoutcastRadioActivity;
		this.item = trackItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		Shoutcastradio_1615205964_a7d87f0105.showStreamInfo(this.activity, this.item, streamInfo);
	}

	@Override
	public final void onError(String html, int statusCode) {
		if ((statusCode == -3) || (statusCode == -1)) {
			this.activity.lastBadHtml = html;
		}
	}
}
