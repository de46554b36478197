/*
 * Hands a StreamInfoTask2 result for one AudioItem to the activity's static showStreamInfo
 * together with that item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202330_9dc1515823_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    
	final Shoutcastradio_1615202330_9dc1515823 activity;
	final AudioItem item;

	Shoutcastradio_1615202330_9dc1515823_StreamInfoResultListener(
			Shoutcastradio_1615202330_9dc1515823 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		Shoutcastradio_1615202330_9dc1515823.showStreamInfo(
				activity, item, streamInfo);
	}

	@Override
	public final void onError(String message, int code) {

		// Only codes -3 and -1 keep the message in lastBadHtml; any other code is dropped.
		if (code == -3 || code == -1) {
			activity.lastBadHtml = message;
		}
	}

}
