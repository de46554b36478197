package com.mivorio.dev315366.app303886;

/**
 * Adapter for StreamInfoTask2 results: onStreamInfo hands the StreamInfo and its AudioItem to the
 * activity's showTrackInfoPlusMetadata.
 */
final class Shoutcastradio_1615202424_90d09e606b_StreamInfoResultListener implements StreamInfoTask2.ResultListener
{
	Shoutcastradio_1615202424_90d09e606b_StreamInfoResultListener(Shoutcastradio_1615202424_90d09e606b mainActivity, AudioItem audioItem)
	{
		activity = mainActivity;
		item = audioItem;
	}

	@Override
	public final void onFailure(String html, int returnCode)
	{
		// Codes -3 and -1 keep the failing html in lastBadHtml; every other code is dropped.
		if (returnCode == -3 || returnCode == -1)
			activity.lastBadHtml = html;
	}

	@Override
	public final void onStreamInfo(StreamInfo info)
	{
		activity.showTrackInfoPlusMetadata(item, info);
	}

	final Shoutcastradio_1615202424_90d09e606b activity;
	final AudioItem item;
}
