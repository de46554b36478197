/*
 * Handles the arrival of track info for one audio item by filling the activity's trackInfo fields
 * and opening dialog 2. Title and description always come from the item, and artist, album and
 * year come from the result. The Shoutcast field is always emptied, and the clean-up calls are
 * static helpers that take the activity.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206239_76de5563c0_TrackInfoCallback implements TrackInfoListener {
	final Shoutcastradio_1615206239_76de5563c0 activity;
	final AudioItem item;
	
	Shoutcastradio_1615206239_76de5563c0_TrackInfoCallback(Shoutcastradio_1615206239_76de5563c0 outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Shoutcastradio_1615206239_76de5563c0.clearInfoTask(activity);
		activity.trackInfoTitle = item.title;
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			// A null result still opens the dialog, and blanking these fields overwrites any
			// values left from an earlier item.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615206239_76de5563c0.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		// clearPendingItem runs after the fields are set here, but before them in the Runnable;
		// keep that order in mind when moving it.
		Shoutcastradio_1615206239_76de5563c0.clearPendingItem(activity);
		activity.showDialog(2);
	}
};
