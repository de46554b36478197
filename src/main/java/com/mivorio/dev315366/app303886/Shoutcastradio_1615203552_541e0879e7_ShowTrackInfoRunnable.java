/*
 * Opens the track-info dialog for an item without lookup data. It removes dialog 3, nulls
 * trackInfoTask and pendingItem, fills the fields from the item's title and description, leaves
 * the rest blank, and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203552_541e0879e7_ShowTrackInfoRunnable implements Runnable {
    private final Shoutcastradio_1615203552_541e0879e7 activity;
    private final AudioItem item;

    Shoutcastradio_1615203552_541e0879e7_ShowTrackInfoRunnable(Shoutcastradio_1615203552_541e0879e7 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        // The pending item is cleared before the fields change and before the flag is set,
        // unlike TrackInfoCallback, which clears it afterwards.
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The scroll value goes back to 0 so each item's text starts from the first position.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
