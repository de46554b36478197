/*
 * Handles a finished TrackInfo lookup for one AudioItem. It removes dialog 3, clears the info
 * task, fills the owner's trackInfo fields and opens dialog 2. Title and description always come
 * from the item, whatever the lookup returned.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205944_3f90a36632_TrackInfoLoadedListener implements InfoCallback {
    private final Shoutcastradio_1615205944_3f90a36632 activity;
    private final AudioItem item;

    Shoutcastradio_1615205944_3f90a36632_TrackInfoLoadedListener(Shoutcastradio_1615205944_3f90a36632 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.trackInfoTitle = item.title;
        // When info is null, artist, album and year become empty strings, so the dialog gets no
        // nulls from a missing result.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast text is emptied on every call.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();
        // The flag is set before clearPendingItem runs, so the refresh sees the dialog as
        // showing.
        activity.showingTrackInfo = true;
        activity.clearPendingItem();
        activity.showDialog(2);
    }
}
