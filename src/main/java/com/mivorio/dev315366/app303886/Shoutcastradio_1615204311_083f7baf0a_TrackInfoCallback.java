/*
 * Puts a track-info result into the activity and opens dialog 2. The activity's helpers here are
 * static and take the activity as their argument. The steps are: close dialog 3, drop the info
 * task, copy the title and description from the item and the other details from the result, reset
 * the scroll, set showingTrackInfo and clear the pending item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204311_083f7baf0a_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615204311_083f7baf0a activity;
	final AudioItem item;

	Shoutcastradio_1615204311_083f7baf0a_TrackInfoCallback(
		Shoutcastradio_1615204311_083f7baf0a activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Shoutcastradio_1615204311_083f7baf0a.clearInfoTask(activity);
		activity.trackInfoTitle = item.title;
		// A null result leaves artist, album and year as empty strings.
		if (trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615204311_083f7baf0a.resetTrackInfoScroll(activity);
		// showingTrackInfo is set only after the views have been updated.
		activity.showingTrackInfo = true;
		Shoutcastradio_1615204311_083f7baf0a.clearPendingItem(activity);
		activity.showDialog(2);
	}
}
