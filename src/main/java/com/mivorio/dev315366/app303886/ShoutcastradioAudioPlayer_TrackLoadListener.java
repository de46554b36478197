/*
 * Passes a stream info result for one item to ShoutcastradioAudioPlayer.showTrackInfo; on error it
 * keeps the html text in the player's lastBadHtml only for codes -3 and -1, and ignores any other
 * code.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioAudioPlayer_TrackLoadListener implements StreamInfoFetcher.ResultListener {
	 final ShoutcastradioAudioPlayer owner;
	 final AudioItem item;

	ShoutcastradioAudioPlayer_TrackLoadListener(ShoutcastradioAudioPlayer owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(StreamInfo streamInfo) {
		ShoutcastradioAudioPlayer.showTrackInfo(owner, item, streamInfo);
	}

	@Override
	public final void onError(String html, int code) {
		if ((code == -3) || (code == -1)) {
			owner.lastBadHtml = html;
		}
	}
}
