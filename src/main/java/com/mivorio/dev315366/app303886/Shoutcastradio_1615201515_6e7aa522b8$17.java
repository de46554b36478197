package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows dialog 2 with only the item's title and description, replacing dialog 3.
 */
final class Shoutcastradio_1615201515_6e7aa522b8$17 implements Runnable {
    final Shoutcastradio_1615201515_6e7aa522b8 owner;
    final AudioItem item;

    Shoutcastradio_1615201515_6e7aa522b8$17(final Shoutcastradio_1615201515_6e7aa522b8 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_1615201515_6e7aa522b8.access$5200(owner);
        // Unlike the callback in $16, access$5400 runs here before the fields are set, not after.
        Shoutcastradio_1615201515_6e7aa522b8.access$5400(owner);
        owner.trackInfoTitle = this.item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = this.item.description;
        Shoutcastradio_1615201515_6e7aa522b8.access$5000(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
