package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205775_d23f258f42$17 implements Runnable
{

	Shoutcastradio_1615205775_d23f258f42$17(Shoutcastradio_1615205775_d23f258f42 audioplayerview,
			AudioItem audioitem)
	{
		activity = audioplayerview;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Shoutcastradio_1615205775_d23f258f42.access$5200(activity);
		Shoutcastradio_1615205775_d23f258f42.access$5400(activity);
		// This is the fallback used when no track info is fetched: only the item's title and
		// description fill the dialog.
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615205775_d23f258f42.access$5000(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Shoutcastradio_1615205775_d23f258f42 activity;
	final AudioItem item;
}
