/*
 * Shows dialog 2 for one AudioItem without lookup results. Dialog 3 is removed and the info task
 * cleared first. The item supplies title and description, and the other four text fields are
 * emptied. Scrolling is reset before showingTrackInfo is set and the dialog shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205690_1a1fecdbc5_ShowEmptyTrackInfoRunnable implements java.lang.Runnable
{
	
	Shoutcastradio_1615205690_1a1fecdbc5_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615205690_1a1fecdbc5 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearInfoTask();
		// Prepared before the fields are set, unlike the callback path; resetTrackInfoScroll later
		// applies the new values.
		owner.clearPendingItem();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.resetTrackInfoScroll();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
	
	final Shoutcastradio_1615205690_1a1fecdbc5 owner;
	
	final AudioItem item;
}
