/*
 * Listener bound to one AudioItem that hands a fetched StreamInfo and that item to the outer
 * activity's showTrackInfo. For the error reasons -3 and -1 only, it keeps the error string in the
 * activity's lastBadHtml field.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206067_c62237cbfd_TrackInfoResultListener implements StreamInfoFetcher.ResultListener {
    final Shoutcastradio_1615206067_c62237cbfd outer;
    private final AudioItem item;

    Shoutcastradio_1615206067_c62237cbfd_TrackInfoResultListener(Shoutcastradio_1615206067_c62237cbfd outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamInfo streamInfo) {
        this.outer.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String lastBadHtml, int reason) {
        switch (reason) {
            case -3:
            // Both -3 and -1 reach the same assignment; every other reason goes to the empty
            // default and leaves lastBadHtml unchanged.
            case -1:
                this.outer.lastBadHtml = lastBadHtml;
            default:
        }
    }
}
