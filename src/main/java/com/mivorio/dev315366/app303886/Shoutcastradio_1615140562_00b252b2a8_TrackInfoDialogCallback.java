/*
 * Fills the owner's track info fields for one item from a TrackInfo and shows dialog 2: title and
 * description come from the item, and artist, album and year from the info.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615140562_00b252b2a8_TrackInfoDialogCallback implements InfoCallback {
    final Shoutcastradio_1615140562_00b252b2a8 owner;
    final AudioItem item;
    
    Shoutcastradio_1615140562_00b252b2a8_TrackInfoDialogCallback(Shoutcastradio_1615140562_00b252b2a8 newOwner,
            final AudioItem newItem) {
        this.owner = newOwner;
        this.item = newItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. clearInfoTask must run before the fields
        // below are set, or it would clear them.
        owner.removeDialog(3);
        owner.clearInfoTask();
        owner.trackInfoTitle = this.item.title;
        // A null info still shows the dialog, with artist, album and year as empty strings rather
        // than null.
        if (null != trackInfo) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        // The pending item is cleared only after every field is set and the flag is raised, right
        // before dialog 2 is shown.
        owner.clearPendingItem();
        owner.showDialog(2);
    }
}
