package com.mivorio.dev315366.app303886;

/**
 * Shows track info for an audio item with only its title and description, leaving other fields
 * empty.
 */
final class Shoutcastradio_1615203881_e4a255c1fe_ShowEmptyTrackInfoRunnable implements Runnable {

	Shoutcastradio_1615203881_e4a255c1fe_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203881_e4a255c1fe activity, AudioItem audioitem) {
		this.this$0 = activity;
		audioItem = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.clearInfoTask();
		// Called before showingTrackInfo becomes true, unlike the callback path.
		this$0.clearPendingItem();
		this$0.trackInfoTitle = audioItem.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		this$0.resetTrackInfoScroll();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

	final Shoutcastradio_1615203881_e4a255c1fe this$0;
	final AudioItem audioItem;
}
