package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206239_76de5563c0_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615206239_76de5563c0 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1615206239_76de5563c0_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206239_76de5563c0 outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}
	
	@Override
	public final void run() {
		// Fallback with only title and description, used when no track info is available.
		this$0.removeDialog(3);
		Shoutcastradio_1615206239_76de5563c0.clearInfoTask(this$0);
		Shoutcastradio_1615206239_76de5563c0.clearPendingItem(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		Shoutcastradio_1615206239_76de5563c0.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
