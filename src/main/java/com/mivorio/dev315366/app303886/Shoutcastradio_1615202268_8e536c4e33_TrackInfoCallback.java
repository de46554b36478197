/*
 * Fills the activity's track fields from a TrackInfo result for one AudioItem and opens dialog 2;
 * title and URL always come from the item, lyrics is always blanked, and artist, album and genre
 * come from the result.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202268_8e536c4e33_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615202268_8e536c4e33 activity;
    final AudioItem item;

    Shoutcastradio_1615202268_8e536c4e33_TrackInfoCallback(Shoutcastradio_1615202268_8e536c4e33 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev315366.app303886.InfoCallback
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Shoutcastradio_1615202268_8e536c4e33.clearInfoTask(this.activity);
        this.activity.title = this.item.title;
        // A null result is shown as empty details rather than treated as a failure, so the dialog
        // still opens.
        if (info != null) {
            this.activity.artist = info.artist;
            this.activity.album = info.album;
            this.activity.genre = info.genre;
        } else {
            this.activity.artist = "";
            this.activity.album = "";
            this.activity.genre = "";
        }
        this.activity.lyrics = "";
        this.activity.url = this.item.url;
        Shoutcastradio_1615202268_8e536c4e33.resetTrackInfoScroll(this.activity);
        this.activity.infoReady = true;
        // The pending item is cleared only after infoReady is set, just before showDialog(2).
        Shoutcastradio_1615202268_8e536c4e33.clearPendingItem(this.activity);
        this.activity.showDialog(2);
    }
}
