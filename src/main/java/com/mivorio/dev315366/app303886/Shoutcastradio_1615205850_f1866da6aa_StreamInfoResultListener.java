/*
 * Listener on a MetadataRequest for one activity and item. onResult hands the item and Metadata to
 * the static showStreamInfo helper. onStatus stores the message in lastBadHtml only for status -3
 * or -1; other statuses are ignored.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205850_f1866da6aa_StreamInfoResultListener
	implements MetadataRequest.ResultListener
{

	final Shoutcastradio_1615205850_f1866da6aa activity;

	private final AudioItem item;

	@Override
	public final void onResult(Metadata result)
	{
	    Shoutcastradio_1615205850_f1866da6aa.showStreamInfo(activity, item, result);
	}

	@Override
	public final void onStatus(String message, int status)
	{
		if (status == -3 || status == -1)
		    activity.lastBadHtml = message;
	}

	Shoutcastradio_1615205850_f1866da6aa_StreamInfoResultListener(Shoutcastradio_1615205850_f1866da6aa activity, AudioItem audioItem)
	{
	    this.activity = activity;
	    item = audioItem;
	}
}
