package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202530_b91dbaebd7_ShowEmptyTrackInfoRunnable implements Runnable
{
	Shoutcastradio_1615202530_b91dbaebd7_ShowEmptyTrackInfoRunnable (Shoutcastradio_1615202530_b91dbaebd7 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	final Shoutcastradio_1615202530_b91dbaebd7 owner;

	final AudioItem item;

	@Override
	public final void run ()
	{
		owner.removeDialog (3);
		owner.trackInfoTask = null;
		// The pending item is cleared before the fields below are set, the reverse of the order in
		// TrackInfoCallback.
		owner.pendingTrackInfoItem = null;
		owner.trackInfoTitle = item.title;
		// Artist, album, year and shoutcast are blanked so no values from an earlier item remain.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// Scroll is reset to 0 so dialog 2 starts at the top for this item.
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog (2);
	}
}
