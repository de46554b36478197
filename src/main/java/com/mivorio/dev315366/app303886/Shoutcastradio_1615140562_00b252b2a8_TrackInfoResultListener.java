/*
 * Hands a stream info result for one item to the owner's showTrackInfo; on error it records the
 * error text as the owner's lastBadHtml.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615140562_00b252b2a8_TrackInfoResultListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1615140562_00b252b2a8 owner;
    final AudioItem item;
    
    Shoutcastradio_1615140562_00b252b2a8_TrackInfoResultListener(Shoutcastradio_1615140562_00b252b2a8 newOwner, final AudioItem newItem) {
        this.owner = newOwner;
        this.item = newItem;
    }

    @Override
    public final void onResult(StreamInfo info) {
        owner.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(String error, int statusCode) {
        // Only status codes -3 and -1 store the text; any other code falls out of the switch and
        // is ignored.
        switch(statusCode) {
            case -3:
            case -1:
            {
                owner.lastBadHtml = error;
            }
                break;
        }
    }
}
