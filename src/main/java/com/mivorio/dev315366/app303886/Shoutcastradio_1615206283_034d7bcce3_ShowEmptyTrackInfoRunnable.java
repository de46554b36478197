/*
 * Runnable that shows dialog 2 for an item with no tags. Title and description come from the item,
 * and artist, album, year and the Shoutcast field are emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206283_034d7bcce3_ShowEmptyTrackInfoRunnable implements Runnable
{
	final Shoutcastradio_1615206283_034d7bcce3 owner;
	final AudioItem item;
	
	Shoutcastradio_1615206283_034d7bcce3_ShowEmptyTrackInfoRunnable (Shoutcastradio_1615206283_034d7bcce3 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Remove the dialog
		owner.removeDialog(3);

		// Drop the finished info task
		owner.clearInfoTask();
		// Here the pending item is cleared before the fields are set, while the matching callback
		// clears it after them.
		owner.clearPendingItem();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist= "";
		owner.trackInfoAlbum= "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.resetTrackInfoScroll();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
