/*
 * Routes a StreamInfoTask2 result for one AudioItem back to the owner. onResult calls
 * onTrackInfoLoaded with the item and the result, and onError may keep the html text in
 * lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201672_feeb72b25d_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615201672_feeb72b25d owner;
    final AudioItem audioItem;

    Shoutcastradio_1615201672_feeb72b25d_StreamInfoResultListener(Shoutcastradio_1615201672_feeb72b25d owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(StreamInfo result) {
        owner.onTrackInfoLoaded(audioItem, result);
    }

    @Override
    public final void onError(String html, int code) {
        // Only error codes -3 and -1 keep the returned HTML; other errors are ignored.
        if (code == -3 || code == -1) {
            // A later matching error overwrites the value stored here.
            owner.lastBadHtml = html;
        }
    }
}
