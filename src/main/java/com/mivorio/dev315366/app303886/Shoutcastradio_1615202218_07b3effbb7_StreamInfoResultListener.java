package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202218_07b3effbb7_StreamInfoResultListener
	implements StreamInfoTask2.ResultListener
{
	final AudioItem item;
	final Shoutcastradio_1615202218_07b3effbb7 activity;
	
	Shoutcastradio_1615202218_07b3effbb7_StreamInfoResultListener(Shoutcastradio_1615202218_07b3effbb7 activity_audiomain, AudioItem audioitem)
	{
		activity = activity_audiomain;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		activity.showTrackInfo(item, ShoutcastStatus.of(streaminfo));
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only error codes -3 and -1 keep their message for the activity; every other error is
		// ignored here.
		if (i == -3 || i == -1)
			activity.lastBadHtml = s;
	}
}
