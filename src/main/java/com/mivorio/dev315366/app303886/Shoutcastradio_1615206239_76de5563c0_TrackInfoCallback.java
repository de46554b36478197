package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206239_76de5563c0_TrackInfoCallback implements TrackInfoListener {
	final Shoutcastradio_1615206239_76de5563c0 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1615206239_76de5563c0_TrackInfoCallback(Shoutcastradio_1615206239_76de5563c0 outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 opens so both are never shown together.
		this$0.removeDialog(3);
		Shoutcastradio_1615206239_76de5563c0.clearInfoTask(this$0);
		this$0.trackInfoTitle = val$item.title;
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		} else {
			// Empty strings instead of null, so views updated later show blank fields when no
			// track info came back.
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Shoutcastradio_1615206239_76de5563c0.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;
		// clearPendingItem runs after the fields are set here, but before them in the Runnable; keep
		// that order in mind when moving it.
		Shoutcastradio_1615206239_76de5563c0.clearPendingItem(this$0);
		this$0.showDialog(2);
	}
};
