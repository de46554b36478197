/*
 * Receives a stream resolve result for one item. onStreamInfo passes the item and the StreamInfo
 * to the activity's showTrackInfo, and onResolveError may store the page html.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203552_541e0879e7_StreamResolveListener implements StreamInfoTask2.ResolveListener {
    private final Shoutcastradio_1615203552_541e0879e7 activity;
    private final AudioItem item;

    Shoutcastradio_1615203552_541e0879e7_StreamResolveListener(Shoutcastradio_1615203552_541e0879e7 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.activity.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onResolveError(String pageHtml, int status) {
        // Only statuses -3 and -1 store pageHtml, replacing any earlier lastBadHtml, and others
        // are ignored.
        if (status == -3 || status == -1) {
            this.activity.lastBadHtml = pageHtml;
        }
    }
}
