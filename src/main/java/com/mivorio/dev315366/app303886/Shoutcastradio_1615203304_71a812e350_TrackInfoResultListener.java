/*
 * StreamInfoTask2 listener for one AudioItem. onStreamInfo hands the item and the StreamInfo to
 * the activity's showTrackInfo. onError can do nothing else but set lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203304_71a812e350_TrackInfoResultListener implements StreamInfoTask2.ResultListener {
    
    final AudioItem item;
    final Shoutcastradio_1615203304_71a812e350 activity;
    
    Shoutcastradio_1615203304_71a812e350_TrackInfoResultListener(Shoutcastradio_1615203304_71a812e350 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamInfo info) {
        activity.showTrackInfo(item, info);
    }
    
    @Override
    public void onError(String message, int responseCode) {
        // -3 has no break, so it runs into the -1 case and both codes store the message. Any other
        // code matches no case and leaves lastBadHtml unchanged.
        switch (responseCode) {
            // Fall through
            case -3:
            case -1:
                activity.lastBadHtml = message;
        }
    }
};
