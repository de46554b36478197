/*
 * Listener for the stream-info task of one item. A result goes to the owner's showTrackInfo
 * together with that item. For error codes -3 and -1 only, the html text is kept in lastBadHtml,
 * and other codes are dropped.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206283_034d7bcce3_TrackResolveListener implements StreamInfoTask2.ResultListener
{
	final Shoutcastradio_1615206283_034d7bcce3 owner;
	final AudioItem item;
	
	Shoutcastradio_1615206283_034d7bcce3_TrackResolveListener (Shoutcastradio_1615206283_034d7bcce3 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(StreamInfo result)
	{
		owner.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String html, int code)
	{
		if (code == -3 || code == -1)
			owner.lastBadHtml = html;
	}
}
