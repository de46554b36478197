/*
 * Forwards a fetched stream-info result, together with the item it belongs to, to the activity's
 * showStreamInfo. On an error it keeps the message in lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204353_a1092d537a_StreamResultListener implements StreamInfoFetcher.ResultListener {
    @Override
    public final void onResult(final StreamInfo streamInfo) {
        outer.showStreamInfo(item, streamInfo);
    }
    @Override
    public final void onError(final String message, final int errorCode) {
        // Other error codes fall through with no effect.
        if ((errorCode == -3) || (errorCode == -1)) {
            outer.lastBadHtml = message;
        }
    }
    Shoutcastradio_1615204353_a1092d537a_StreamResultListener(final Shoutcastradio_1615204353_a1092d537a activity, final AudioItem audioItem) {
        outer = activity;
        item = audioItem;

    }

    private final Shoutcastradio_1615204353_a1092d537a outer;
    private final AudioItem item;
}
