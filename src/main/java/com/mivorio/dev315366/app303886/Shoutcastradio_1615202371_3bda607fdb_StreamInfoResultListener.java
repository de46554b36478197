/*
 * Relays a StreamInfoFetcher outcome for one AudioItem, passing a result together with that item
 * to the activity's showTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202371_3bda607fdb_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1615202371_3bda607fdb activity;

    Shoutcastradio_1615202371_3bda607fdb_StreamInfoResultListener(Shoutcastradio_1615202371_3bda607fdb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String source, int code) {
        // Only codes -3 and -1 store the source in lastBadHtml; any other code leaves the field
        // unchanged.
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = source;
        }
    }
}
