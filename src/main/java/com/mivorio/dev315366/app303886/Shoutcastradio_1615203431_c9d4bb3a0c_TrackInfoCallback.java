package com.mivorio.dev315366.app303886;

/**
 * Track info callback that fills the fields of track-info dialog 2 and closes wait dialog 3.
 */
final class Shoutcastradio_1615203431_c9d4bb3a0c_TrackInfoCallback implements InfoCallback {

	final Shoutcastradio_1615203431_c9d4bb3a0c this$0;

	final AudioItem val$item;

	Shoutcastradio_1615203431_c9d4bb3a0c_TrackInfoCallback(Shoutcastradio_1615203431_c9d4bb3a0c activity, AudioItem audioitem) {
		this.this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
		this$0.pendingTask = null;
		this$0.trackInfoTitle = val$item.title;
		if (info != null) {
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		}
		else {
			// With no info, empty strings clear values left over from an earlier item.
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		// Unlike ShowEmptyTrackInfoRunnable, the pending item is cleared after the fields are set.
		this$0.pendingItem = null;
		this$0.showDialog(2);
	}
}
