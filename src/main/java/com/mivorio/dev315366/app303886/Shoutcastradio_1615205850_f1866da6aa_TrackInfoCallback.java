/*
 * Applies a track-info result to the activity and opens dialog 2. It removes dialog 3 and clears
 * the info task, then sets the title and description from the item and artist, album and year from
 * the result. The shoutcast field is always emptied, and the pending item is cleared after
 * showingTrackInfo is set.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205850_f1866da6aa_TrackInfoCallback
	implements TrackInfoListener
{

	final Shoutcastradio_1615205850_f1866da6aa activity;

	private final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
	    activity.removeDialog(3);
	    Shoutcastradio_1615205850_f1866da6aa.clearInfoTask(activity);
	    activity.trackInfoTitle = item.title;
		// With no result, artist, album and year are blanked so values from an earlier item are
		// not shown.
		if (result != null)
		{
		    activity.trackInfoArtist = result.artist;
		    activity.trackInfoAlbum = result.album;
		    activity.trackInfoYear = result.year;
		} else
		{
		    activity.trackInfoArtist = "";
		    activity.trackInfoAlbum = "";
		    activity.trackInfoYear = "";
		}
		// Blanked on every call, so no shoutcast value from an earlier lookup remains.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1615205850_f1866da6aa.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		// The pending item is cleared last, right before the dialog is requested.
		Shoutcastradio_1615205850_f1866da6aa.clearPendingItem(activity);
		activity.showDialog(2);
	}

	Shoutcastradio_1615205850_f1866da6aa_TrackInfoCallback(Shoutcastradio_1615205850_f1866da6aa activity, AudioItem audioItem)
	{
	    this.activity = activity;
	    item = audioItem;
	}
}
