/*
 * Opens the track-info dialog for an item with no lookup data. It nulls infoTask and pendingItem,
 * fills the fields from the item's title and description, blanks the rest and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203481_ce1f1df779_ShowEmptyTrackInfoRunnable implements Runnable
{
	final Shoutcastradio_1615203481_ce1f1df779 activity;

	Shoutcastradio_1615203481_ce1f1df779_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615203481_ce1f1df779 outer, final AudioItem item)
	{
		super();
		this.activity = outer;
		this.item = item;
	}


	private final AudioItem item;

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The scroll value goes back to 0 for each new item.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
