/*
 * Passes a resolved StreamInfo for one AudioItem to the owner's showTrackInfo. On a track error,
 * only the codes -3 and -1 store the HTML in lastBadHtml, overwriting any earlier value; other
 * codes are dropped.
 */
package com.mivorio.dev315366.app303886;

import com.mivorio.dev315366.app303886.StreamResolver.ResultListener;

final class Shoutcastradio_1615205944_3f90a36632_TrackResolveListener implements ResultListener {

	private final Shoutcastradio_1615205944_3f90a36632 activity;
	private final AudioItem item;
	Shoutcastradio_1615205944_3f90a36632_TrackResolveListener(Shoutcastradio_1615205944_3f90a36632 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackResolved(StreamInfo streamInfo) {
        activity.showTrackInfo(this.item, streamInfo);
	}

	@Override
	public final void onTrackError(String html, int code) {
        if (code == -3 || code == -1) {
            activity.lastBadHtml = html;
        }
	}
}
