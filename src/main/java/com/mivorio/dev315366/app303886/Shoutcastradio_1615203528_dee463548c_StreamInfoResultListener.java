/*
 * Handles a stream-info result for one item. onResult hands the item and the StreamInfo to the
 * activity's static showStreamInfo, and onError records the message for two codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203528_dee463548c_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615203528_dee463548c activity;
    final AudioItem item;

    Shoutcastradio_1615203528_dee463548c_StreamInfoResultListener(Shoutcastradio_1615203528_dee463548c activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamInfo streamInfo) {
        Shoutcastradio_1615203528_dee463548c.showStreamInfo(activity, item, streamInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only -3 and -1 overwrite lastBadHtml, and other codes leave it unchanged.
        if ((code == -3) || (code == -1))
            activity.lastBadHtml = message;
    }
}
