/*
 * Copies a TrackInfo result for one AudioItem into the activity's trackInfo fields and then opens
 * dialog 2; title and description always come from the item, and shoutcast is always blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202218_07b3effbb7_TrackInfoCallback
	implements InfoCallback
{
	final AudioItem item;
	final Shoutcastradio_1615202218_07b3effbb7 activity;
	
	Shoutcastradio_1615202218_07b3effbb7_TrackInfoCallback(Shoutcastradio_1615202218_07b3effbb7 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// The progress dialog (id 3) is closed and the pending task cleared before the info
		// dialog (id 2) is shown.
		activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, year and album set to empty strings.
        if (trackInfo != null)
        {
        	activity.trackInfoArtist = trackInfo.artist;
        	activity.trackInfoYear = trackInfo.year;
        	activity.trackInfoAlbum = trackInfo.album;
        } else
        {
        	activity.trackInfoArtist = "";
        	activity.trackInfoYear = "";
        	activity.trackInfoAlbum = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Reset to 0 for each item shown here, before showDialog(2).
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // showingTrackInfo is set and pendingItem cleared before showDialog(2) runs.
        activity.pendingItem = null;
        activity.showDialog(2);
	}
}
