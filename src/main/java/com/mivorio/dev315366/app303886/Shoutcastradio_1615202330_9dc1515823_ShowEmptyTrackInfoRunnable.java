package com.mivorio.dev315366.app303886;

/**
 * Shows dialog 2 with only the item title and description, all track fields blanked.
 */
final class Shoutcastradio_1615202330_9dc1515823_ShowEmptyTrackInfoRunnable implements Runnable {
    
	final Shoutcastradio_1615202330_9dc1515823 this$0;
	final AudioItem val$a;

	Shoutcastradio_1615202330_9dc1515823_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615202330_9dc1515823 activity,
			AudioItem item) {
		this.this$0 = activity;
		this.val$a = item;
	}

	@Override
	public final void run() {
	// Same steps as the InfoCallback path with track info missing, apart from the order of the
	// clearPendingItem call.
	this$0.removeDialog(3);
	Shoutcastradio_1615202330_9dc1515823.clearInfoTask(this$0);
			Shoutcastradio_1615202330_9dc1515823.clearPendingItem(this$0);
			this$0.trackInfoTitle = val$a.title;
			this$0.trackInfoArtist = "";
			this$0.trackInfoYear = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoShoutcast = "";
			this$0.trackInfoDescription = val$a.description;
			Shoutcastradio_1615202330_9dc1515823.resetTrackInfoScroll(this$0);
			this$0.showingTrackInfo = true;
			this$0.showDialog(2);
		
	}

}
