/*
 * Listener for one item's stats: each result goes through ShoutcastStats.of to the activity's
 * showShoutcastInfo with that item, and some errors keep their text.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206324_61a671074b_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1615206324_61a671074b outer;

    Shoutcastradio_1615206324_61a671074b_StreamInfoResultListener(Shoutcastradio_1615206324_61a671074b activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
    @Override
    public final void onStreamInfo(StreamInfo info) {
        outer.showShoutcastInfo(item, ShoutcastStats.of(info));
    }
    @Override
    public final void onError(String html, int errorCode) {
        // -3 and -1 are the codes StreamInfoReader names UNREACHABLE and NOT_STATS, and other
        // codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            outer.lastBadHtml = html;
        }
    }
}
