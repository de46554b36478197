/*
 * Opens dialog 2 for an AudioItem without fetched track data. Dialog 3 is removed, infoTask and
 * pendingItem are nulled, and the title and description are copied from the item. Artist, year,
 * album and shoutcast are emptied, trackInfoScrollY is zeroed and showingTrackInfo is set.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202218_07b3effbb7_ShowEmptyTrackInfoRunnable
	implements Runnable
{
	final AudioItem item;
	final Shoutcastradio_1615202218_07b3effbb7 activity;
	
	Shoutcastradio_1615202218_07b3effbb7_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202218_07b3effbb7 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoYear = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
