/*
 * Fills the activity's track-info fields from the captured item alone and switches from dialog 3
 * to dialog 2; artist, album, year and shoutcast text are emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203800_1e414f431c_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615203800_1e414f431c activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1615203800_1e414f431c_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615203800_1e414f431c activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		// 3: the "getting track info" dialog, 2: the track info dialog
		activity.removeDialog(3);
		Shoutcastradio_1615203800_1e414f431c.clearInfoTask(activity);
		// Cleared here before any field is set, whereas the track-info callback clears it after
		// raising showingTrackInfo.
		Shoutcastradio_1615203800_1e414f431c.clearPendingItem(activity);
		activity.trackInfoTitle = audioItem.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.description;
		Shoutcastradio_1615203800_1e414f431c.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
