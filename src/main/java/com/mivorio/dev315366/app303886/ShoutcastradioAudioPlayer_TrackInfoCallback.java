/*
 * Fills the player's track info fields for one item from read tags, refreshes their views and
 * shows dialog 2; artist, album and year are blank when info is null.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioAudioPlayer_TrackInfoCallback implements InfoCallback {
     final ShoutcastradioAudioPlayer owner;
	 final AudioItem item;

	ShoutcastradioAudioPlayer_TrackInfoCallback(ShoutcastradioAudioPlayer owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		ShoutcastradioAudioPlayer.resetTrackInfoState(owner);
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// Views are refreshed after every field is set, and prepareTrackInfoDialog runs after
		// showingTrackInfo is true, just before dialog 2 is shown.
		ShoutcastradioAudioPlayer.refreshTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		ShoutcastradioAudioPlayer.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}
}
