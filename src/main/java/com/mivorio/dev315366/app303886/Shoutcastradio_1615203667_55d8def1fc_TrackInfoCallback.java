/*
 * Builds the activity's track-info view from a lookup result. Dialog 3 is removed, the info task
 * is cleared, the fields are filled from the captured item and the result, and dialog 2 is opened.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203667_55d8def1fc_TrackInfoCallback implements InfoCallback {
	
	final Shoutcastradio_1615203667_55d8def1fc activity;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Shoutcastradio_1615203667_55d8def1fc.clearInfoTask(activity);
		
		activity.trackInfoTitle = item.title;

		// With a null result the dialog still opens, showing empty artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615203667_55d8def1fc.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1615203667_55d8def1fc.clearPendingItem(activity);
		activity.showDialog(2);
	}
	
	Shoutcastradio_1615203667_55d8def1fc_TrackInfoCallback(Shoutcastradio_1615203667_55d8def1fc activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
}
