/*
 * Applies a finished track info lookup for one AudioItem to the owner's fields and replaces dialog
 * 3 with dialog 2. A null TrackInfo leaves artist, album and year as empty strings.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205690_1a1fecdbc5_TrackInfoCallback implements InfoCallback
{
	
	Shoutcastradio_1615205690_1a1fecdbc5_TrackInfoCallback(final Shoutcastradio_1615205690_1a1fecdbc5 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		owner.removeDialog(3);
		owner.clearInfoTask();
		owner.trackInfoTitle = item.title;
		if (info != null)
		{
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.resetTrackInfoScroll();
		owner.showingTrackInfo = true;
		// Unlike the empty-info runnable, this path clears the pending item after the fields and
		// flag are set.
		owner.clearPendingItem();
		owner.showDialog(2);
	}
	
	final Shoutcastradio_1615205690_1a1fecdbc5 owner;
	
	final AudioItem item;
}
