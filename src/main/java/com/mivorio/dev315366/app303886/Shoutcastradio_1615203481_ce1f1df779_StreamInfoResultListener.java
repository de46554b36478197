/*
 * Routes a stream-info result for one item. Success calls the activity's showTrackInfo with the
 * item, and an error only records text for codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203481_ce1f1df779_StreamInfoResultListener implements StreamInfoTask2.ResultListener 
{
	final Shoutcastradio_1615203481_ce1f1df779 activity;

	Shoutcastradio_1615203481_ce1f1df779_StreamInfoResultListener(final Shoutcastradio_1615203481_ce1f1df779 outer, final AudioItem item)
	{
		super();
		this.activity = outer;
		this.item = item;
	}


	private final AudioItem item;

	@Override
	public void onStreamInfo(StreamInfo info) {
		activity.showTrackInfo(item, info);
	}


	@Override
	public void onStreamInfoError(String contentType, int statusCode) {
		// Keep the response for the status codes -3 and -1
		if (statusCode == -3 || statusCode == -1) {
			// The value stored in lastBadHtml is the parameter named contentType.
			activity.lastBadHtml = contentType;
		}
	}
}
