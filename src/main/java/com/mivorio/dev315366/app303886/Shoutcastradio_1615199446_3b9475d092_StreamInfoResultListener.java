/*
 * Passes the stream info fetched for one item to the activity's showTrackInfo; on error it may
 * keep the returned html in the activity's lastBadHtml, where a later call overwrites an earlier
 * one.
 */
package com.mivorio.dev315366.app303886;

class Shoutcastradio_1615199446_3b9475d092_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
    final Shoutcastradio_1615199446_3b9475d092 activity;
    final AudioItem item;

    Shoutcastradio_1615199446_3b9475d092_StreamInfoResultListener(Shoutcastradio_1615199446_3b9475d092 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo info) {
        this.activity.showTrackInfo(this.item, info);
    }

    @Override
    public void onError(String html, int error) {
        // only these two error codes keep the returned text
        if (error == -3 || error == -1) {
            this.activity.lastBadHtml = html;
        }
    }
}
