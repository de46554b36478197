/*
 * Listens to one stream-info read for a fixed audio item. A result goes, with that item, to the
 * activity's showTrackInfo. An error only stores its message in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

import com.mivorio.dev315366.app303886.StreamInfoReader.ResultListener;

final class Shoutcastradio_1615203881_e4a255c1fe_StreamInfoResultListener implements ResultListener {

	Shoutcastradio_1615203881_e4a255c1fe_StreamInfoResultListener(Shoutcastradio_1615203881_e4a255c1fe activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		activity.showTrackInfo(audioItem, streamInfo);
	}

	@Override
	public final void onError(String s, int i) {
		// Only codes -3 and -1 are stored; any other code is ignored.
		if (i == -3 || i == -1) {
			activity.lastBadHtml = s;
		}
	}

	final Shoutcastradio_1615203881_e4a255c1fe activity;
	final AudioItem audioItem;
}
