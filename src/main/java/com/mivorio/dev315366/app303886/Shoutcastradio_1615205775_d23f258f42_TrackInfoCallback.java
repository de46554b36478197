/*
 * Applies a track-info lookup result to the activity and opens dialog 2. It removes dialog 3 and
 * clears the info task, then sets the title and description from the item. Artist, album and year
 * come from the result, or are empty strings when the result is null. The shoutcast field is
 * blanked, showingTrackInfo is set, and the pending item is cleared last before the dialog is
 * shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205775_d23f258f42_TrackInfoCallback implements InfoCallback
{

	Shoutcastradio_1615205775_d23f258f42_TrackInfoCallback(Shoutcastradio_1615205775_d23f258f42 activity,
			AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		Shoutcastradio_1615205775_d23f258f42.clearInfoTask(activity);
		activity.trackInfoTitle = item.title;
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615205775_d23f258f42.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		// Here the pending item is cleared after the fields and flag are set, whereas the
		// empty-info runnable clears it before them.
		Shoutcastradio_1615205775_d23f258f42.clearPendingItem(activity);
		activity.showDialog(2);
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
	final AudioItem item;
}
