/*
 * Implements StreamInfoTask2.ResolveListener for one AudioItem: a resolved StreamInfo goes to the
 * activity's static showStreamInfo along with that item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202444_616af01a57_StreamInfoResultListener implements StreamInfoTask2.ResolveListener {
	final Shoutcastradio_1615202444_616af01a57 activity;
	final AudioItem item;

	Shoutcastradio_1615202444_616af01a57_StreamInfoResultListener(
			Shoutcastradio_1615202444_616af01a57 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResolved(StreamInfo result) {
		Shoutcastradio_1615202444_616af01a57.showStreamInfo(this.activity, this.item,
				result);
	}

	@Override
	public final void onResolveError(String html, int code) {
		// Only codes -3 and -1 save the html to lastBadHtml; other codes leave it untouched.
		if ((code == -3) || (code == -1))
			this.activity.lastBadHtml = html;
	}
}
