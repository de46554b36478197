/*
 * Opens dialog 2 for one AudioItem with empty details: it closes dialog 3, clears the info task
 * and pending item, takes title and URL from the item, blanks artist, album, genre and lyrics, and
 * resets the scroll before setting infoReady.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202268_8e536c4e33_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615202268_8e536c4e33 activity;
    final AudioItem item;

    Shoutcastradio_1615202268_8e536c4e33_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202268_8e536c4e33 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1615202268_8e536c4e33.clearInfoTask(this.activity);
        // The pending item is cleared before the fields are filled, whereas TrackInfoCallback
        // clears it after infoReady is set.
        Shoutcastradio_1615202268_8e536c4e33.clearPendingItem(this.activity);
        this.activity.title = this.item.title;
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.lyrics = "";
        this.activity.url = this.item.url;
        Shoutcastradio_1615202268_8e536c4e33.resetTrackInfoScroll(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
