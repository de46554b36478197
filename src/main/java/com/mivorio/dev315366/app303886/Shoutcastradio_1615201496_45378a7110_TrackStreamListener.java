/*
 * Passes a fetched StreamInfo for an AudioItem to the activity's showTrackInfo. On an error, it
 * keeps the returned HTML in lastBadHtml only for error codes -3 and -1 and ignores other codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201496_45378a7110_TrackStreamListener implements StreamInfoFetcher.ResultListener {
	final Shoutcastradio_1615201496_45378a7110 activity;
	private final AudioItem item;
	@Override
	public final void onStreamInfo(StreamInfo streaminfo) {
		activity.showTrackInfo(item, streaminfo);
	}
	@Override
	public final void onError(String html, int errorCode) {
		if (errorCode == -3 || errorCode == -1) activity.lastBadHtml = html;
	}
	Shoutcastradio_1615201496_45378a7110_TrackStreamListener(Shoutcastradio_1615201496_45378a7110 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}
}
