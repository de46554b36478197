package com.mivorio.dev315366.app303886;

/**
 * Fills the track info fields for one audio item and shows track info dialog 2.
 */
final class Shoutcastradio_1615203800_1e414f431c_TrackInfoCallback implements
		InfoCallback {
	final Shoutcastradio_1615203800_1e414f431c this$0;
	final AudioItem val$audioItem;
	
	Shoutcastradio_1615203800_1e414f431c_TrackInfoCallback(
			Shoutcastradio_1615203800_1e414f431c this$0, AudioItem val$audioItem) {
		this.this$0 = this$0;
		this.val$audioItem = val$audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// 3: the "getting track info" dialog, 2: the track info dialog
		this$0.removeDialog(3);
		Shoutcastradio_1615203800_1e414f431c.clearInfoTask(this$0);
		this$0.trackInfoTitle = val$audioItem.title;
		// With a null trackInfo the artist, album and year are set to empty strings, so the dialog
		// never shows values from an earlier track.
		if (trackInfo != null) {
			this$0.trackInfoArtist = trackInfo.artist;
			this$0.trackInfoAlbum = trackInfo.album;
			this$0.trackInfoYear = trackInfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$audioItem.description;
		Shoutcastradio_1615203800_1e414f431c.resetTrackInfoScroll(this$0);
		// showingTrackInfo is set before dialog 2 is shown.
		this$0.showingTrackInfo = true;
		Shoutcastradio_1615203800_1e414f431c.clearPendingItem(this$0);
		this$0.showDialog(2);
	}
}
