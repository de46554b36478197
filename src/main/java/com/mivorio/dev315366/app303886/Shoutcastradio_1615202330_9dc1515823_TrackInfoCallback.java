package com.mivorio.dev315366.app303886;

/**
 * Callback that fills the activity's info fields from the track info of one item, then shows
 * dialog 2.
 */
final class Shoutcastradio_1615202330_9dc1515823_TrackInfoCallback implements InfoCallback {
    
	final Shoutcastradio_1615202330_9dc1515823 this$0;
	final AudioItem val$a;

	Shoutcastradio_1615202330_9dc1515823_TrackInfoCallback(
			Shoutcastradio_1615202330_9dc1515823 activity,
			AudioItem item) {
		this.this$0 = activity;
		this.val$a = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
	// Dialog 3 is removed before dialog 2 is shown.
	this$0.removeDialog(3);
	Shoutcastradio_1615202330_9dc1515823.clearInfoTask(this$0);

	this$0.trackInfoTitle = this.val$a.title;

	// Null track info still opens the dialog, with empty artist, year and album, so the item
	// title and description are shown.
	if (trackInfo != null) {
	this$0.trackInfoArtist = trackInfo.artist;
	this$0.trackInfoYear = trackInfo.year;
	this$0.trackInfoAlbum = trackInfo.album;
	} else {
	this$0.trackInfoArtist = "";
	this$0.trackInfoYear = "";
	this$0.trackInfoAlbum = "";
	}

	this$0.trackInfoShoutcast = "";
	this$0.trackInfoDescription = this.val$a.description;
	Shoutcastradio_1615202330_9dc1515823.resetTrackInfoScroll(this$0);
	this$0.showingTrackInfo = true;
	
				Shoutcastradio_1615202330_9dc1515823.clearPendingItem(this$0);
				this$0.showDialog(2);
			
	}

}
