/*
 * Runnable that opens dialog 2 for one AudioItem with only its title and description. The other
 * track fields are emptied after dialog 3 is removed and the info task and pending item are
 * cleared, and the scroll is reset before showingTrackInfo is set.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206239_76de5563c0_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615206239_76de5563c0 activity;
	final AudioItem item;
	
	Shoutcastradio_1615206239_76de5563c0_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206239_76de5563c0 outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1615206239_76de5563c0.clearInfoTask(activity);
		Shoutcastradio_1615206239_76de5563c0.clearPendingItem(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615206239_76de5563c0.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
