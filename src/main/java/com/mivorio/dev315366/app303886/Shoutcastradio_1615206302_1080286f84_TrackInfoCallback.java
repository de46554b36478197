/*
 * Callback for one item's track info. It removes dialog 3 and clears the info task through the
 * activity class's static helpers, then fills the trackInfo fields and sets trackInfoShowing. It
 * clears the pending item and only then shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206302_1080286f84_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615206302_1080286f84 activity;
    final AudioItem item;

    Shoutcastradio_1615206302_1080286f84_TrackInfoCallback(Shoutcastradio_1615206302_1080286f84 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Shoutcastradio_1615206302_1080286f84.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // Tags come from the result when there is one, and a null result gives empty artist, album
        // and year. Title and description come from the item either way.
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
        Shoutcastradio_1615206302_1080286f84.resetTrackInfoScroll(this.activity);
        this.activity.trackInfoShowing = true;
        Shoutcastradio_1615206302_1080286f84.clearPendingItem(this.activity);
        this.activity.showDialog(2);
    }
}
