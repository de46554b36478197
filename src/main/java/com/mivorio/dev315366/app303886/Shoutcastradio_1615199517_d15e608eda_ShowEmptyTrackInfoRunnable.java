/*
 * Opens the track info dialog from the AudioItem alone. run() removes dialog 3, clears the info
 * task and pending item through the activity's static helpers, copies title and description,
 * blanks the remaining fields, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199517_d15e608eda_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615199517_d15e608eda outer;
    final AudioItem item;

    Shoutcastradio_1615199517_d15e608eda_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615199517_d15e608eda outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1615199517_d15e608eda.clearInfoTask(outer);
        Shoutcastradio_1615199517_d15e608eda.clearPendingItem(outer);
        outer.trackInfoTitle = item.title;
        // Artist, album, year and Shoutcast are set to empty strings so nothing from a previous
        // item or stream shows up.
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615199517_d15e608eda.resetTrackInfoScroll(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
