/*
 * Connects StreamInfoTask2.ResolveListener to the owning activity for one AudioItem. A resolved
 * StreamInfo goes to showTrackInfo, and an error keeps its html in lastBadHtml only for codes -3
 * and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205690_1a1fecdbc5_StreamInfoResultListener implements StreamInfoTask2.ResolveListener
{
	
	Shoutcastradio_1615205690_1a1fecdbc5_StreamInfoResultListener(final Shoutcastradio_1615205690_1a1fecdbc5 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResolved(final StreamInfo streamInfo)
	{
		owner.showTrackInfo(item, streamInfo);
	}
	
	@Override
	public final void onError(final String html, final int error)
	{
		switch (error)
		{
			case -3:
			case -1:
				owner.lastBadHtml = html;
				break;
		}
	}
	
	final Shoutcastradio_1615205690_1a1fecdbc5 owner;
	
	final AudioItem item;
}
