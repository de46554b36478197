/*
 * Completes a track-info lookup for one item. It closes dialog 3, drops the finished task, copies
 * the item and any lookup data into the activity's track-info fields, and then opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203431_c9d4bb3a0c_TrackInfoCallback implements InfoCallback {

	final Shoutcastradio_1615203431_c9d4bb3a0c activity;

	final AudioItem item;

	Shoutcastradio_1615203431_c9d4bb3a0c_TrackInfoCallback(Shoutcastradio_1615203431_c9d4bb3a0c activity, AudioItem audioItem) {
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with the title and description from the item and
		// empty strings for artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Unlike ShowEmptyTrackInfoRunnable, the pending item is cleared after the fields are set.
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
