/*
 * Turns a track-info lookup result into the activity's track-info dialog for the captured item. It
 * closes dialog 3, clears the info task, copies artist, album and year from the result (or empties
 * them when the result is null), takes title and description from the item, and opens dialog 2
 * last.
 */
package com.mivorio.dev315366.app303886;

// Anonymous inner class
final class Shoutcastradio_1615203598_e2ad0202e7_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615203598_e2ad0202e7 outer;
    final AudioItem item;

    Shoutcastradio_1615203598_e2ad0202e7_TrackInfoCallback(Shoutcastradio_1615203598_e2ad0202e7 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        outer.removeDialog(3);

        Shoutcastradio_1615203598_e2ad0202e7.clearInfoTask(outer);

        outer.trackInfoTitle = item.title;
        // A null result is not treated as an error: the dialog still opens, with empty artist,
        // album and year.
        if (info != null) {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        Shoutcastradio_1615203598_e2ad0202e7.resetTrackInfoScroll(outer);
        // Set after resetTrackInfoScroll and before clearPendingItem, which runs just before dialog
        // 2 is shown.
        outer.showingTrackInfo = true;

        Shoutcastradio_1615203598_e2ad0202e7.clearPendingItem(outer);

        outer.showDialog(2);
    }
}
