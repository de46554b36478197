package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203481_ce1f1df779$16  implements InfoCallback
{
	final Shoutcastradio_1615203481_ce1f1df779 activity;

	Shoutcastradio_1615203481_ce1f1df779$16 (final Shoutcastradio_1615203481_ce1f1df779 outer, final AudioItem param2)
	{
		super();
		this.activity = outer;
		this.item = param2;
	}

	final private AudioItem  item;

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed and the info is cleared before the new values are set, so no stale
		// values from an earlier track are shown in dialog 2.
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.title;
		// With no track info, artist, album and year are set to empty strings rather than null.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.dismissTrackInfoDialog();
		activity.showDialog(2);
	}
}
