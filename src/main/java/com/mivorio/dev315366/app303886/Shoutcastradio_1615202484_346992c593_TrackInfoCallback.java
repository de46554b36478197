/*
 * Callback that turns a TrackInfo lookup for one AudioItem into the activity's track info fields
 * and then shows dialog 2. Before that it removes dialog 3 and clears the info task.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202484_346992c593_TrackInfoCallback implements InfoCallback {
	final /* synthetic */ Shoutcastradio_1615202484_346992c593 outer;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1615202484_346992c593_TrackInfoCallback(Shoutcastradio_1615202484_346992c593 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}


	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Shoutcastradio_1615202484_346992c593.clearInfoTask(outer);
		outer.trackInfoTitle = item.title;
		// A null info counts as no metadata: artist, year and album become empty strings rather
		// than null, while the title and description still come from the item.
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoYear = info.year;
			outer.trackInfoAlbum = info.album;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoYear = "";
			outer.trackInfoAlbum = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1615202484_346992c593.resetTrackInfoScroll(outer);
		outer.showingTrackInfo = true;
		Shoutcastradio_1615202484_346992c593.clearPendingItem(outer);
		outer.showDialog(2);
	}

}
