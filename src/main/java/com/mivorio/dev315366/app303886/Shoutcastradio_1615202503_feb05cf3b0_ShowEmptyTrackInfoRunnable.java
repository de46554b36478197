/*
 * Runnable that shows dialog 2 for one AudioItem with no looked-up metadata. It removes dialog 3,
 * clears the info task and the pending item, fills title and description from the item and blanks
 * artist, album, year and trackInfoShoutcast. It then resets the scroll and raises
 * showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final
class Shoutcastradio_1615202503_feb05cf3b0_ShowEmptyTrackInfoRunnable implements java.lang.Runnable {
	 
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Shoutcastradio_1615202503_feb05cf3b0.clearInfoTask(this.activity);
		Shoutcastradio_1615202503_feb05cf3b0.clearPendingItem(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		Shoutcastradio_1615202503_feb05cf3b0.resetTrackInfoScroll(this.activity);
		// The flag is set ahead of showDialog(2), so dialog 2 sees it already true while it is
		// created.
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}

	Shoutcastradio_1615202503_feb05cf3b0_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202503_feb05cf3b0 activity, AudioItem item) {
		this.activity = activity;
		this.item  = item;
	}

	final Shoutcastradio_1615202503_feb05cf3b0 activity;

	final AudioItem item;
}
