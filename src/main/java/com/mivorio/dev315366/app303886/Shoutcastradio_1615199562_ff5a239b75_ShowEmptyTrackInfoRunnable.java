/*
 * Shows the track info dialog from the AudioItem alone. run() removes dialog 3, calls
 * dismissLoadingState and prepareTrackInfoDialog, writes title and description from the item,
 * blanks the other fields, calls refreshTrackInfoViews, raises showingTrackInfo and shows dialog
 * 2.
 */
package com.mivorio.dev315366.app303886;

class Shoutcastradio_1615199562_ff5a239b75_ShowEmptyTrackInfoRunnable implements Runnable {
	private final Shoutcastradio_1615199562_ff5a239b75 activity;

	private final AudioItem item;

	Shoutcastradio_1615199562_ff5a239b75_ShowEmptyTrackInfoRunnable(
			final Shoutcastradio_1615199562_ff5a239b75 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.dismissLoadingState();

		// Here prepareTrackInfoDialog runs before the fields are written, while TrackInfoCallback
		// calls it only after they are set.
		activity.prepareTrackInfoDialog();

		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.refreshTrackInfoViews();

		activity.showingTrackInfo = true;

		activity.showDialog(2);
	}
}
