/*
 * Receives TrackInfo for an AudioItem and fills the activity's track fields. Title and description
 * come from the item, while artist, album and year come from the info, or are empty strings when
 * the info is null. It then refreshes the views, marks the info ready, removes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201496_45378a7110_TrackInfoHandler implements InfoCallback {
	final Shoutcastradio_1615201496_45378a7110 activity;
	private final AudioItem item;
	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackTitle = item.title;
		if (info != null) {
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
			activity.trackYear = info.year;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		activity.updateTrackViews();
		activity.infoReady = true;
		activity.updateInfoDialog();
		activity.showDialog(2);
	}
	Shoutcastradio_1615201496_45378a7110_TrackInfoHandler(Shoutcastradio_1615201496_45378a7110 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}
}
