/*
 * Listens to a StreamInfoTask on behalf of one activity and audio item. A result is passed, with
 * that item, to the activity's static showStreamInfo helper. An error is handled only by the code
 * check in onError.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205775_d23f258f42_StreamInfoResultListener implements StreamInfoTask.ResultListener
{

	Shoutcastradio_1615205775_d23f258f42_StreamInfoResultListener(Shoutcastradio_1615205775_d23f258f42 activity,
			AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void onError(String message, int errorCode)
	{
		// Only codes -3 and -1 keep the message in lastBadHtml; any other error code is ignored.
		if (errorCode == -3 || errorCode == -1)
			activity.lastBadHtml = message;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		// The item captured at construction is passed along; nothing is read back from the
		// activity to choose it.
		Shoutcastradio_1615205775_d23f258f42.showStreamInfo(activity, item, streamInfo);
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
	final AudioItem item;
}
