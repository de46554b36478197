/*
 * Shows the track-info dialog for an item that has no lookup data. It removes dialog 3 and clears
 * the info task and pending item, keeps only the item's title and description, and blanks artist,
 * album, year and shoutcast. It then sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205850_f1866da6aa_ShowEmptyTrackInfoRunnable
	implements Runnable
{

	final Shoutcastradio_1615205850_f1866da6aa activity;

	/**
	 * Set once in the constructor; it is the only source of the title and description.
	 */
	private final AudioItem item;

	@Override
	public final void run()
	{
	    activity.removeDialog(3);
	    Shoutcastradio_1615205850_f1866da6aa.clearInfoTask(activity);
	    Shoutcastradio_1615205850_f1866da6aa.clearPendingItem(activity);
	    activity.trackInfoTitle = item.title;
	    activity.trackInfoArtist = "";
	    activity.trackInfoAlbum = "";
	    activity.trackInfoYear = "";
	    activity.trackInfoShoutcast = "";
	    activity.trackInfoDescription = item.description;
	    Shoutcastradio_1615205850_f1866da6aa.resetTrackInfoScroll(activity);
	    activity.showingTrackInfo = true;
	    activity.showDialog(2);
	}

	Shoutcastradio_1615205850_f1866da6aa_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205850_f1866da6aa activity, AudioItem audioItem)
	{
	    this.activity = activity;
	    item = audioItem;
	}
}
