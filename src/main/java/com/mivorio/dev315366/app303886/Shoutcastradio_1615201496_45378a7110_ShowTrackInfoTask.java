/*
 * Fills the activity's track-info fields from an AudioItem alone, with title and description and
 * empty artist, album, year and shoutcast fields. It then refreshes the views and the info dialog,
 * removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201496_45378a7110_ShowTrackInfoTask implements Runnable {
	final Shoutcastradio_1615201496_45378a7110 activity;
	private final AudioItem item;
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		activity.updateTrackViews();
		activity.infoReady = true;
		activity.updateInfoDialog();
		activity.showDialog(2);
	}
	Shoutcastradio_1615201496_45378a7110_ShowTrackInfoTask(Shoutcastradio_1615201496_45378a7110 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}
}
