/*
 * Takes the result of a StreamInfoTask2 resolve for one AudioItem: a resolved StreamInfo goes with
 * that item to the activity's showTrackInfo, and an error can only record its message.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201611_6e9fc23e93_TrackInfoResolveListener implements StreamInfoTask2.ResolveListener {
    final Shoutcastradio_1615201611_6e9fc23e93 outer;
    final AudioItem item;

   Shoutcastradio_1615201611_6e9fc23e93_TrackInfoResolveListener(
    		final Shoutcastradio_1615201611_6e9fc23e93 outer,
            final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo streamInfo) {
        this.outer.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Codes other than -3 and -1 are dropped, so lastBadHtml keeps whatever it held before.
        if (errorCode == -3 || errorCode == -1) {
            this.outer.lastBadHtml = message;
        }
    }
}
