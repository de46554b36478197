/*
 * Listener that sends a StreamInfo for the stored track to the activity's showTrackInfo, and keeps
 * the error string in lastBadHtml for two codes.
 */
package com.mivorio.dev315366.app303886;

/**
 * ResultListener for the track.
 */
final class Shoutcastradio_1615201479_0fc8e9e4c0_TrackResultListener implements StreamInfoFetcher.ResultListener
{
	final Shoutcastradio_1615201479_0fc8e9e4c0 radio;

	final AudioItem track;

	Shoutcastradio_1615201479_0fc8e9e4c0_TrackResultListener(Shoutcastradio_1615201479_0fc8e9e4c0 shoutcastRadio, final AudioItem theTrack)
	{
		radio = shoutcastRadio;
		track = theTrack;
	}

	@Override
	public final void onStreamInfo(final StreamInfo streamInfo)
	{
		radio.showTrackInfo(track, streamInfo);
	}

	@Override
	public final void onError(final String html, final int code)
	{
		// Codes other than -3 and -1 are ignored, so lastBadHtml keeps its earlier value.
		if (-3 == code || -1 == code)
		{
			radio.lastBadHtml = html;
		}
	}
}
