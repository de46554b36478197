package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows track info dialog 2 with only the item's title and description. The other
 * fields are blanked.
 */
final class Shoutcastradio_1615203800_1e414f431c_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615203800_1e414f431c this$0;
	final AudioItem val$audioItem;
	
	Shoutcastradio_1615203800_1e414f431c_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615203800_1e414f431c this$0, AudioItem val$audioItem) {
		this.this$0 = this$0;
		this.val$audioItem = val$audioItem;
	}
	
	@Override
	public final void run() {
		// 3: the "getting track info" dialog, 2: the track info dialog
		this$0.removeDialog(3);
		Shoutcastradio_1615203800_1e414f431c.clearInfoTask(this$0);
		Shoutcastradio_1615203800_1e414f431c.clearPendingItem(this$0);
		this$0.trackInfoTitle = val$audioItem.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$audioItem.description;
		Shoutcastradio_1615203800_1e414f431c.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
