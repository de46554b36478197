/*
 * Receives a stream-info fetch outcome for one activity and item. onResult hands the item and
 * result to the static showStreamInfo helper. onError keeps the error text in lastBadHtml only for
 * codes -3 and -1, ignoring every other code.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205795_bd9124b9bf_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {

    final Shoutcastradio_1615205795_bd9124b9bf activity;
    final AudioItem item;

    Shoutcastradio_1615205795_bd9124b9bf_StreamInfoResultListener(Shoutcastradio_1615205795_bd9124b9bf activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(StreamInfo streamInfo) {
        Shoutcastradio_1615205795_bd9124b9bf.showStreamInfo(activity, this.item, streamInfo);
    }

    @Override
    public final void onError(String error, int code) {
        if (code == -3 || code == -1) {
            activity.lastBadHtml = error;
        }
    }
}
