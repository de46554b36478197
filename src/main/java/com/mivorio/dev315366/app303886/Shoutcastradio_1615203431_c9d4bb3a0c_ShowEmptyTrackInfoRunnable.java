package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class Shoutcastradio_1615203431_c9d4bb3a0c_ShowEmptyTrackInfoRunnable
		implements Runnable {

	final Shoutcastradio_1615203431_c9d4bb3a0c this$0;

	final AudioItem val$item;

	Shoutcastradio_1615203431_c9d4bb3a0c_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203431_c9d4bb3a0c activity, AudioItem audioitem) {
		this.this$0 = activity;
		val$item = audioitem;
	}

	public final void run() {
		this$0.removeDialog(3);
		this$0.pendingTask = null;
		// Here the pending item is cleared before the fields are set, unlike in TrackInfoCallback.
		this$0.pendingItem = null;
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
