/*
 * Completes a track-info lookup for one item. It removes dialog 3, calls clearInfoTask, fills the
 * activity's fields from the item and any returned TrackInfo, calls resetTrackInfoScroll, calls
 * clearPendingItem and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203574_ca9b102087_TrackInfoLoadedCallback implements InfoCallback {
    final Shoutcastradio_1615203574_ca9b102087 activity;
    final AudioItem audioItem;

    Shoutcastradio_1615203574_ca9b102087_TrackInfoLoadedCallback(Shoutcastradio_1615203574_ca9b102087 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1615203574_ca9b102087.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null TrackInfo still leads to dialog 2, with empty artist, album and year.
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
        this.activity.trackInfoDescription = this.audioItem.description;
        Shoutcastradio_1615203574_ca9b102087.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        // clearPendingItem comes after the fields are set, whereas ShowTrackInfoRunnable calls it
        // first.
        Shoutcastradio_1615203574_ca9b102087.clearPendingItem(this.activity);
        this.activity.showDialog(2);
    }
}
