/*
 * Receives a stream-info result for one item. onStreamInfo passes the item and the StreamInfo to
 * the activity's static onStreamInfoLoaded, and onError may store the error text.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203574_ca9b102087_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615203574_ca9b102087 activity;
    final AudioItem audioItem;

    Shoutcastradio_1615203574_ca9b102087_StreamInfoResultListener(Shoutcastradio_1615203574_ca9b102087 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        Shoutcastradio_1615203574_ca9b102087.onStreamInfoLoaded(this.activity, this.audioItem, streamInfo);
    }

    @Override
    public final void onError(String str, int i) {
        // Codes -3 and -1 copy str into lastBadHtml, and any other code leaves it unchanged.
        if (i == -3 || i == -1) {
            this.activity.lastBadHtml = str;
        }
    }
}
