/*
 * Shows the track-info dialog for an item without using a lookup result. It closes dialog 3,
 * clears the info task and pending item, fills the title and description from the captured
 * AudioItem, empties artist, album, year and shoutcast text, then opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

// Anonymous inner class
final class Shoutcastradio_1615203598_e2ad0202e7_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203598_e2ad0202e7 outer;
    final AudioItem item;

    Shoutcastradio_1615203598_e2ad0202e7_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203598_e2ad0202e7 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);

        Shoutcastradio_1615203598_e2ad0202e7.clearInfoTask(outer);

        // Here clearPendingItem runs before the fields are filled, while TrackInfoCallback runs it
        // after setting showingTrackInfo.
        Shoutcastradio_1615203598_e2ad0202e7.clearPendingItem(outer);

        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        // Called only once every text field holds its new value.
        Shoutcastradio_1615203598_e2ad0202e7.resetTrackInfoScroll(outer);
        outer.showingTrackInfo = true;

        outer.showDialog(2);
    }
}
