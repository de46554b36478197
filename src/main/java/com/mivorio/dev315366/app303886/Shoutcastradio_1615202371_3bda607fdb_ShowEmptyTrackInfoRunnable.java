/*
 * Opens dialog 2 for one AudioItem with no track details: it closes dialog 3, drops trackInfoTask
 * and the pending item, takes title and description from the item, blanks artist, album, year and
 * shoutcast, and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202371_3bda607fdb_ShowEmptyTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1615202371_3bda607fdb activity;

    Shoutcastradio_1615202371_3bda607fdb_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202371_3bda607fdb activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        // Unlike the info callback, the pending item is cleared here before the fields are set.
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The scroll offset goes back to 0 for each item shown this way.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
