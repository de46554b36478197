package com.mivorio.dev315366.app303886;

/**
 * Opens the track info dialog with only the item's own title and description, other fields
 * blanked.
 */
final class Shoutcastradio_1615205902_30acf976bf_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615205902_30acf976bf this$0;
	final com.mivorio.dev315366.app303886.AudioItem item;

	Shoutcastradio_1615205902_30acf976bf_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615205902_30acf976bf activity, com.mivorio.dev315366.
			app303886.AudioItem audioItem)
	{
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		Shoutcastradio_1615205902_30acf976bf.clearInfoTask(this.this$0);
		// These helpers run before the fields are set, unlike in the result callback, where one of
		// them runs after showingTrackInfo is set.
		Shoutcastradio_1615205902_30acf976bf.clearPendingItem(this.this$0);
		this.this$0.trackInfoTitle = this.item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.item.description;
		Shoutcastradio_1615205902_30acf976bf.resetTrackInfoScroll(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
