/*
 * Fills the activity's track info fields from a finished lookup for one AudioItem and swaps dialog
 * 3 for dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205669_3dde66facf_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615205669_3dde66facf activity;
	final AudioItem item;

	Shoutcastradio_1615205669_3dde66facf_TrackInfoCallback(Shoutcastradio_1615205669_3dde66facf activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearInfoTask();
		activity.trackInfoTitle = item.title;

		// A null TrackInfo gives empty artist, album and year; title and description still come
		// from the item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.resetTrackInfoScroll();
		activity.showingTrackInfo = true;
		// The pending item is cleared only after showingTrackInfo is set, just before
		// showDialog(2).
		activity.clearPendingItem();
		activity.showDialog(2);
	}
}
