/*
 * Listener given to StreamInfoTask2 for one AudioItem. A successful StreamInfo is passed with that
 * item to the activity's static showStreamInfo. A status report changes nothing except
 * lastBadHtml, which takes the message when the code is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202484_346992c593_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
	final /* synthetic */ Shoutcastradio_1615202484_346992c593 outer;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1615202484_346992c593_StreamInfoResultListener(Shoutcastradio_1615202484_346992c593 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}


	@Override
	public final void onStreamInfo(StreamInfo info) {
		Shoutcastradio_1615202484_346992c593.showStreamInfo(outer, item, info);
	}

	@Override
	public final void onStatus(String message, int statusCode) {
		// Only status codes -3 and -1 record the failed URL; any other code is ignored.
		switch (statusCode) {
		case -3:
			outer.lastBadHtml = message;
			break;
		case -1:
			outer.lastBadHtml = message;
			break;
		}

	}

}
