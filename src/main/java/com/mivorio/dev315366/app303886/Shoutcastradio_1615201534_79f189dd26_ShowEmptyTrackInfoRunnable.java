/*
 * Runnable that removes dialog 3 and calls the activity's clearTrackInfo and updatePlaybackUi. It
 * then sets the title and description from the item, blanks the other track-info fields, resets
 * the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201534_79f189dd26_ShowEmptyTrackInfoRunnable implements Runnable {
	final AudioItem item;
	final Shoutcastradio_1615201534_79f189dd26 activity;

	Shoutcastradio_1615201534_79f189dd26_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615201534_79f189dd26 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		// Here updatePlaybackUi runs before the fields are filled; the track callback calls it
		// after them.
		this.activity.updatePlaybackUi();
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.resetTrackInfoScroll();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
