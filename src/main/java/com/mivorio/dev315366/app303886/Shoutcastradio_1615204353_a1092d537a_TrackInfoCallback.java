/*
 * Applies a track-info lookup result to the activity and opens dialog 2. It closes dialog 3 and
 * drops the info task. It then sets the title and description from the item and artist, album and
 * year from the result, empties the Shoutcast field, resets the scroll, sets showingTrackInfo and
 * clears the pending item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204353_a1092d537a_TrackInfoCallback implements InfoCallback {
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearInfoTask();
        outer.trackInfoTitle = item.title;
        // A null result gives empty strings for the three result fields instead of keeping earlier
        // values.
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
    Shoutcastradio_1615204353_a1092d537a_TrackInfoCallback(final Shoutcastradio_1615204353_a1092d537a activity, final AudioItem audioItem) {
        outer = activity;
        item = audioItem;

    }

    private final Shoutcastradio_1615204353_a1092d537a outer;
    private final AudioItem item;
}
