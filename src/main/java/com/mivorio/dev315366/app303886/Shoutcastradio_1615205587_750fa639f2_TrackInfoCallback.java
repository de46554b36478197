/*
 * Applies a track-info lookup result and opens dialog 2. It closes dialog 3 and drops the info
 * task. Title and description are taken from the stored item, and artist, album and year from the
 * result. The Shoutcast field is emptied, then the scroll is reset, showingTrackInfo is set and
 * the pending item is cleared.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205587_750fa639f2_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615205587_750fa639f2 activity;
    final AudioItem item;

    Shoutcastradio_1615205587_750fa639f2_TrackInfoCallback (Shoutcastradio_1615205587_750fa639f2 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.trackInfoTitle = item.title;

        // A null result blanks the three result fields, so the dialog opens with only the item's
        // title and description.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();

        activity.showingTrackInfo = true;
        activity.clearPendingItem();
        activity.showDialog(2);
    }
}
