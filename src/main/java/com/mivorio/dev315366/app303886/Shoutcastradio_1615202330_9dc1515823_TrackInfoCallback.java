/*
 * Copies a TrackInfo result for one AudioItem into the activity's trackInfo fields and opens
 * dialog 2; title and description are always taken from the item, and shoutcast is always blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202330_9dc1515823_TrackInfoCallback implements InfoCallback {
    
	final Shoutcastradio_1615202330_9dc1515823 activity;
	final AudioItem item;

	Shoutcastradio_1615202330_9dc1515823_TrackInfoCallback(
			Shoutcastradio_1615202330_9dc1515823 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
	activity.removeDialog(3);
	// Dialog 3 is closed and the info task cleared before any field is written.
	Shoutcastradio_1615202330_9dc1515823.clearInfoTask(activity);

	activity.trackInfoTitle = this.item.title;

	// Null track info still opens the dialog, with empty artist, year and album, so the item
	// title and description are shown.
	if (trackInfo != null) {
	activity.trackInfoArtist = trackInfo.artist;
	activity.trackInfoYear = trackInfo.year;
	activity.trackInfoAlbum = trackInfo.album;
	} else {
	activity.trackInfoArtist = "";
	activity.trackInfoYear = "";
	activity.trackInfoAlbum = "";
	}

	activity.trackInfoShoutcast = "";
	activity.trackInfoDescription = this.item.description;
	Shoutcastradio_1615202330_9dc1515823.resetTrackInfoScroll(activity);
	activity.showingTrackInfo = true;
	
				// The pending item is cleared only after showingTrackInfo is true, whereas
				// ShowEmptyTrackInfoRunnable clears it before filling the fields.
				Shoutcastradio_1615202330_9dc1515823.clearPendingItem(activity);
				activity.showDialog(2);
			
	}

}
