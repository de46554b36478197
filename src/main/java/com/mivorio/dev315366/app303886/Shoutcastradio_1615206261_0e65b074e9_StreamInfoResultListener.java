package com.mivorio.dev315366.app303886;

/**
 * Listener bound to one item for its whole life.
 */
final class Shoutcastradio_1615206261_0e65b074e9_StreamInfoResultListener implements StreamInfoTask2.ResultListener {

    final Shoutcastradio_1615206261_0e65b074e9 activity;
    final AudioItem item;

    Shoutcastradio_1615206261_0e65b074e9_StreamInfoResultListener(final Shoutcastradio_1615206261_0e65b074e9 mainActivity, final AudioItem audioItem) {
        activity = mainActivity;
        item = audioItem;
    }

    // Pass the retrieved stream info for the current item on to the activity.
    @Override
    public final void onResult(final StreamInfo streamInfo) {
        // The item passed in at construction is sent with the result, so the info stays tied to
        // the item that was queried.
        activity.showTrackInfo(item, streamInfo);
    }

    // Remember the returned text for the error codes -3 and -1.
    @Override
    public final void onError(final String html, final int error) {
        // Only these two error codes keep the returned text; other errors are ignored.
        if ((error == -3) || (error == -1)) {
            // A later -3 or -1 overwrites the stored html.
            activity.lastBadHtml = html;
        }
    }
}
