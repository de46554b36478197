/*
 * Opens dialog 2 for one AudioItem with only its title and description. Dialog 3 is removed, the
 * info task and pending item are cleared through static helpers, artist, album, year and shoutcast
 * become empty strings, and the scroll is reset. showingTrackInfo is set before the dialog is
 * shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205902_30acf976bf_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615205902_30acf976bf activity;
	final com.mivorio.dev315366.app303886.AudioItem item;

	Shoutcastradio_1615205902_30acf976bf_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615205902_30acf976bf activity, com.mivorio.dev315366.
			app303886.AudioItem audioItem)
	{
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Shoutcastradio_1615205902_30acf976bf.clearInfoTask(this.activity);
		Shoutcastradio_1615205902_30acf976bf.clearPendingItem(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1615205902_30acf976bf.resetTrackInfoScroll(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
