package com.mivorio.dev315366.app303886;

/**
 * Listener bound to one activity and one item. The item given at construction is the one passed on
 * with every successful result.
 */
final class Shoutcastradio_1615199517_d15e608eda_StreamInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615199517_d15e608eda outer;
    final AudioItem item;

    Shoutcastradio_1615199517_d15e608eda_StreamInfoResultListener(final Shoutcastradio_1615199517_d15e608eda outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Only codes -3 and -1 keep the response text; other codes are ignored.
     */
    @Override
    public final void onError(final String html, int code) {
        if (code == -3 || code == -1) {
            outer.lastBadHtml = html;
        }
    }

    @Override
    public final void onResult(final StreamInfo streamInfo) {
        // Hands the fetched stream info to the activity, which shows it in the track info dialog.
        Shoutcastradio_1615199517_d15e608eda.showStreamInfo(outer, item, streamInfo);
    }
}
