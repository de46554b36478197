/*
 * Fills the activity's track-info fields from a lookup result for the captured item and opens
 * dialog 2 in place of dialog 3. The title and description always come from the item; artist,
 * album and year come from the result, or become empty strings when it is null.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203634_b6036c0148_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615203634_b6036c0148 activity;
    final AudioItem item;

    Shoutcastradio_1615203634_b6036c0148_TrackInfoCallback(Shoutcastradio_1615203634_b6036c0148 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // Drops the finished lookup before the fields are refilled.
        this.activity.clearInfoTask();
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The stream text is cleared, so resetTrackInfoScroll runs with it empty.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.resetTrackInfoScroll();
        // Set before clearPendingItem and showDialog(2), so both run with the flag already true.
        this.activity.showingTrackInfo = true;
        this.activity.clearPendingItem();
        this.activity.showDialog(2);
    }
}
