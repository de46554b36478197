/*
 * Applies a finished metadata lookup for one AudioItem to the owning activity, then replaces
 * dialog 3 with dialog 2. Title and description come from the item, the shoutcast field is
 * emptied, and showingTrackInfo is set before the pending item is cleared.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205644_2ecbf80ca3_TrackInfoCallback implements InfoCallback {
    Shoutcastradio_1615205644_2ecbf80ca3_TrackInfoCallback(Shoutcastradio_1615205644_2ecbf80ca3 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearInfoTask();
        outer.trackInfoTitle = item.title;
        // A null TrackInfo is accepted and gives empty artist, album and year instead of reading
        // its fields.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.clearPendingItem();
        outer.showDialog(2);
    }

    final Shoutcastradio_1615205644_2ecbf80ca3 outer;
    final AudioItem item;
}
