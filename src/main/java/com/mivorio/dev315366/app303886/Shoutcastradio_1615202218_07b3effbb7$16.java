package com.mivorio.dev315366.app303886;

final class TrackInfoDialogCallback
	implements InfoCallback
{
	final AudioItem item;
	final Shoutcastradio_1615202218_07b3effbb7 activity;
	
	TrackInfoDialogCallback(Shoutcastradio_1615202218_07b3effbb7 activity_audiomain, AudioItem audioitem)
	{
		activity = activity_audiomain;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// The progress dialog (id 3) is closed and the pending request cancelled before the info
		// dialog (id 2) is shown.
		activity.removeDialog(3);
        activity.cancelTrackInfoRequest();
        activity.infoItemTitle = item.title;
        if (trackinfo != null)
        {
        	activity.infoArtist = trackinfo.artist;
        	activity.infoTitle = trackinfo.title;
        	activity.infoAlbum = trackinfo.album;
        } else
        {
        	// A null result still opens the dialog, with empty fields instead of stale values.
        	activity.infoArtist = "";
        	activity.infoTitle = "";
        	activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo();
        // The flag is set before showDialog so the dialog setup can see the pending info.
        activity.infoDialogPending = true;
        activity.stopTrackInfoUpdates();
        activity.showDialog(2);
	}
}
