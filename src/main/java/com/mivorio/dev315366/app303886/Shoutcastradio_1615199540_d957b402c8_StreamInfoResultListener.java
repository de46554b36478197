/*
 * Listener for a StreamInfoTask2 request on one item. onStreamInfo forwards the item and its
 * StreamInfo to the activity's static showStreamInfo; onError only keeps the returned source text
 * for two codes.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199540_d957b402c8_StreamInfoResultListener
        implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615199540_d957b402c8 outer;
    final AudioItem item;

    Shoutcastradio_1615199540_d957b402c8_StreamInfoResultListener(
            final Shoutcastradio_1615199540_d957b402c8 outer,
            final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        Shoutcastradio_1615199540_d957b402c8
                .showStreamInfo(this.outer, this.item, streamInfo);
    }

    @Override
    public final void onError(String source, int responseCode) {
        // Only -3 and -1 store the source; any other code leaves lastBadHtml unchanged and shows
        // nothing.
        if ((responseCode == -3) ||
                (responseCode == -1)) {
            outer.lastBadHtml = source;
        }
    }
}
