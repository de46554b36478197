/*
 * Displays dialog 2 for one AudioItem when no metadata is available. Dialog 3 is removed, the info
 * task and pending item are cleared, and the owner's track info fields are reset. Scrolling is
 * reset, and showingTrackInfo is set just before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205712_56a8a1d8a1_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205712_56a8a1d8a1 outer;
    final AudioItem item;
    Shoutcastradio_1615205712_56a8a1d8a1_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205712_56a8a1d8a1 activity, AudioItem audioItem) {
        outer=activity;
        item=audioItem;
    }


    @Override
    public final void run() {
        outer.removeDialog(3);

        outer.clearInfoTask();


        // Prepared before the fields are set, then refreshed through resetTrackInfoScroll.
        outer.clearPendingItem();

        // Title and description are the only values taken from the item; the other four fields are
        // emptied.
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
}
