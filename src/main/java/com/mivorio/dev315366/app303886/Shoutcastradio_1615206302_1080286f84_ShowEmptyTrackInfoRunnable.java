/*
 * Runnable that opens dialog 2 for an item whose tags are unavailable. It removes dialog 3, then
 * clears the info task and the pending item through static helpers of the activity class. It then
 * fills trackInfo from the item, with artist, album, year and the Shoutcast field emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206302_1080286f84_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206302_1080286f84 activity;
    final AudioItem item;

    Shoutcastradio_1615206302_1080286f84_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206302_1080286f84 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1615206302_1080286f84.clearInfoTask(this.activity);
        // Unlike the callback version, the pending item is cleared here before trackInfoShowing
        // becomes true.
        Shoutcastradio_1615206302_1080286f84.clearPendingItem(this.activity);
        // The blanks below overwrite whatever an earlier item left in these fields.
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615206302_1080286f84.resetTrackInfoScroll(this.activity);
        this.activity.trackInfoShowing = true;
        this.activity.showDialog(2);
    }
}
