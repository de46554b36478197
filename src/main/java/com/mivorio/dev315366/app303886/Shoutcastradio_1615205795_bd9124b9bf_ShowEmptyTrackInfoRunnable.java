/*
 * Opens dialog 2 for an item without lookup data. It removes dialog 3 and clears the info task and
 * pending item through the activity's static helpers. It then copies only the item's title and
 * description, with artist, album, year and shoutcast set to empty strings.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205795_bd9124b9bf_ShowEmptyTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615205795_bd9124b9bf activity;
    final AudioItem item;

    Shoutcastradio_1615205795_bd9124b9bf_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205795_bd9124b9bf activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1615205795_bd9124b9bf.clearInfoTask(activity);
        Shoutcastradio_1615205795_bd9124b9bf.clearPendingItem(activity);
        activity.trackInfoTitle = this.item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        // The scroll reset comes after every field is written and before the flag and dialog.
        Shoutcastradio_1615205795_bd9124b9bf.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
