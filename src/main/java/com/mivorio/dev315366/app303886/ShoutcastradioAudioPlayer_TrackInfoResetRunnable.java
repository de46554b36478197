/*
 * Shows dialog 2 for an item with only its title and description, with every tag field blank,
 * after removing dialog 3.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioAudioPlayer_TrackInfoResetRunnable implements Runnable {
    final ShoutcastradioAudioPlayer owner;
	 final AudioItem item;

	ShoutcastradioAudioPlayer_TrackInfoResetRunnable(ShoutcastradioAudioPlayer owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		ShoutcastradioAudioPlayer.resetTrackInfoState(owner);
		// Here prepareTrackInfoDialog runs before the fields are filled and refreshTrackInfoViews
		// after them, so the views show the blank tags.
		ShoutcastradioAudioPlayer.prepareTrackInfoDialog(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		ShoutcastradioAudioPlayer.refreshTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
