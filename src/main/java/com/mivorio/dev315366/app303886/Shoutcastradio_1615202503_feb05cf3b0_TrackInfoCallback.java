/*
 * Callback that writes a TrackInfo result for one AudioItem into the activity's track info fields
 * and opens dialog 2. Dialog 3 is removed and the info task cleared first. The pending item is
 * cleared just before the dialog is shown.
 */
package com.mivorio.dev315366.app303886;

final
class Shoutcastradio_1615202503_feb05cf3b0_TrackInfoCallback implements InfoCallback {
	 
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		Shoutcastradio_1615202503_feb05cf3b0.clearInfoTask(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		// With a null info, artist, album and year are set to empty strings rather than null.
		// Title and description come from the item on both branches.
		if (info != null) {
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
		Shoutcastradio_1615202503_feb05cf3b0.resetTrackInfoScroll(this.activity);
		this.activity.showingTrackInfo = true;
		Shoutcastradio_1615202503_feb05cf3b0.clearPendingItem(this.activity);
		this.activity.showDialog(2);
	}

	Shoutcastradio_1615202503_feb05cf3b0_TrackInfoCallback(Shoutcastradio_1615202503_feb05cf3b0 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	final Shoutcastradio_1615202503_feb05cf3b0 activity;

	final AudioItem item;
}
