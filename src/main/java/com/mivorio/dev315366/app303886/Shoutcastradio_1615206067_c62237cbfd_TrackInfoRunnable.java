/*
 * Runnable that opens dialog 2 for one AudioItem without fetched details: only the item's title
 * and description are copied into the outer activity, and the other track fields are blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206067_c62237cbfd_TrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206067_c62237cbfd outer;
    private final AudioItem item;

    Shoutcastradio_1615206067_c62237cbfd_TrackInfoRunnable(Shoutcastradio_1615206067_c62237cbfd outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearInfoTask();
        this.outer.clearPendingItem();
        this.outer.trackInfoTitle = this.item.title;
        // The four fields get empty strings, so no value from a previously shown track stays in
        // them.
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.trackInfoShowing = true;
        this.outer.showDialog(2);
    }
}
