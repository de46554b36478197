/*
 * Callback that fills the activity's track-info fields from one item and its fetched TrackInfo,
 * then shows dialog 2. It removes dialog 3 and clears the info task first, and clears the pending
 * item just before the dialog opens.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201515_6e7aa522b8_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615201515_6e7aa522b8 owner;
    final AudioItem item;

    Shoutcastradio_1615201515_6e7aa522b8_TrackInfoCallback(final Shoutcastradio_1615201515_6e7aa522b8 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        Shoutcastradio_1615201515_6e7aa522b8.clearInfoTask(owner);
        owner.trackInfoTitle = this.item.title;
        // A non-null result supplies artist, album and year, while null sets each to an empty
        // string. trackInfoShoutcast is emptied in both cases.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
        Shoutcastradio_1615201515_6e7aa522b8.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        Shoutcastradio_1615201515_6e7aa522b8.clearPendingItem(owner);
        owner.showDialog(2);
    }
}
