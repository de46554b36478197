/*
 * Forwards StreamInfoTask2 results for one AudioItem to the activity. onResult hands the item and
 * StreamInfo to showTrackInfo. onError keeps the HTML in lastBadHtml only for failure codes -3 and
 * -1 and ignores every other code.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206025_c741574477_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
	final Shoutcastradio_1615206025_c741574477 activity;
	final AudioItem item;

	Shoutcastradio_1615206025_c741574477_StreamInfoResultListener(Shoutcastradio_1615206025_c741574477 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(StreamInfo streamInfo) {
		this.activity.showTrackInfo(this.item, streamInfo);
	}

	@Override
	public final void onError(String html, int failure) {
		if(failure == -3 || failure == -1) {
			this.activity.lastBadHtml = html;
		}
	}
}
