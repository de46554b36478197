/*
 * Runnable that opens dialog 2 for one AudioItem with no looked-up metadata. It removes dialog 3,
 * nulls infoTask and pendingItem, and takes the title and description from the item. It blanks
 * artist, album, year and trackInfoShoutcast and resets the scroll to 0.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203304_71a812e350_TrackInfoUpdateRunnable implements Runnable {

    final AudioItem item;
    final Shoutcastradio_1615203304_71a812e350 activity;

    Shoutcastradio_1615203304_71a812e350_TrackInfoUpdateRunnable(Shoutcastradio_1615203304_71a812e350 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.infoTask = null;
        // pendingItem is cleared here before any field is written, whereas TrackInfoCallback
        // clears it after them.
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
