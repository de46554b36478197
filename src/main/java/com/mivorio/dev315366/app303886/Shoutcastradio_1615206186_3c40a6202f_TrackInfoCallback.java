/*
 * Listener that turns the TrackTags read for one AudioItem into dialog 2. Title and description
 * come from the item, artist, album and year come from the tags, or are emptied when the tags are
 * null, and the shoutcast field is always emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206186_3c40a6202f_TrackInfoCallback implements TagReadListener {
	final /* synthetic */ Shoutcastradio_1615206186_3c40a6202f activity;
	final /* synthetic */ AudioItem item;

	Shoutcastradio_1615206186_3c40a6202f_TrackInfoCallback(Shoutcastradio_1615206186_3c40a6202f activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTagsRead(TrackTags tags) {
		this.activity.removeDialog(3);
		this.activity.clearInfoTask();
		this.activity.trackInfoTitle = this.item.title;
		if (tags != null) {
			this.activity.trackInfoArtist = tags.artist;
			this.activity.trackInfoAlbum = tags.album;
			this.activity.trackInfoYear = tags.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.resetTrackInfoScroll();
		this.activity.showingTrackInfo = true;
		// updateNowPlayingUi runs after showingTrackInfo is true and before the dialog opens,
		// whereas the empty runnable calls it before any field is set.
		this.activity.updateNowPlayingUi();
		this.activity.showDialog(2);
	}
}
