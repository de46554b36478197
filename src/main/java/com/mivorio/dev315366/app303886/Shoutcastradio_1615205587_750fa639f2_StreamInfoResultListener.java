/*
 * Ties a stream-info task to one item. A result is applied through the activity's applyTrackInfo
 * with that item. An error message is kept in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205587_750fa639f2_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615205587_750fa639f2 activity;
    final AudioItem item;

    Shoutcastradio_1615205587_750fa639f2_StreamInfoResultListener (Shoutcastradio_1615205587_750fa639f2 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult (StreamInfo info) {
        activity.applyTrackInfo(item, info);
    }

    @Override
    public final void onError (String message, int errorCode) {
        // Only codes -3 and -1 record the message; other codes do nothing.
        if (errorCode == -3 || errorCode == -1) {
            activity.lastBadHtml = message;
        }
    }
}
