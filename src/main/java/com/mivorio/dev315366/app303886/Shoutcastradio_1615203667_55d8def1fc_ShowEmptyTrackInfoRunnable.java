package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the track info dialog with only the item's title and description.
 */
final class Shoutcastradio_1615203667_55d8def1fc_ShowEmptyTrackInfoRunnable implements Runnable {
	
	final Shoutcastradio_1615203667_55d8def1fc this$0;
	final AudioItem val$item;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Shoutcastradio_1615203667_55d8def1fc.clearInfoTask(this$0);
		// Runs here before the fields are set, whereas in TrackInfoCallback it runs after them.
		Shoutcastradio_1615203667_55d8def1fc.clearPendingItem(this$0);
		
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		
		Shoutcastradio_1615203667_55d8def1fc.resetTrackInfoScroll(this$0);
		this$0.showingTrackInfo = true;

		this$0.showDialog(2);
	}
	
	Shoutcastradio_1615203667_55d8def1fc_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203667_55d8def1fc mainactivity, AudioItem audioitem) {
		this$0 = mainactivity;
		val$item = audioitem;
	}
}
