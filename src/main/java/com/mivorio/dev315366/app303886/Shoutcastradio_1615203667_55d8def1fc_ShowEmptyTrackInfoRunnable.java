/*
 * Shows dialog 2 for the captured item with only its title and description, after closing dialog 3
 * and clearing the activity's info task and pending item. Artist, album, year and shoutcast text
 * are emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203667_55d8def1fc_ShowEmptyTrackInfoRunnable implements Runnable {
	
	final Shoutcastradio_1615203667_55d8def1fc activity;
	final AudioItem item;

	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1615203667_55d8def1fc.clearInfoTask(activity);
		// Runs here before the fields are set, whereas in TrackInfoCallback it runs after them.
		Shoutcastradio_1615203667_55d8def1fc.clearPendingItem(activity);
		
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		
		Shoutcastradio_1615203667_55d8def1fc.resetTrackInfoScroll(activity);
		// The flag is raised only after resetTrackInfoScroll, just before dialog 2 opens.
		activity.showingTrackInfo = true;

		activity.showDialog(2);
	}
	
	Shoutcastradio_1615203667_55d8def1fc_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203667_55d8def1fc activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
}
