/*
 * Listener that hands a StreamInfo for one item to the activity's showTrackInfo, and keeps the
 * html string in lastBadHtml for codes -3 and -1 only.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201534_79f189dd26_StreamInfoResultListener implements StreamInfoFetcher.Listener {
	final AudioItem item;
	final Shoutcastradio_1615201534_79f189dd26 activity;

	Shoutcastradio_1615201534_79f189dd26_StreamInfoResultListener(Shoutcastradio_1615201534_79f189dd26 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		this.activity.showTrackInfo(this.item, info);
	}

	@Override
	public final void onError(String html, int code) {
		if(code == -3 || code == -1) {
			this.activity.lastBadHtml = html;
		}

	}
}
