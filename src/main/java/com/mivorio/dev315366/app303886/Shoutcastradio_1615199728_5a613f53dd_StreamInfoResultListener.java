/*
 * Listener that routes a stream-info result for one item to the activity's showTrackInfo, and on
 * failure keeps the reported string in lastBadHtml for two codes only.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199728_5a613f53dd_StreamInfoResultListener implements StreamInfoTask2.ResolveListener {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd activity;

    Shoutcastradio_1615199728_5a613f53dd_StreamInfoResultListener(final Shoutcastradio_1615199728_5a613f53dd activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
    public final void onResolved(final StreamInfo streamInfo) {
		this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(final String lastBadHtml, int errorID) {
        // Only -3 and -1 store the string; a code such as -2 or 0 leaves lastBadHtml as it was.
        if (errorID == -3
                || errorID == -1) {
            this.activity.lastBadHtml = lastBadHtml;
        }
    }
}
