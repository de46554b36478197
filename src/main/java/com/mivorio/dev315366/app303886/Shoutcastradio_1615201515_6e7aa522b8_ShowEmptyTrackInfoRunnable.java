/*
 * Runnable that shows dialog 2 for an item with only its own title and description. It removes
 * dialog 3, clears the info task and pending item, blanks artist, album, year and the shoutcast
 * slot, and resets the scroll.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201515_6e7aa522b8_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615201515_6e7aa522b8 owner;
    final AudioItem item;

    Shoutcastradio_1615201515_6e7aa522b8_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615201515_6e7aa522b8 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_1615201515_6e7aa522b8.clearInfoTask(owner);
        // Unlike TrackInfoCallback, clearPendingItem runs here before the fields are set, not
        // after.
        Shoutcastradio_1615201515_6e7aa522b8.clearPendingItem(owner);
        owner.trackInfoTitle = this.item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
        Shoutcastradio_1615201515_6e7aa522b8.resetTrackInfoScroll(owner);
        // showingTrackInfo is set to true just before showDialog(2), the last step.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
