/*
 * Listener for one AudioItem. onResult passes the StreamInfo and the item to the activity's
 * showTrackInfo, and onError stores its string in lastBadHtml only when the code is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206239_76de5563c0_StreamInfoResultListener implements StreamInfoRequest.ResultListener {
	final Shoutcastradio_1615206239_76de5563c0 activity;
	final AudioItem item;
	
	Shoutcastradio_1615206239_76de5563c0_StreamInfoResultListener(Shoutcastradio_1615206239_76de5563c0 outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(StreamInfo result) {
		activity.showTrackInfo(item, result);
	}
	
	@Override
	public final void onError(String result, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			activity.lastBadHtml = result;
		}
	}
};
