/*
 * Receives the resolver's outcome for one captured item. A resolved stream is shown through the
 * activity's showTrackInfo, and error text is kept only for certain codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203634_b6036c0148_StreamInfoResultListener implements StreamResolver.ResolveListener {
    final Shoutcastradio_1615203634_b6036c0148 activity;
    final AudioItem item;

    Shoutcastradio_1615203634_b6036c0148_StreamInfoResultListener(Shoutcastradio_1615203634_b6036c0148 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String errorResponse, int errorCode) {
        // Other codes are dropped, leaving lastBadHtml as it was.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = errorResponse;
        }
    }
}
