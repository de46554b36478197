/*
 * Runnable that opens dialog 2 for one AudioItem using only its title and description. Before that
 * it removes dialog 3, clears the info task and calls updateNowPlayingUi; artist, album, year and
 * the shoutcast field are emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206186_3c40a6202f_ShowEmptyTrackInfoRunnable implements Runnable {
	final /* synthetic */ Shoutcastradio_1615206186_3c40a6202f activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1615206186_3c40a6202f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206186_3c40a6202f activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.clearInfoTask();
		this.activity.updateNowPlayingUi();
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.resetTrackInfoScroll();
		// Set before showDialog(2), so it is already true when the dialog is built.
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
