/*
 * Opens dialog 2 for one AudioItem without looked-up details. It removes dialog 3, clears the info
 * task and pending item, takes title and description from the item, empties artist, album, year
 * and shoutcast, resets the scroll and marks the info as showing.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205944_3f90a36632_TrackInfoNoResultRunnable implements Runnable {
    private final Shoutcastradio_1615205944_3f90a36632 activity;
    private final AudioItem item;

    Shoutcastradio_1615205944_3f90a36632_TrackInfoNoResultRunnable(Shoutcastradio_1615205944_3f90a36632 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.clearPendingItem();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
