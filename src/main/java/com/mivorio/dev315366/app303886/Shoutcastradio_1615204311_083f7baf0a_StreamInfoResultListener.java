package com.mivorio.dev315366.app303886;

/**
 * Shows the stream's info once it arrives and records an error message for the activity.
 */
final class Shoutcastradio_1615204311_083f7baf0a_StreamInfoResultListener implements StreamInfoLoader.ResultListener {
	final Shoutcastradio_1615204311_083f7baf0a activity;
	final AudioItem item;

	Shoutcastradio_1615204311_083f7baf0a_StreamInfoResultListener(
		Shoutcastradio_1615204311_083f7baf0a activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	/**
	 * The result goes to playStream together with this listener's item. lastBadHtml is not reset,
	 * so an earlier message stays.
	 */
	@Override
	public final void onResult(StreamInfo streamInfo)
	{
		Shoutcastradio_1615204311_083f7baf0a.playStream(activity, item, streamInfo);
	}

	@Override
	public final void onStatus(String s, int i)
	{
		// Only the status codes -3 and -1 store the message; every other code is ignored.
		if (i == -3 || i == -1)
		{
			activity.lastBadHtml = s;
		}
	}
}
