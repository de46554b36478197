/*
 * Forwards a StreamInfoTask2 result for one AudioItem. onStreamInfo passes the item and StreamInfo
 * to the owner's showTrackInfo, and onError stores the html in lastBadHtml only for codes -3 and
 * -1, ignoring every other code.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201631_c7acc369de_TrackLoadCallback implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615201631_c7acc369de owner;
    final AudioItem item;

    Shoutcastradio_1615201631_c7acc369de_TrackLoadCallback(Shoutcastradio_1615201631_c7acc369de activity, AudioItem playlistItem) {
        owner = activity;
        item = playlistItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String html, int errorCode) {
        if(errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = html;
        }
    }
}
