/*
 * Copies a track-info lookup result into the activity and opens dialog 2 for the captured item.
 * Title and description always come from the item; artist, album and year come from the result
 * when it is not null, and the shoutcast text is always emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203800_1e414f431c_TrackInfoCallback implements
		InfoCallback {
	final Shoutcastradio_1615203800_1e414f431c activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1615203800_1e414f431c_TrackInfoCallback(
			Shoutcastradio_1615203800_1e414f431c activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// 3: the "getting track info" dialog, 2: the track info dialog
		activity.removeDialog(3);
		Shoutcastradio_1615203800_1e414f431c.clearInfoTask(activity);
		activity.trackInfoTitle = audioItem.title;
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
		activity.trackInfoDescription = audioItem.description;
		Shoutcastradio_1615203800_1e414f431c.resetTrackInfoScroll(activity);
		// Raised after resetTrackInfoScroll and before clearPendingItem and showDialog(2).
		activity.showingTrackInfo = true;
		Shoutcastradio_1615203800_1e414f431c.clearPendingItem(activity);
		activity.showDialog(2);
	}
}
