/*
 * StreamInfoTask2 listener bound to one activity and AudioItem. onResult forwards the item and the
 * StreamInfo to the static showStreamInfo. onError only keeps the message in lastBadHtml, and only
 * when the type is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final
class Shoutcastradio_1615202503_feb05cf3b0_StreamInfoResultListener implements StreamInfoTask2.ResultListener {

@Override
final
public void onResult(StreamInfo streamInfo) {
	Shoutcastradio_1615202503_feb05cf3b0.showStreamInfo(this.activity, this.item, streamInfo);
}

@Override
final
public void onError(String message, int type) {
	if ((type == -3) || (type == -1))
		this.activity.lastBadHtml = message;
}

	Shoutcastradio_1615202503_feb05cf3b0_StreamInfoResultListener(Shoutcastradio_1615202503_feb05cf3b0 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	final Shoutcastradio_1615202503_feb05cf3b0 activity;

	final AudioItem item;
}
