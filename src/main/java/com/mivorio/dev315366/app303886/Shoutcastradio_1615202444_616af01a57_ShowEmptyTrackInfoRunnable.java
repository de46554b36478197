package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202444_616af01a57_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615202444_616af01a57 this$0;
	final AudioItem val$item;

	Shoutcastradio_1615202444_616af01a57_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615202444_616af01a57 paramAndroidAudio, AudioItem paramAudioItem) {
		this.this$0 = paramAndroidAudio;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Shoutcastradio_1615202444_616af01a57.clearInfoTask(this.this$0);
		Shoutcastradio_1615202444_616af01a57.clearPendingItem(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Shoutcastradio_1615202444_616af01a57.resetTrackInfoScroll(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
