/*
 * Callback that copies a TrackInfo result for one AudioItem into the owner's track info fields and
 * shows dialog 2. It first removes dialog 3 and nulls trackInfoTask, and it resets
 * trackInfoScrollY to 0.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202530_b91dbaebd7_TrackInfoCallback implements InfoCallback
{
	Shoutcastradio_1615202530_b91dbaebd7_TrackInfoCallback (Shoutcastradio_1615202530_b91dbaebd7 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	final Shoutcastradio_1615202530_b91dbaebd7 owner;
	final AudioItem item;

	@Override
	public final void onTrackInfo (TrackInfo trackInfo)
	{
		owner.removeDialog (3);
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// pendingTrackInfoItem is cleared only after all the fields and the flag are set, right
		// before dialog 2 is shown.
		owner.pendingTrackInfoItem = null;
		owner.showDialog (2);
	}
}
