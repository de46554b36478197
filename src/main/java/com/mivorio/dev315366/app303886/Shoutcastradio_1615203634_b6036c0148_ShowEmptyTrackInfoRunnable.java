/*
 * Opens the track-info dialog for the captured item without lookup data. Dialog 3 is closed, the
 * activity's info task and pending item are cleared, title and description come from the item, the
 * remaining fields become empty strings, and dialog 2 is shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203634_b6036c0148_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203634_b6036c0148 activity;
    final AudioItem item;

    Shoutcastradio_1615203634_b6036c0148_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203634_b6036c0148 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        // clearPendingItem runs before the fields are filled, the reverse of the
        // info-callback path; the dialog is opened last either way.
        this.activity.clearPendingItem();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Runs after all six text fields are assigned.
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
