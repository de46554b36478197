/*
 * Turns a track info lookup result for one AudioItem into the activity's track info fields. It
 * then closes dialog 3 and opens dialog 2. The title and description come from the item, and
 * artist, album and year come from the lookup when it is present.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202424_90d09e606b_TrackInfoCallback implements InfoCallback
{
	Shoutcastradio_1615202424_90d09e606b_TrackInfoCallback(Shoutcastradio_1615202424_90d09e606b mainActivity, AudioItem audioItem)
	{
		activity = mainActivity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		activity.clearShowingTrackInfo();
		activity.trackInfoTitle = item.title;
		// With a null result, artist, album and year become empty strings instead of keeping
		// values from an earlier track.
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
		// Called only after trackInfoDescription is set, so it runs against the new item's
		// description.
		activity.setTrackInfoDescriptionLabel();
		activity.showingTrackInfo = true;
		activity.setPlayPauseButtonDrawable();
		activity.showDialog(2);
	}

	final Shoutcastradio_1615202424_90d09e606b activity;
	final AudioItem item;
}
