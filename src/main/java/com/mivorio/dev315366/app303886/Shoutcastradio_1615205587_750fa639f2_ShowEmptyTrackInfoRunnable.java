/*
 * Opens dialog 2 for an item that has no fetched details. It closes dialog 3 and drops the info
 * task and pending item. It then stores the item's title and description, empties artist, album,
 * year and Shoutcast, resets the scroll and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205587_750fa639f2_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205587_750fa639f2 activity;
    final AudioItem item;

    Shoutcastradio_1615205587_750fa639f2_ShowEmptyTrackInfoRunnable (Shoutcastradio_1615205587_750fa639f2 activity, AudioItem item) {
        super();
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
