package com.mivorio.dev315366.app303886;

/**
 * This is the fallback path that opens the info dialog with no looked-up track data, only the
 * item's own title and description.
 */
final class TrackInfoDialogRunnable
	implements Runnable
{
	final AudioItem item;
	final Shoutcastradio_1615202218_07b3effbb7 activity;
	
	TrackInfoDialogRunnable(Shoutcastradio_1615202218_07b3effbb7 activity_audiomain, AudioItem audioitem)
	{
		activity = activity_audiomain;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.cancelTrackInfoRequest();
		activity.stopTrackInfoUpdates();
		activity.infoItemTitle = item.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.updateTrackInfo();
		activity.infoDialogPending = true;
		activity.showDialog(2);
	}
}
