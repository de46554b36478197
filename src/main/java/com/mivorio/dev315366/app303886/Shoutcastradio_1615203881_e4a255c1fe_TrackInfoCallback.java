package com.mivorio.dev315366.app303886;

/**
 * Fills the track info fields from the lookup result and shows dialog 2 in place of dialog 3.
 */
final class Shoutcastradio_1615203881_e4a255c1fe_TrackInfoCallback implements InfoCallback {

	Shoutcastradio_1615203881_e4a255c1fe_TrackInfoCallback(Shoutcastradio_1615203881_e4a255c1fe activity, AudioItem audioitem) {
		this.this$0 = activity;
		audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		this$0.clearInfoTask();
		this$0.trackInfoTitle = audioItem.title;
		// A null result still shows the dialog, with empty artist, album and year.
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		this$0.resetTrackInfoScroll();
		this$0.showingTrackInfo = true;
		// Called after showingTrackInfo is set.
		this$0.clearPendingItem();
		this$0.showDialog(2);
	}

	final Shoutcastradio_1615203881_e4a255c1fe this$0;
	final AudioItem audioItem;
}
