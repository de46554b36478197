/*
 * Shows dialog 2 for an item without fetched details. It closes dialog 3, drops the info task and
 * clears the pending item before writing any field. It then keeps the item's title and
 * description, blanks the other four text fields, resets the scroll and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204371_3d351005b9_ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615204371_3d351005b9 activity;
    final AudioItem item;

    Shoutcastradio_1615204371_3d351005b9_ShowTrackInfoRunnable(Shoutcastradio_1615204371_3d351005b9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.clearPendingItem();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
