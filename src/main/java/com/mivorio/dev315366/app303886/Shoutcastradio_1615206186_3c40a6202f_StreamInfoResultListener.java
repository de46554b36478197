/*
 * Listener for one AudioItem. onStreamInfo passes the result and the item to the activity's
 * showTrackInfo, and onStatus stores its string in lastBadHtml only for statuses -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206186_3c40a6202f_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
	final /* synthetic */ Shoutcastradio_1615206186_3c40a6202f activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1615206186_3c40a6202f_StreamInfoResultListener(Shoutcastradio_1615206186_3c40a6202f activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		this.activity.showTrackInfo(this.item, streamInfo);
	}

	@Override
	public final void onStatus(String tag, int status) {
		if (status == -3 || status == -1) {
			this.activity.lastBadHtml = tag;
		}
	}
}
