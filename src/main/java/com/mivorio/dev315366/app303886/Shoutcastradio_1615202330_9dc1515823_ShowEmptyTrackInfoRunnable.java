package com.mivorio.dev315366.app303886;

/**
 * Shows dialog 2 with only the item title and description, all track fields blanked.
 */
final class Shoutcastradio_1615202330_9dc1515823_ShowEmptyTrackInfoRunnable implements Runnable {
    
	final Shoutcastradio_1615202330_9dc1515823 activity;
	final AudioItem item;

	Shoutcastradio_1615202330_9dc1515823_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615202330_9dc1515823 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
	// Same steps as the InfoCallback path with track info missing, apart from the order of the
	// clearPendingItem call.
	activity.removeDialog(3);
	Shoutcastradio_1615202330_9dc1515823.clearInfoTask(activity);
			Shoutcastradio_1615202330_9dc1515823.clearPendingItem(activity);
			activity.trackInfoTitle = item.title;
			activity.trackInfoArtist = "";
			activity.trackInfoYear = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.description;
			// Scroll is reset after all fields are written and before showingTrackInfo is set.
			Shoutcastradio_1615202330_9dc1515823.resetTrackInfoScroll(activity);
			// The flag is set just before showDialog, so dialog 2 is requested with it already
			// true.
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		
	}

}
