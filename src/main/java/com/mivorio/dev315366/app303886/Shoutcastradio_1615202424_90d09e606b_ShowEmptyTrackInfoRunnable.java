/*
 * Runnable that swaps dialog 3 for dialog 2, showing track info built only from the AudioItem's
 * title and description, with artist, album, year and shoutcast left empty.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202424_90d09e606b_ShowEmptyTrackInfoRunnable
	implements Runnable
{
	Shoutcastradio_1615202424_90d09e606b_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202424_90d09e606b mainActivity, AudioItem audioItem)
	{
		activity = mainActivity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearShowingTrackInfo();
		activity.setPlayPauseButtonDrawable();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// Runs after trackInfoDescription is assigned; moving it above that assignment changes the
		// state it sees.
		activity.setTrackInfoDescriptionLabel();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Shoutcastradio_1615202424_90d09e606b activity;
	final AudioItem item;
}
