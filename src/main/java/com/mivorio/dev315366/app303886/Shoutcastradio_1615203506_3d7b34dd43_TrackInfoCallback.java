/*
 * Completes a track-info lookup for one item as a TrackInfoListener. It removes dialog 3, calls
 * clearInfoTask, fills the activity's track-info fields from the item and the returned TrackInfo,
 * calls clearPendingItem and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203506_3d7b34dd43_TrackInfoCallback implements TrackInfoListener {
    final Shoutcastradio_1615203506_3d7b34dd43 outer;
    final AudioItem item;

    Shoutcastradio_1615203506_3d7b34dd43_TrackInfoCallback(Shoutcastradio_1615203506_3d7b34dd43 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // 3 is the loading dialog, 2 the track details dialog
        outer.removeDialog(3);
        Shoutcastradio_1615203506_3d7b34dd43.clearInfoTask(outer);

        outer.trackInfoTitle = item.title;
        // A null TrackInfo still leads to the dialog, with empty strings for artist, album and
        // year.
        if(trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // trackInfoShoutcast is an empty string on both branches.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615203506_3d7b34dd43.resetTrackInfoScroll(outer);
        outer.showingTrackInfo = true;
        // This runs after the fields are set, whereas the empty-info runnable calls it before
        // them.
        Shoutcastradio_1615203506_3d7b34dd43.clearPendingItem(outer);

        // The details dialog opens only after every field is filled and showingTrackInfo is set.
        outer.showDialog(2);
    }
}
