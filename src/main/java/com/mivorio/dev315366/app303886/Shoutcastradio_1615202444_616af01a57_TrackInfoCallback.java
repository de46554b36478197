package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202444_616af01a57_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615202444_616af01a57 this$0;
	final AudioItem val$item;

	Shoutcastradio_1615202444_616af01a57_TrackInfoCallback(
			Shoutcastradio_1615202444_616af01a57 paramAndroidAudio, AudioItem paramAudioItem) {
		this.this$0 = paramAndroidAudio;
		this.val$item = paramAudioItem;
	}

	/**
	 * Fills the track info fields from the lookup and shows dialog 2, closing dialog 3 first. A
	 * null info shows blank artist, album and year.
	 */
	@Override
	public final void onInfo(TrackInfo info) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1615202444_616af01a57.clearInfoTask(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		if (info != null) {
			this.this$0.trackInfoArtist = info.artist;
			this.this$0.trackInfoAlbum = info.album;
			this.this$0.trackInfoYear = info.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Shoutcastradio_1615202444_616af01a57.resetTrackInfoScroll(this.this$0);
		this.this$0.showingTrackInfo = true;
		Shoutcastradio_1615202444_616af01a57.clearPendingItem(this.this$0);
		this.this$0.showDialog(2);
	}
}
