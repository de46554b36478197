/*
 * Fills the activity's track info fields for one item from a TrackInfo and shows dialog 2; the
 * item gives the title and description, and the info gives artist, album and year.
 */
package com.mivorio.dev315366.app303886;

class Shoutcastradio_1615199446_3b9475d092_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615199446_3b9475d092 activity;
    private final AudioItem item;

    Shoutcastradio_1615199446_3b9475d092_TrackInfoCallback(Shoutcastradio_1615199446_3b9475d092 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        this.activity.trackInfoTitle = this.item.title;
        // A null info still opens the dialog, with the three tag fields set to empty strings.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        // The pending item is cleared only after every field and the showing flag are set.
        this.activity.clearPendingItem();
        this.activity.showDialog(2);
    }
}
