/*
 * Listener on a StreamInfoRequest for one AudioItem, with two overloads named on. The StreamInfo
 * overload forwards to the activity's static showStreamInfo with the item. The (String, int)
 * overload keeps the string in streamMessage only when the int is -3 or -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206114_51487df2b5_StreamInfoResultListener implements com.mivorio.dev315366.app303886.StreamInfoRequest.Listener {
    final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 outer;
    final com.mivorio.dev315366.app303886.AudioItem item;

    Shoutcastradio_1615206114_51487df2b5_StreamInfoResultListener(final com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5 shoutcastradio_1615206114_51487df2b5, final com.mivorio.dev315366.app303886.AudioItem item) {
        this.outer = shoutcastradio_1615206114_51487df2b5;
        this.item = item;
    }

    @Override
    public final void on(final StreamInfo info) {
        com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.showStreamInfo(this.outer, this.item, info);
    }

    @Override
    public final void on(final String s, final int n) {
        // Any other value leaves streamMessage as it was.
        if (n == -3 || n == -1) {
            this.outer.streamMessage = s;
        }
    }
}
