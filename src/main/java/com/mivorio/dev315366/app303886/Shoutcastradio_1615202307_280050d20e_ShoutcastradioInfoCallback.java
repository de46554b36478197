/*
 * Turns a TrackInfo result for one AudioItem into the activity's trackInfo fields, refreshes the
 * details view and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202307_280050d20e_ShoutcastradioInfoCallback implements InfoCallback {
    final Shoutcastradio_1615202307_280050d20e activity;
    final AudioItem item;

    Shoutcastradio_1615202307_280050d20e_ShoutcastradioInfoCallback(Shoutcastradio_1615202307_280050d20e activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // requestOrientation runs before the fields change and lockOrientation only after
        // trackInfoShowing is true, whereas ShoutcastradioShowInfoTask calls the two back to back.
        this.activity.requestOrientation();
        this.activity.trackInfoTitle = this.item.title;
        // A null result gives empty artist, album and year, and the dialog still opens with the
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
        this.activity.updateTrackInfoDetailsView();
        this.activity.trackInfoShowing = true;
        this.activity.lockOrientation();
        this.activity.showDialog(2);
    }
}
