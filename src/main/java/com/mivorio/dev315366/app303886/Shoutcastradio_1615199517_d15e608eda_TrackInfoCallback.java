/*
 * Turns the result of a track-info lookup into the track info dialog for one item. onTrackInfo
 * removes dialog 3, clears the info task, takes artist, album and year from the TrackInfo, with
 * title and description from the item, then raises showingTrackInfo, clears the pending item and
 * shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199517_d15e608eda_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615199517_d15e608eda outer;
    final AudioItem item;

    Shoutcastradio_1615199517_d15e608eda_TrackInfoCallback(final Shoutcastradio_1615199517_d15e608eda outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo value) {
        this.outer.removeDialog(3);
        Shoutcastradio_1615199517_d15e608eda.clearInfoTask(this.outer);
        this.outer.trackInfoTitle = item.title;
        // A null value does not stop the dialog: the three fields fall back to empty strings
        // instead.
        if (value != null) {
            this.outer.trackInfoArtist = value.artist;
            this.outer.trackInfoAlbum = value.album;
            this.outer.trackInfoYear = value.year;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Shoutcastradio_1615199517_d15e608eda.resetTrackInfoScroll(this.outer);
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1615199517_d15e608eda.clearPendingItem(this.outer);
        // Shown last, after every field and flag is written, so anything the activity reads while
        // showing it sees this item's values.
        this.outer.showDialog(2);
    }
}
