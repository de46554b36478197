/*
 * Callback that receives fetched TrackInfo for one AudioItem and opens dialog 2 with it. Dialog 3
 * is removed and the info task cleared first. The title and description always come from the item,
 * artist, album and year come from the TrackInfo, and the shoutcast field is always blanked.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206090_edf23ed23a_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615206090_edf23ed23a activity;
    final AudioItem item;

    Shoutcastradio_1615206090_edf23ed23a_TrackInfoCallback(Shoutcastradio_1615206090_edf23ed23a outerInstance, AudioItem item) {
        this.activity = outerInstance;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Shoutcastradio_1615206090_edf23ed23a.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // A null info still shows the dialog, with blank artist, album and year, so no values
        // from an earlier track remain.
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
        Shoutcastradio_1615206090_edf23ed23a.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        // clearPendingItem runs after showingTrackInfo is set and just before showDialog(2),
        // whereas the no-info runnable calls it before filling any field.
        Shoutcastradio_1615206090_edf23ed23a.clearPendingItem(this.activity);
        this.activity.showDialog(2);
    }
}
