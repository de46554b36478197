/*
 * Turns a track-info lookup result into the activity's track-info dialog. The item supplies the
 * title and description, and the result supplies artist, album and year. The shoutcast field is
 * always blanked. Dialog 3 is removed and the info task cleared at the start; the pending item is
 * cleared just before dialog 2 is shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205734_7b917f4b10_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615205734_7b917f4b10 activity;
    final AudioItem item;

    Shoutcastradio_1615205734_7b917f4b10_TrackInfoCallback(Shoutcastradio_1615205734_7b917f4b10 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Fills the track-info fields and then opens dialog 2; resetTrackInfoScroll runs after every
     * field is set.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        this.activity.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than left at earlier values.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // This is set on both branches, so a shoutcast value left from an earlier stream lookup
        // never appears alongside this track's data.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        this.activity.clearPendingItem();
        this.activity.showDialog(2);
    }
}
