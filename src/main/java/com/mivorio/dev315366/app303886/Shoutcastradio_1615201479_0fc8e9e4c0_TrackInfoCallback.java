/*
 * Callback that closes dialog 3 and clears the info task through the activity's instance methods.
 * It then fills the track-info fields from the track and the fetched TrackInfo before showing
 * dialog 2.
 */
package com.mivorio.dev315366.app303886;

/**
 * InfoCallback for the track.
 */
final class Shoutcastradio_1615201479_0fc8e9e4c0_TrackInfoCallback implements InfoCallback
{
	final Shoutcastradio_1615201479_0fc8e9e4c0 radio;

	final AudioItem track;

	Shoutcastradio_1615201479_0fc8e9e4c0_TrackInfoCallback(final Shoutcastradio_1615201479_0fc8e9e4c0 shoutcastRadio, final AudioItem theTrack)
	{
		radio = shoutcastRadio;
		track = theTrack;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.clearInfoTask();
		radio.trackInfoTitle = track.title;

		// When trackInfo is null, artist, album and year are set to empty strings instead of being
		// copied.
		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.artist;
			radio.trackInfoAlbum = trackInfo.album;
			radio.trackInfoYear = trackInfo.year;
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = track.description;
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo = true;
		radio.clearPendingItem();
		radio.showDialog(2);
	}
}
