/*
 * Shows dialog 2 for one item without reading tags: removes dialog 3 and clears the owner's info
 * task and pending item, then sets title and description from the item and every other field to an
 * empty string.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615140562_00b252b2a8_TrackInfoFallbackTask implements Runnable {
    final Shoutcastradio_1615140562_00b252b2a8 owner;
    final AudioItem item;
    
    Shoutcastradio_1615140562_00b252b2a8_TrackInfoFallbackTask(Shoutcastradio_1615140562_00b252b2a8 newOwner,
            AudioItem newItem) {
        this.owner = newOwner;
        this.item = newItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearInfoTask();
        owner.clearPendingItem();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The scroll reset and the flag come after the fields and before the dialog.
        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
