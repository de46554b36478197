/*
 * Receives StreamInfoTask2 results for one AudioItem. onResolved hands the StreamInfo to the
 * owner's showTrackInfo. onError saves the message in lastBadHtml when the code is -3 or -1 and
 * ignores every other code.
 */
package com.mivorio.dev315366.app303886;

// Callback for StreamInfoTask2

final class Shoutcastradio_1615205712_56a8a1d8a1_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615205712_56a8a1d8a1 outer;
    final AudioItem item;
    Shoutcastradio_1615205712_56a8a1d8a1_StreamInfoResultListener(Shoutcastradio_1615205712_56a8a1d8a1 activity, AudioItem audioItem) {
        outer=activity;
        item=audioItem;
    }


    @Override
    public final void onResolved(StreamInfo info) {
        outer.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String message, int errorCode) {

        if (errorCode == -3 || errorCode == -1)
        {
            outer.lastBadHtml = message;
        }
    }
}
