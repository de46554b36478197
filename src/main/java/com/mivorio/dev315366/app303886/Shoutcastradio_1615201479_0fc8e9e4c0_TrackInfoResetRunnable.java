/*
 * Runnable that drops the info task and pending item, blanks artist, album, year and the shoutcast
 * slot, resets the scroll, and marks the info as showing before dialog 2 opens.
 */
package com.mivorio.dev315366.app303886;

/**
 * Shows the track info dialog with only the track's own title and description.
 */
final class Shoutcastradio_1615201479_0fc8e9e4c0_TrackInfoResetRunnable implements Runnable
{
	final Shoutcastradio_1615201479_0fc8e9e4c0 radio;
	
	final AudioItem track;

	Shoutcastradio_1615201479_0fc8e9e4c0_TrackInfoResetRunnable(final Shoutcastradio_1615201479_0fc8e9e4c0 shoutcastRadio, final AudioItem theTrack)
	{
		radio = shoutcastRadio;
		track = theTrack;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is removed before anything else, in the same order as in the track callback.
		radio.removeDialog(3);
		radio.clearInfoTask();
		radio.clearPendingItem();
		radio.trackInfoTitle = track.title;
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = track.description;
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
