/*
 * Stream info listener bound to one AudioItem. A result goes to the activity's static
 * showStreamInfo together with that item, and a message is kept in lastBadHtml only when its code
 * is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206090_edf23ed23a_StreamInfoResultListener
		implements StreamInfoTask2.ResultListener {
	final Shoutcastradio_1615206090_edf23ed23a activity;
	final AudioItem item;

	Shoutcastradio_1615206090_edf23ed23a_StreamInfoResultListener (
			Shoutcastradio_1615206090_edf23ed23a outerInstance,
			AudioItem item) {
		activity = outerInstance;
		this.item = item;
	}

	@Override
	public final void onStreamInfo (StreamInfo info)  {
		Shoutcastradio_1615206090_edf23ed23a.showStreamInfo (activity, item, info);
	}

	@Override
	public final void onMessage (String message, int code)  {
		if (code == -3 || code == -1) {
			activity.lastBadHtml = message;
		}
	}
}
