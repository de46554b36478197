/*
 * Handles a finished track-info lookup for one item. onTrackInfo removes dialog 3, clears the info
 * task, fills the trackInfo fields from the TrackInfo and the item, resets the scroll, raises
 * showingTrackInfo, clears the pending item and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199540_d957b402c8_TrackInfoCallback
        implements InfoCallback {
    final Shoutcastradio_1615199540_d957b402c8 outer;
    final AudioItem item;

    Shoutcastradio_1615199540_d957b402c8_TrackInfoCallback(
            final Shoutcastradio_1615199540_d957b402c8 outer,
            final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Shoutcastradio_1615199540_d957b402c8
                .clearInfoTask(outer);
        outer.trackInfoTitle = item.title;
        // With a null trackInfo the dialog still opens, showing the item's title and description
        // and empty artist, album and year.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        }
        else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615199540_d957b402c8
                .resetTrackInfoScroll(outer);
        // This flag is set before clearPendingItem, whereas ShowEmptyTrackInfoRunnable calls
        // clearPendingItem before setting it; that order may matter for that method.
        outer.showingTrackInfo = true;
        Shoutcastradio_1615199540_d957b402c8
                .clearPendingItem(outer);
        // Called after every field and flag is set, so the dialog sees this item's values.
        outer.showDialog(2);
    }
}
