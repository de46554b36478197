package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205669_3dde66facf_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615205669_3dde66facf this$0;
	final AudioItem val$item;

	Shoutcastradio_1615205669_3dde66facf_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205669_3dde66facf activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.clearInfoTask();
		this$0.clearPendingItem();
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.resetTrackInfoScroll();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
