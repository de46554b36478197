/*
 * Listens for a stream-info task on behalf of one item. A result goes, with that item, to the
 * activity's showTrackInfoDialog. For errors -3 and -1 the message is stored in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204892_9e26056b18_StreamInfoResultListener implements StreamInfoTask.ResultListener {
	final Shoutcastradio_1615204892_9e26056b18 outer;

	final AudioItem item;

	Shoutcastradio_1615204892_9e26056b18_StreamInfoResultListener(final Shoutcastradio_1615204892_9e26056b18 activity,
			final AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onError(final String html, final int error) {
		switch (error) {
		case -3: 
		case -1:
			outer.lastBadHtml = html;
			break;
		// Every other error code is ignored.
		default:
			break;
		}
	}

	@Override
	public final void onStreamInfo(final StreamInfo streamInfo) {
		outer.showTrackInfoDialog(item, streamInfo);
	}
}
