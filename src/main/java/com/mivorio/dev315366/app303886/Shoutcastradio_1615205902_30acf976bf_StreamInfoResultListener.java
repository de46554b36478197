/*
 * Passes a fetched StreamInfo for one AudioItem to the owner's static showStreamInfo. On error,
 * only the codes -3 and -1 keep the message in lastBadHtml, replacing any earlier one; other codes
 * are ignored.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205902_30acf976bf_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
	final Shoutcastradio_1615205902_30acf976bf activity;
	final com.mivorio.dev315366.app303886.AudioItem item;

	Shoutcastradio_1615205902_30acf976bf_StreamInfoResultListener(
			Shoutcastradio_1615205902_30acf976bf activity, com.mivorio.dev315366.
			app303886.AudioItem audioItem)
	{
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(StreamInfo info)
	{
		Shoutcastradio_1615205902_30acf976bf.showStreamInfo(this.activity, this.item, info);
	}

	@Override
	public final void onError(String msg, int errorCode)
	{
		if ((errorCode == -3) || (errorCode == -1)) {
			this.activity.lastBadHtml = msg;
		}
	}
}
