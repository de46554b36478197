/*
 * Listener that forwards a StreamInfo for one item to the activity's static showStreamInfo and, on
 * error, stores the html string in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201515_6e7aa522b8_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
    final Shoutcastradio_1615201515_6e7aa522b8 owner;
    final AudioItem item;

    Shoutcastradio_1615201515_6e7aa522b8_StreamInfoResultListener(final Shoutcastradio_1615201515_6e7aa522b8 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final StreamInfo info) {
        Shoutcastradio_1615201515_6e7aa522b8.showStreamInfo(this.owner, this.item, info);
    }

    @Override
    public final void onError(final String html, final int responseCode) {
        // Only a responseCode of -3 or -1 updates lastBadHtml; any other value leaves it
        // unchanged.
        if (responseCode == -3 || responseCode == -1) {
            this.owner.lastBadHtml = html;
        }
    }
}
