/*
 * Fills the owner's trackInfo fields when a TrackInfo lookup for one AudioItem returns, then opens
 * dialog 2. Dialog 3 is removed and the info task is cleared first; title and description always
 * come from the item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205902_30acf976bf_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615205902_30acf976bf activity;
	final com.mivorio.dev315366.app303886.AudioItem item;

	Shoutcastradio_1615205902_30acf976bf_TrackInfoCallback(
			Shoutcastradio_1615205902_30acf976bf activity, com.mivorio.dev315366.
			app303886.AudioItem audioItem)
	{
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		Shoutcastradio_1615205902_30acf976bf.clearInfoTask(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// rather than nulls.
		if (trackInfo != null)
		{
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		}
		else
		{
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1615205902_30acf976bf.resetTrackInfoScroll(this.activity);
		this.activity.showingTrackInfo = true;
		// Unlike the empty-info runnable, this clears the pending item after showingTrackInfo is
		// set.
		Shoutcastradio_1615205902_30acf976bf.clearPendingItem(this.activity);
		this.activity.showDialog(2);
	}
}
