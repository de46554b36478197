/*
 * Fills the activity's trackInfo fields from a track-info result and shows dialog 2. Title and
 * description come from the stored item, and artist, album and year come from the result. The
 * Shoutcast field is emptied. Before the fields are filled it closes dialog 3 and drops the info
 * task, and afterwards it resets the scroll.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203881_e4a255c1fe_TrackInfoCallback implements InfoCallback {

	Shoutcastradio_1615203881_e4a255c1fe_TrackInfoCallback(Shoutcastradio_1615203881_e4a255c1fe activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		activity.clearInfoTask();
		activity.trackInfoTitle = audioItem.title;
		// When the result is null, blank strings replace the three result fields, so the dialog
		// still opens without stale data.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.description;
		activity.resetTrackInfoScroll();
		activity.showingTrackInfo = true;
		// Called after showingTrackInfo is set.
		activity.clearPendingItem();
		activity.showDialog(2);
	}

	final Shoutcastradio_1615203881_e4a255c1fe activity;
	final AudioItem audioItem;
}
