/*
 * Fills the activity's track-info state for an item when there is no lookup result, then opens
 * dialog 2. It removes dialog 3 and clears the info task and the pending item first. Only the
 * item's title and description are kept; artist, album, year and shoutcast are set to empty
 * strings.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205734_7b917f4b10_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205734_7b917f4b10 activity;
    final AudioItem item;

    Shoutcastradio_1615205734_7b917f4b10_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205734_7b917f4b10 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        this.activity.clearPendingItem();
        // Title and description come from the captured item, so they are the values the item held
        // when run executes.
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        // The flag is set before showDialog(2) is called, so it is already true when the dialog is
        // requested.
        this.activity.showDialog(2);
    }
}
