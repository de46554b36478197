/*
 * Shows track info built only from the AudioItem. run() closes dialog 3, clears the info task and
 * the pending item, and takes title and description from the item. It then opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205985_da90411953_TrackInfoLoadedTask implements Runnable {

    final Shoutcastradio_1615205985_da90411953 owner;
    final AudioItem item;

    Shoutcastradio_1615205985_da90411953_TrackInfoLoadedTask(Shoutcastradio_1615205985_da90411953 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        // 3: the "getting info" dialog, 2: the track info dialog
        owner.removeDialog(3);
        Shoutcastradio_1615205985_da90411953.clearInfoTask(owner);
        Shoutcastradio_1615205985_da90411953.clearPendingItem(owner);
        owner.trackInfoTitle = item.title;
        // No TrackInfo is consulted here, so artist, album, year and the Shoutcast field are
        // always empty on this path.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1615205985_da90411953.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
