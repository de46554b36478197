/*
 * Completes a track-info lookup for one item. onTrackInfo removes dialog 3, calls
 * dismissLoadingState, fills the trackInfo fields, refreshes the views, raises showingTrackInfo,
 * calls prepareTrackInfoDialog and then shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

class Shoutcastradio_1615199562_ff5a239b75_TrackInfoCallback implements
		InfoCallback {
	private final Shoutcastradio_1615199562_ff5a239b75 activity;

	private final AudioItem item;

	Shoutcastradio_1615199562_ff5a239b75_TrackInfoCallback(
			final Shoutcastradio_1615199562_ff5a239b75 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Return value from track info task
		activity.removeDialog(3);
		activity.dismissLoadingState();
		activity.trackInfoTitle = item.title;
		// A null trackInfo still leads to the dialog, with empty artist, album and year.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.refreshTrackInfoViews();

		activity.showingTrackInfo = true;
		// Runs after the fields are set, the reverse of the empty-info runnable's order.
		activity.prepareTrackInfoDialog();

		activity.showDialog(2);
	}
}
