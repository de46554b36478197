package com.mivorio.dev315366.app303886;

/**
 * Fills the activity's track fields from the fetched info and then shows dialog 2.
 */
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
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		Shoutcastradio_1615204311_083f7baf0a.resetTrackInfo(activity);
		activity.itemTitle = item.title;
		if (trackinfo != null)
		{
			activity.trackArtist = trackinfo.artist;
			activity.trackAlbum = trackinfo.album;
			activity.trackGenre = trackinfo.genre;
		} else
		{
			// When no info came back, the fields are set to empty strings so that values from the
			// previous track are not shown.
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackExtra = "";
		activity.itemLink = item.link;
		Shoutcastradio_1615204311_083f7baf0a.updateTrackViews(activity);
		// trackInfoReady is set only after the views have been updated.
		activity.trackInfoReady = true;
		Shoutcastradio_1615204311_083f7baf0a.refreshTrackState(activity);
		activity.showDialog(2);
	}
}
