/*
 * Receives a TrackInfo result for the stored AudioItem and closes dialog 3. It copies the item's
 * title and description plus the result's artist, album and year into the owner, clears the
 * pending item, and then shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205985_da90411953_TrackInfoLoadedListener implements TrackInfoListener {

    final Shoutcastradio_1615205985_da90411953 owner;
    final AudioItem item;

    Shoutcastradio_1615205985_da90411953_TrackInfoLoadedListener(Shoutcastradio_1615205985_da90411953 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // 3: the "getting info" dialog, 2: the track info dialog
        owner.removeDialog(3);
        Shoutcastradio_1615205985_da90411953.clearInfoTask(owner);
        owner.trackInfoTitle = item.title;
        // A null result is not treated as a failure: dialog 2 still opens, with artist, album and
        // year blank.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // trackInfoShoutcast is blanked on both paths, so no value from an earlier track remains
        // in it.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1615205985_da90411953.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        Shoutcastradio_1615205985_da90411953.clearPendingItem(owner);
        owner.showDialog(2);
    }
}
