/*
 * Opens dialog 2 for an AudioItem using only its title and description, with artist, album, year
 * and shoutcast set to empty strings. It first removes dialog 3 and nulls trackInfoTask and
 * trackInfoItem, then fills the fields, zeroes trackInfoScrollY and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201611_6e9fc23e93_TrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615201611_6e9fc23e93 outer;
    final AudioItem item;

   Shoutcastradio_1615201611_6e9fc23e93_TrackInfoRunnable(
    		final Shoutcastradio_1615201611_6e9fc23e93 outer,
            final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        // Here the item is cleared before the fields are set, unlike TrackInfoCallback.
        this.outer.trackInfoItem = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        // Every field is assigned before showDialog(2), so the values are already in place if the
        // dialog reads them while it is built.
        this.outer.showDialog(2);
    }
}
