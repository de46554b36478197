/*
 * Listener for the stream-info task of one item. A result is handed with that item to the
 * activity's showTrackInfo. An error saves the html text in lastBadHtml only for codes -3 and -1,
 * and other codes are ignored.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206302_1080286f84_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615206302_1080286f84 activity;
    final AudioItem item;

    Shoutcastradio_1615206302_1080286f84_StreamInfoResultListener(Shoutcastradio_1615206302_1080286f84 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String html, int status) {
        if (status == -3 || status == -1) {
            this.activity.lastBadHtml = html;
        }
    }
}
