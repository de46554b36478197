package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205775_d23f258f42_StreamInfoResultListener implements StreamInfoTask.ResultListener
{

	Shoutcastradio_1615205775_d23f258f42_StreamInfoResultListener(Shoutcastradio_1615205775_d23f258f42 audioplayerview,
			AudioItem audioitem)
	{
		activity = audioplayerview;
		item = audioitem;
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 keep the message in lastBadHtml; any other error code is ignored.
		if (i == -3 || i == -1)
			activity.lastBadHtml = s;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		// The stream info is passed on together with the item this listener was created for.
		Shoutcastradio_1615205775_d23f258f42.showStreamInfo(activity, item, streaminfo);
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
	final AudioItem item;
}
