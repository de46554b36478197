package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows dialog 2 with only the item's title and description, and clears every other
 * track field.
 */
final class Shoutcastradio_1615204311_083f7baf0a_LoadTrackRunnable implements Runnable {
	final Shoutcastradio_1615204311_083f7baf0a activity;
	final AudioItem item;

	Shoutcastradio_1615204311_083f7baf0a_LoadTrackRunnable(
		Shoutcastradio_1615204311_083f7baf0a activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed and the info task cleared first, in the same order as in the
		// callback.
		activity.removeDialog(3);
		Shoutcastradio_1615204311_083f7baf0a.clearInfoTask(activity);
		// Unlike TrackInfoCallback, this refreshes the state before the fields are filled and
		// showingTrackInfo is set.
		Shoutcastradio_1615204311_083f7baf0a.clearPendingItem(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The Shoutcast field is blanked as well, which matches a null result on the callback
		// path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615204311_083f7baf0a.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
