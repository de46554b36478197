/*
 * Opens dialog 2 for an item when no details are available. It closes dialog 3 and drops the info
 * task and pending item. It keeps the item's title and description, empties artist, album, year
 * and Shoutcast, resets the scroll and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204353_a1092d537a_ShowTrackInfoRunnable implements Runnable {
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearInfoTask();
        outer.clearPendingItem();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
    Shoutcastradio_1615204353_a1092d537a_ShowTrackInfoRunnable(final Shoutcastradio_1615204353_a1092d537a activity, final AudioItem audioItem) {
        outer = activity;
        item = audioItem;

    }

    private final Shoutcastradio_1615204353_a1092d537a outer;
    private final AudioItem item;
}
