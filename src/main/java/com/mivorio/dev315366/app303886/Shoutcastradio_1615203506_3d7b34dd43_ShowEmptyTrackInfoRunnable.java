/*
 * Shows the track-info dialog for an item without lookup data. It calls the activity's static
 * helpers clearInfoTask, clearPendingItem and resetTrackInfoScroll, and fills the fields from the
 * item alone.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203506_3d7b34dd43_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203506_3d7b34dd43 outer;
    final AudioItem item;

    Shoutcastradio_1615203506_3d7b34dd43_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203506_3d7b34dd43 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fallback fills the same fields as a successful lookup, but with empty artist, album
        // and year.
        outer.removeDialog(3);
        // Unlike the TrackInfoCallback path, clearPendingItem is called here before any field is
        // written.
        Shoutcastradio_1615203506_3d7b34dd43.clearInfoTask(outer);
        Shoutcastradio_1615203506_3d7b34dd43.clearPendingItem(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615203506_3d7b34dd43.resetTrackInfoScroll(outer);
        outer.showingTrackInfo = true;
        // Dialog 2 opens only after showingTrackInfo is true.
        outer.showDialog(2);
    }
}
