/*
 * Applies a track info lookup result for one AudioItem. It closes dialog 3, clears the info task
 * through a static helper and fills the track info fields. Before showing dialog 2, it resets the
 * scroll and clears the pending item. The title and description always come from the item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202444_616af01a57_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615202444_616af01a57 activity;
	final AudioItem item;

	Shoutcastradio_1615202444_616af01a57_TrackInfoCallback(
			Shoutcastradio_1615202444_616af01a57 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		Shoutcastradio_1615202444_616af01a57.clearInfoTask(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		// A null info still leads to dialog 2, with artist, album and year blanked rather than
		// left from a previous track.
		if (info != null) {
			this.activity.trackInfoArtist = info.artist;
			this.activity.trackInfoAlbum = info.album;
			this.activity.trackInfoYear = info.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1615202444_616af01a57.resetTrackInfoScroll(this.activity);
		this.activity.showingTrackInfo = true;
		// The pending item is cleared only after all fields are written and showingTrackInfo is
		// set.
		Shoutcastradio_1615202444_616af01a57.clearPendingItem(this.activity);
		this.activity.showDialog(2);
	}
}
