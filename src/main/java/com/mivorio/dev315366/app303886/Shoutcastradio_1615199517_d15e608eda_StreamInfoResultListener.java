package com.mivorio.dev315366.app303886;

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
    public final void onError(final String s, int n) {
        if (n == -3 || n == -1) {
            outer.lastBadHtml = s;
        }
    }

    @Override
    public final void onResult(final StreamInfo streamInfo) {
        // Uses the generated accessor to reach a private method of the outer activity with the
        // fetched stream info.
        Shoutcastradio_1615199517_d15e608eda.showStreamInfo(outer, item, streamInfo);
    }
}
