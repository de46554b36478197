/*
 * Implements StreamInfoTask2.ResolveListener for one AudioItem. A resolved StreamInfo goes to the
 * activity's showTrackInfoDialog together with that item. A resolve error stores its html in
 * lastBadHtml when errorCode is -3 or -1, and any other code is ignored.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202530_b91dbaebd7_StreamInfoResultListener implements StreamInfoTask2.ResolveListener
{
	final AudioItem item;
	
	Shoutcastradio_1615202530_b91dbaebd7_StreamInfoResultListener (Shoutcastradio_1615202530_b91dbaebd7 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	final Shoutcastradio_1615202530_b91dbaebd7 owner;

	@Override
	public final void onResolved (StreamInfo streamInfo)
	{
		owner.showTrackInfoDialog (item, streamInfo);
	}

	@Override
	public final void onResolveError (String html, int errorCode)
	{
		if ((errorCode == -3) || (errorCode == -1)) {
			owner.lastBadHtml = html;
		}
	}
}
