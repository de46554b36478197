package com.mivorio.dev315366.app303886;

/**
 * Shows the track info dialog for one item once its track details arrive.
 */
final class Shoutcastradio_1615205902_30acf976bf_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615205902_30acf976bf this$0;
	final com.mivorio.dev315366.app303886.AudioItem item;

	Shoutcastradio_1615205902_30acf976bf_TrackInfoCallback(
			Shoutcastradio_1615205902_30acf976bf activity, com.mivorio.dev315366.
			app303886.AudioItem audioItem)
	{
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.this$0.removeDialog(3);
		Shoutcastradio_1615205902_30acf976bf.clearInfoTask(this.this$0);
		this.this$0.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year blanked.
		if (trackInfo != null)
		{
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		}
		else
		{
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		// The shoutcast field is always cleared, since this path only has track details.
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.item.description;
		Shoutcastradio_1615205902_30acf976bf.resetTrackInfoScroll(this.this$0);
		this.this$0.showingTrackInfo = true;
		Shoutcastradio_1615205902_30acf976bf.clearPendingItem(this.this$0);
		// Dialog 3 is removed first and dialog 2 is shown last, after every field is set.
		this.this$0.showDialog(2);
	}
}
