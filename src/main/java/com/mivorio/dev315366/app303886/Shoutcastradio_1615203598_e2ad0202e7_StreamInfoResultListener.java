/*
 * Relays the result of a stream-info request for one captured item back to the activity. Stream
 * data goes to showStreamInfo, while only some failure codes keep the server text.
 */
package com.mivorio.dev315366.app303886;

// Anonymous inner class
final class Shoutcastradio_1615203598_e2ad0202e7_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615203598_e2ad0202e7 outer;
    final AudioItem item;

    Shoutcastradio_1615203598_e2ad0202e7_StreamInfoResultListener(Shoutcastradio_1615203598_e2ad0202e7 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }
    @Override
    public final void onStreamInfo(final StreamInfo stream) {
        Shoutcastradio_1615203598_e2ad0202e7.showStreamInfo(outer, item, stream);
    }
    @Override
    public final void onResponse(final String html, final int responseCode) {
        if ((responseCode == -3) || (responseCode == -1)) {
            // For any other code lastBadHtml keeps its previous value, so a later -2, for example,
            // leaves the stored text untouched.
            outer.lastBadHtml = html;
        }
    }
}
