/*
 * Fills the activity's trackInfo fields from a TrackInfo result for one AudioItem and opens dialog
 * 2, writing the fields directly rather than through helper methods.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202371_3bda607fdb_TrackInfoCallback implements InfoCallback {
    final AudioItem item;
    final Shoutcastradio_1615202371_3bda607fdb activity;

    Shoutcastradio_1615202371_3bda607fdb_TrackInfoCallback(Shoutcastradio_1615202371_3bda607fdb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // trackInfoTask is dropped as soon as dialog 3 closes, before any field is written.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result yields empty artist, album and year, and the dialog still opens with the
        // item's title and description.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Cleared after showingTrackInfo is true, the reverse of the order in
        // ShowEmptyTrackInfoRunnable.
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(2);
    }
}
