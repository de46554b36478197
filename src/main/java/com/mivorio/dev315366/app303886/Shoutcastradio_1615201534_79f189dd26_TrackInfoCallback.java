/*
 * Callback that removes dialog 3 and calls clearTrackInfo, then copies the title and description
 * from the item and artist, album and year from the TrackInfo. It calls updatePlaybackUi after
 * setting showingTrackInfo, then shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201534_79f189dd26_TrackInfoCallback implements InfoCallback {
	final AudioItem item;
	final Shoutcastradio_1615201534_79f189dd26 activity;

	Shoutcastradio_1615201534_79f189dd26_TrackInfoCallback(Shoutcastradio_1615201534_79f189dd26 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.trackInfoTitle = this.item.title;
		// A null info carries no fetched data, so the three fields become empty strings and the
		// dialog still opens.
		if(info != null) {
			this.activity.trackInfoArtist = info.artist;
			this.activity.trackInfoAlbum = info.album;
			this.activity.trackInfoYear = info.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}

		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.resetTrackInfoScroll();
		this.activity.showingTrackInfo = true;
		this.activity.updatePlaybackUi();
		this.activity.showDialog(2);
	}
}
