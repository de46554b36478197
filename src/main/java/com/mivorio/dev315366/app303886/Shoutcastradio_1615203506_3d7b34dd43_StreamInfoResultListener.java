/*
 * Listens to a stream-info request for one item. onStreamInfo forwards the item and the result to
 * the activity's static showStreamInfo, and onStatus may store the message.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203506_3d7b34dd43_StreamInfoResultListener implements StreamInfoRequest.Listener {
    final Shoutcastradio_1615203506_3d7b34dd43 outer;
    final AudioItem item;

    Shoutcastradio_1615203506_3d7b34dd43_StreamInfoResultListener(Shoutcastradio_1615203506_3d7b34dd43 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        Shoutcastradio_1615203506_3d7b34dd43.showStreamInfo(outer, item, streamInfo);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 record the failed URL; other codes are dropped.
        if (code == -3 || code == -1) {
            // The message argument overwrites any earlier lastBadHtml.
            outer.lastBadHtml = message;
        }
    }
}
