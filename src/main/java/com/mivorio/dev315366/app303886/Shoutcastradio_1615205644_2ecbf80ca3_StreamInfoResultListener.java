/*
 * Forwards a StreamInfoTask2 outcome for one AudioItem. A resolved StreamInfo goes to the
 * activity's static showStreamInfo along with the stored activity and item. An error text is kept
 * in lastBadHtml only when the status is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205644_2ecbf80ca3_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    Shoutcastradio_1615205644_2ecbf80ca3_StreamInfoResultListener(Shoutcastradio_1615205644_2ecbf80ca3 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackResolved(StreamInfo info) {
        Shoutcastradio_1615205644_2ecbf80ca3.showStreamInfo(outer, item, info);
    }

    @Override
    public final void onErrorMessage(String htmlText, int streamStatus) {
        if (streamStatus == -3 || streamStatus == -1) {
            outer.lastBadHtml = htmlText;
        }
    }


    final Shoutcastradio_1615205644_2ecbf80ca3 outer;
    final AudioItem item;
}
