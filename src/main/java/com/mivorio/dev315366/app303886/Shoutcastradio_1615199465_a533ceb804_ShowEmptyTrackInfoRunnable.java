/*
 * Opens the track info dialog for an item with no fetched metadata. run() drops dialog 3, clears
 * the activity's info task and pending item, fills title and description from the item, blanks
 * every other track field and then shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

class Shoutcastradio_1615199465_a533ceb804_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615199465_a533ceb804 activity;
    private final AudioItem item;

    Shoutcastradio_1615199465_a533ceb804_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615199465_a533ceb804 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public void run() {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        this.activity.clearPendingItem();
        this.activity.trackInfoTitle = this.item.title;
        // Blank strings, not null, are written, the same values TrackInfoCallback uses when its
        // TrackInfo is null.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
