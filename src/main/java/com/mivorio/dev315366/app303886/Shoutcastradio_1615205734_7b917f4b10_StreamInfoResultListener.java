/*
 * Handles the outcome of a stream-info fetch for one activity and item. A result goes to the
 * activity's showTrackInfo together with that item. An error only records its text in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205734_7b917f4b10_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
    final Shoutcastradio_1615205734_7b917f4b10 activity;
    final AudioItem item;

    Shoutcastradio_1615205734_7b917f4b10_StreamInfoResultListener(Shoutcastradio_1615205734_7b917f4b10 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String bad, int error) {
        // Only codes -3 and -1 store the text; any other code leaves lastBadHtml as it was.
        if (error == -3 || error == -1) {
            this.activity.lastBadHtml = bad;
        }
    }
}
