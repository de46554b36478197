/*
 * Listens to a StreamInfoRetriever for one AudioItem. A StreamInfo is wrapped with
 * ShoutcastMetadata.of and handed, together with the item, to the static showStreamInfo. onStatus
 * records the message in lastBadHtml only for codes -3 and -1.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201653_45a11377ef_StreamInfoResultListener implements StreamInfoRetriever.Listener {
    final Shoutcastradio_1615201653_45a11377ef activity;
    final AudioItem item;

    Shoutcastradio_1615201653_45a11377ef_StreamInfoResultListener(Shoutcastradio_1615201653_45a11377ef activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStatus(String message, int code) {
        if((code == -3) || (code == -1)) {
            activity.lastBadHtml = message;
        }
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        Shoutcastradio_1615201653_45a11377ef.showStreamInfo(activity, item, ShoutcastMetadata.of(streamInfo));
    }
}
