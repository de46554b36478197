package com.mivorio.dev315366.app303886;

/**
 * Shows the track dialog from the item alone, without fetched track info.
 */
final class Shoutcastradio_1615203780_66d3112b45_ItemDialogRunnable implements Runnable {

	  private Shoutcastradio_1615203780_66d3112b45 activity;
	  private AudioItem item;

	  Shoutcastradio_1615203780_66d3112b45_ItemDialogRunnable(final Shoutcastradio_1615203780_66d3112b45 activity, final AudioItem item) {
	    this.activity = activity;
	    this.item = item;	    
	  }
	  
	  @Override
	  public final void run() {
	    // Dialog 3 is removed first, and dialog 2 is shown only at the end.
	    activity.removeDialog(3);
	    Shoutcastradio_1615203780_66d3112b45.clearInfoTask(activity);
	    // Unlike ItemTrackInfoCallback, clearPendingItem runs here before the fields are set.
	    Shoutcastradio_1615203780_66d3112b45.clearPendingItem(activity);

	    // Use the item's own title and description.
	    activity.trackInfoTitle = item.title;
	    // Reset the artist, album, year, and stream status.
	    activity.trackInfoArtist = "";
	    activity.trackInfoAlbum = "";
	    activity.trackInfoYear = "";
	    activity.trackInfoShoutcast = "";
	    // The description comes from the item, as the title does.
	    activity.trackInfoDescription = item.description;

	    Shoutcastradio_1615203780_66d3112b45.resetTrackInfoScroll(activity);
	    activity.showingTrackInfo = true;
	    activity.showDialog(2);
	  }
	}
