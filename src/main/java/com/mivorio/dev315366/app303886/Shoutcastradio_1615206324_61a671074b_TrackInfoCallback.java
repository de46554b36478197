/*
 * Callback for one item's track info. After removing dialog 3 and clearing the info task, it fills
 * the activity's track fields and marks the info as showing. It then clears the pending item and
 * shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206324_61a671074b_TrackInfoCallback implements InfoCallback {
    final AudioItem item;
    final Shoutcastradio_1615206324_61a671074b outer;

    Shoutcastradio_1615206324_61a671074b_TrackInfoCallback(Shoutcastradio_1615206324_61a671074b activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        outer.clearInfoTask();
        outer.trackTitle = item.title;
        if (info != null) {
            outer.trackArtist = info.artist;
            outer.trackAlbum = info.album;
            outer.trackYear = info.year;
        }
        else {
            // A null result blanks the tags instead of leaving an earlier item's values.
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.clearPendingItem();
        outer.showDialog(2);
    }
}
