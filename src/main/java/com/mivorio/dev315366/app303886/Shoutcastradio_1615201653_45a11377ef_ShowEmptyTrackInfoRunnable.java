/*
 * Opens dialog 2 for an AudioItem with no fetched track data. It removes dialog 3, calls the
 * activity's static helpers clearInfoTask and clearPendingItem, and copies the item's title and
 * description. It blanks artist, album, year and shoutcast, then calls resetTrackInfoScroll and
 * sets showingTrackInfo before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201653_45a11377ef_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615201653_45a11377ef activity;
    final AudioItem item;

    Shoutcastradio_1615201653_45a11377ef_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615201653_45a11377ef activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1615201653_45a11377ef.clearInfoTask(activity);
        Shoutcastradio_1615201653_45a11377ef.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615201653_45a11377ef.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
