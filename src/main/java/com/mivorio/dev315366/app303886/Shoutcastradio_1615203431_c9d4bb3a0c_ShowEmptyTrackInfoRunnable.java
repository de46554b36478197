/*
 * Shows the track-info dialog for an item that has no lookup data. It drops the pending task and
 * item, fills the activity's track-info fields from the item alone, and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203431_c9d4bb3a0c_ShowEmptyTrackInfoRunnable
		implements Runnable {

	final Shoutcastradio_1615203431_c9d4bb3a0c activity;

	final AudioItem item;

	Shoutcastradio_1615203431_c9d4bb3a0c_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203431_c9d4bb3a0c activity, AudioItem audioItem) {
		this.activity = activity;
		item = audioItem;
	}

	public final void run() {
		activity.removeDialog(3);
		activity.pendingTask = null;
		// Here the pending item is cleared before the fields are set, unlike in TrackInfoCallback.
		activity.pendingItem = null;
		activity.trackInfoTitle = item.title;
		// Artist, album, year and shoutcast get empty strings rather than null, so values left by
		// an earlier item are overwritten.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		// This is set before showDialog(2), so the flag is already true when the dialog opens.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
