/*
 * Fills the activity's track-info state with only the item's title and description and opens
 * dialog 2. Dialog 3 is removed and the info task and pending item are cleared first. Artist,
 * album, year and shoutcast are blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205775_d23f258f42_ShowEmptyTrackInfoRunnable implements Runnable
{

	Shoutcastradio_1615205775_d23f258f42_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205775_d23f258f42 activity,
			AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// The activity's helpers are static here and take the activity as their argument.
		Shoutcastradio_1615205775_d23f258f42.clearInfoTask(activity);
		Shoutcastradio_1615205775_d23f258f42.clearPendingItem(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615205775_d23f258f42.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
	final AudioItem item;
}
