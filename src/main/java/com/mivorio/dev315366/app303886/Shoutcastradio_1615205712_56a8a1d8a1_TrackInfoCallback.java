/*
 * Turns a finished track info lookup for one AudioItem into the owner's displayed fields, closing
 * dialog 3 first and opening dialog 2 last.
 */
package com.mivorio.dev315366.app303886;

// Callback for the track info lookup
final class Shoutcastradio_1615205712_56a8a1d8a1_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615205712_56a8a1d8a1 outer;
    final AudioItem item;
    Shoutcastradio_1615205712_56a8a1d8a1_TrackInfoCallback(Shoutcastradio_1615205712_56a8a1d8a1 activity, AudioItem audioItem) {
        outer=activity;
        item=audioItem;
    }


    @Override
    public final void onInfo(TrackInfo info) {
        outer.removeDialog(3);

        outer.clearInfoTask();

        outer.trackInfoTitle = item.title;
        // A null info is accepted; artist, album and year are then set to empty strings instead of
        // being read from it.
        if (info != null)
        {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }

        // These two are set the same way whether or not info was null.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        outer.resetTrackInfoScroll();

        outer.showingTrackInfo = true;

        outer.clearPendingItem();

        outer.showDialog(2);
    }
}
