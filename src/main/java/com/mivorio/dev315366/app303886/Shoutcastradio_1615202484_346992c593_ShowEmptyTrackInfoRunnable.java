/*
 * Runnable that fills the activity's track info fields from one AudioItem alone, with artist,
 * year, album and trackInfoShoutcast left as empty strings, then shows dialog 2. The title and
 * description come from the item, so the dialog gets the same blank metadata as the null-info
 * branch of TrackInfoCallback.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202484_346992c593_ShowEmptyTrackInfoRunnable implements Runnable {
	final /* synthetic */ Shoutcastradio_1615202484_346992c593 outer;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1615202484_346992c593_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202484_346992c593 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}


	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1615202484_346992c593.clearInfoTask(outer);
		// This runs before the info fields are set, the reverse of the order in TrackInfoCallback.
		Shoutcastradio_1615202484_346992c593.clearPendingItem(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoYear = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1615202484_346992c593.resetTrackInfoScroll(outer);
		// The flag is raised before showDialog(2), so it is already true while dialog 2 is being
		// built.
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

}
