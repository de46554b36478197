/*
 * Shows dialog 2 for one AudioItem without looked-up metadata. It removes dialog 3 and clears the
 * info task and pending item. The item supplies title and description, while artist, album, year
 * and shoutcast are emptied. Scrolling is then reset and showingTrackInfo set before the dialog
 * opens.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205644_2ecbf80ca3_ShowEmptyTrackInfoRunnable implements Runnable {
    Shoutcastradio_1615205644_2ecbf80ca3_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205644_2ecbf80ca3 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearInfoTask();
        outer.clearPendingItem();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Shoutcastradio_1615205644_2ecbf80ca3 outer;
    final AudioItem item;
}
