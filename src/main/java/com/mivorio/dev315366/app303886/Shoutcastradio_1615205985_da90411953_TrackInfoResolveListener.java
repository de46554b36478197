/*
 * Passes StreamResolver results back to the owner for one AudioItem. A successful resolve hands
 * the item and its StreamInfo to showStreamInfo; an error can only record its message.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205985_da90411953_TrackInfoResolveListener implements StreamResolver.ResolveListener {

    final Shoutcastradio_1615205985_da90411953 owner;
    final AudioItem item;

    Shoutcastradio_1615205985_da90411953_TrackInfoResolveListener(Shoutcastradio_1615205985_da90411953 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        Shoutcastradio_1615205985_da90411953.showStreamInfo(owner, item, info);
    }

    @Override
    public final void onResolveError(String errorMessage, int runId) {
        // Only run IDs -3 and -1 store the message in lastBadHtml; every other error is dropped
        // with no effect.
        if ((runId == -3) || (runId == -1)) {
            owner.lastBadHtml = errorMessage;
        }
    }
}
