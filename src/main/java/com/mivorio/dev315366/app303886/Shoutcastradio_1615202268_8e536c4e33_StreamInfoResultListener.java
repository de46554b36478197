/*
 * Forwards the outcome of a StreamInfoTask2 run for one AudioItem, handing a result together with
 * that item to the activity's static showStreamInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202268_8e536c4e33_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615202268_8e536c4e33 activity;
    final AudioItem item;

    Shoutcastradio_1615202268_8e536c4e33_StreamInfoResultListener(Shoutcastradio_1615202268_8e536c4e33 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev315366.app303886.StreamInfoTask2.ResultListener
    public final void onResult(StreamInfo info) {
        Shoutcastradio_1615202268_8e536c4e33.showStreamInfo(this.activity, this.item, info);
    }

    @Override // com.mivorio.dev315366.app303886.StreamInfoTask2.ResultListener
    public final void onError(String url, int errorCode) {
        // Codes -3 and -1 store the reported string in redirectUrl; other codes are ignored, so
        // redirectUrl keeps whatever value it had.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.redirectUrl = url;
        }
    }
}
