package com.mivorio.dev315366.app303886;

/**
 * Track info callback for one item; title and description always come from the item.
 */
final class Shoutcastradio_1615206283_034d7bcce3_TrackInfoCallback implements InfoCallback
{
	final Shoutcastradio_1615206283_034d7bcce3 owner;
	final AudioItem item;
	
	Shoutcastradio_1615206283_034d7bcce3_TrackInfoCallback (Shoutcastradio_1615206283_034d7bcce3 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track)
	{
		// Remove the dialog
		owner.removeDialog(3);

		// Drop the finished info task
		owner.clearInfoTask();
		
		// Set fields
		owner.trackInfoTitle = item.title;
		// A null track leaves artist, album and year empty, not null, so the dialog gets empty
		// text.
		if (track != null)
		{
			owner.trackInfoArtist= track.artist;
			owner.trackInfoAlbum= track.album;
			owner.trackInfoYear = track.year;
		}
		else
		{
			owner.trackInfoArtist= "";
			owner.trackInfoAlbum= "";
			owner.trackInfoYear = "";
		}
		// Cleared on both paths; the track result does not fill it.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// The track fields are set before resetTrackInfoScroll and showDialog, which come after
		// them.
		owner.resetTrackInfoScroll();
		owner.showingTrackInfo = true;
		owner.clearPendingItem();
		// Last call, so dialog 2 reads every field set above.
		owner.showDialog(2);
	}
}
