/*
 * Displays track info for an item when no metadata was fetched. run() removes dialog 3, calls the
 * activity's static clearInfoTask and clearPendingItem, fills title and description from the item,
 * blanks the other fields, resets the scroll, raises showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199540_d957b402c8_ShowEmptyTrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1615199540_d957b402c8 outer;
    final AudioItem item;

    Shoutcastradio_1615199540_d957b402c8_ShowEmptyTrackInfoRunnable(
            final Shoutcastradio_1615199540_d957b402c8 outer,
            final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1615199540_d957b402c8
                .clearInfoTask(outer);
        Shoutcastradio_1615199540_d957b402c8
                .clearPendingItem(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615199540_d957b402c8
                .resetTrackInfoScroll(outer);
        // The flag is raised after the pending item is cleared and the scroll reset, and before
        // the dialog is requested.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
