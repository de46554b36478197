/*
 * Runnable that closes dialog 3 and shows dialog 2 with track info taken only from the AudioItem.
 * The activity's static helpers clear its info task and pending item and reset the scroll
 * position. Artist, album, year and shoutcast are set to empty strings.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202444_616af01a57_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615202444_616af01a57 activity;
	final AudioItem item;

	Shoutcastradio_1615202444_616af01a57_ShowEmptyTrackInfoRunnable(
			Shoutcastradio_1615202444_616af01a57 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// The activity's state is changed through static helpers that take the activity as an
		// argument, not through direct field writes.
		Shoutcastradio_1615202444_616af01a57.clearInfoTask(this.activity);
		Shoutcastradio_1615202444_616af01a57.clearPendingItem(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1615202444_616af01a57.resetTrackInfoScroll(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
