/*
 * Forwards a stream-info result for the captured item to the activity's static showStreamInfo, and
 * keeps page-load error text for two codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203667_55d8def1fc_StreamInfoResultListener implements StreamInfoTask2.ResultListener {

	final Shoutcastradio_1615203667_55d8def1fc activity;
	final AudioItem item;

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		Shoutcastradio_1615203667_55d8def1fc.showStreamInfo(activity, item, streamInfo);
	}

	@Override
	public final void onPageLoadError(String shoutCastHtml, int pageLoadError) {
		// For any other code the text is discarded and lastBadHtml is left untouched.
		if (pageLoadError == -3 || pageLoadError == -1) {
			activity.lastBadHtml = shoutCastHtml;
		}
	}

	Shoutcastradio_1615203667_55d8def1fc_StreamInfoResultListener(Shoutcastradio_1615203667_55d8def1fc activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
}
