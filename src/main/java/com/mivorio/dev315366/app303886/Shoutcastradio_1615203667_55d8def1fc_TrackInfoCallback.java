package com.mivorio.dev315366.app303886;

/**
 * Callback that shows the track info dialog for one item, filling artist, album and year from the
 * result.
 */
final class Shoutcastradio_1615203667_55d8def1fc_TrackInfoCallback implements InfoCallback {
	
	final Shoutcastradio_1615203667_55d8def1fc this$0;
	final AudioItem val$item;

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		Shoutcastradio_1615203667_55d8def1fc.clearInfoTask(this$0);
		
		this$0.trackInfoTitle = val$item.title;

		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Shoutcastradio_1615203667_55d8def1fc.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;
		Shoutcastradio_1615203667_55d8def1fc.clearPendingItem(this$0);
		this$0.showDialog(2);
	}
	
	Shoutcastradio_1615203667_55d8def1fc_TrackInfoCallback(Shoutcastradio_1615203667_55d8def1fc mainactivity, AudioItem audioitem) {
		this$0 = mainactivity;
		val$item = audioitem;
	}
}
