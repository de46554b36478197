/*
 * Passes a StreamInfoTask2 result for one AudioItem to the activity. onStreamInfo wraps the
 * StreamInfo with ShoutcastStatus.of before calling showTrackInfo, and onError saves source in
 * lastBadHtml only for codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202218_07b3effbb7_StreamInfoResultListener
	implements StreamInfoTask2.ResultListener
{
	final AudioItem item;
	final Shoutcastradio_1615202218_07b3effbb7 activity;
	
	Shoutcastradio_1615202218_07b3effbb7_StreamInfoResultListener(Shoutcastradio_1615202218_07b3effbb7 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		activity.showTrackInfo(item, ShoutcastStatus.of(streamInfo));
	}

	@Override
	public final void onError(String source, int code)
	{
		if (code == -3 || code == -1)
			activity.lastBadHtml = source;
	}
}
