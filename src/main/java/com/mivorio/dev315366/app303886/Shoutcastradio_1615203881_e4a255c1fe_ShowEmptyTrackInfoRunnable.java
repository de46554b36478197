/*
 * Opens the info dialog for an item that has no lookup result. It closes dialog 3 and drops the
 * info task and pending item. It then keeps only the item's title and description, blanks artist,
 * album, year and the Shoutcast field, resets the scroll, sets showingTrackInfo and opens dialog
 * 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203881_e4a255c1fe_ShowEmptyTrackInfoRunnable implements Runnable {

	Shoutcastradio_1615203881_e4a255c1fe_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203881_e4a255c1fe activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearInfoTask();
		// Called before showingTrackInfo becomes true, unlike the callback path.
		activity.clearPendingItem();
		activity.trackInfoTitle = audioItem.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.description;
		activity.resetTrackInfoScroll();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Shoutcastradio_1615203881_e4a255c1fe activity;
	final AudioItem audioItem;
}
