/*
 * Receives the TrackInfo for one AudioItem and shows it through the outer activity's own instance
 * methods. It closes dialog 3, clears the info task, and fills title and description from the item
 * and artist, album and year from the result. It then resets scrolling, marks the info as showing,
 * clears the pending item and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206067_c62237cbfd_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615206067_c62237cbfd outer;
    private final AudioItem item;

    Shoutcastradio_1615206067_c62237cbfd_TrackInfoCallback(Shoutcastradio_1615206067_c62237cbfd outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.clearInfoTask();
        this.outer.trackInfoTitle = this.item.title;
        // A null result gives empty artist, album and year; title and description still come from
        // the item.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.trackInfoShowing = true;
        this.outer.clearPendingItem();
        this.outer.showDialog(2);
    }
}
