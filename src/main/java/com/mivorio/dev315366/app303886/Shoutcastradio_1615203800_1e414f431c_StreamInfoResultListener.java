/*
 * Delivers a parsed stream result for the captured item to the activity's static showStreamInfo,
 * and on error keeps the text only for codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203800_1e414f431c_StreamInfoResultListener implements
		PlaylistParser.ResultListener {
	final Shoutcastradio_1615203800_1e414f431c activity;
	final AudioItem audioItem;
	
	Shoutcastradio_1615203800_1e414f431c_StreamInfoResultListener(
			Shoutcastradio_1615203800_1e414f431c activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		Shoutcastradio_1615203800_1e414f431c.showStreamInfo(activity, audioItem, streamInfo);
	}
	
	@Override
	public final void onError(String html, int errorCode) {
		// Other codes leave lastBadHtml as it was.
		if (errorCode == -3 || errorCode == -1) {
			activity.lastBadHtml = html;
		}
	}
}
