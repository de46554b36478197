/*
 * Listener for one AudioItem on a StreamInfoFetcher. onStreamInfo hands the result and the item to
 * the activity's static showStreamInfo. onStatus only writes lastBadHtml, and leaves it untouched
 * for every status other than -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206161_650bcb2b8f_StreamInfoResultListener implements StreamInfoFetcher.Listener {

    final Shoutcastradio_1615206161_650bcb2b8f activity;
    private final AudioItem item;

    Shoutcastradio_1615206161_650bcb2b8f_StreamInfoResultListener(Shoutcastradio_1615206161_650bcb2b8f outer, AudioItem item) {
        activity = outer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        Shoutcastradio_1615206161_650bcb2b8f.showStreamInfo(activity, item, streamInfo);
    }

    @Override
    public final void onStatus(final String html, int status) {
        // Remember what was downloaded for the statuses -3 and -1.
        if (status == -3 || status == -1) {
            activity.lastBadHtml = html;
        }
    }

}
