package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205775_d23f258f42$16 implements InfoCallback
{

	Shoutcastradio_1615205775_d23f258f42$16(Shoutcastradio_1615205775_d23f258f42 audioplayerview,
			AudioItem audioitem)
	{
		activity = audioplayerview;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		// The dialog-and-helper sequence before showDialog(2) must stay in order: dialog 3 is
		// removed before dialog 2 is shown with the filled-in fields.
		Shoutcastradio_1615205775_d23f258f42.access$5200(activity);
		activity.infoTitle = item.title;
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Shoutcastradio_1615205775_d23f258f42.access$5000(activity);
		activity.trackInfoAvailable = true;
		Shoutcastradio_1615205775_d23f258f42.access$5400(activity);
		activity.showDialog(2);
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
	final AudioItem item;
}
