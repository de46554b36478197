/*
 * Callback that writes the activity's fields directly: it removes dialog 3, nulls trackInfoTask,
 * and copies the title and description from the item and artist, album and year from the
 * TrackInfo. It then zeroes the scroll, clears trackInfoItem and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201611_6e9fc23e93_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615201611_6e9fc23e93 outer;
    final AudioItem item;

   Shoutcastradio_1615201611_6e9fc23e93_TrackInfoCallback(
    		final Shoutcastradio_1615201611_6e9fc23e93 outer,
            final AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        this.outer.trackInfoTitle = this.item.title;
        // A null result gives empty strings for artist, album and year, so dialog 2 still opens.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // trackInfoShoutcast is emptied on both paths.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        // Set before showDialog so it sees the dialog as showing.
        this.outer.showingTrackInfo = true;
        this.outer.trackInfoItem = null;
        this.outer.showDialog(2);
    }
}
