/*
 * Runnable that fills the activity's track info fields for one AudioItem from the item alone and
 * then opens dialog 2. The activity's helpers are static and take the activity as their argument.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206090_edf23ed23a_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206090_edf23ed23a activity;
    final AudioItem item;

    Shoutcastradio_1615206090_edf23ed23a_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206090_edf23ed23a outerInstance, AudioItem item) {
        this.activity = outerInstance;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1615206090_edf23ed23a.clearInfoTask(this.activity);
        Shoutcastradio_1615206090_edf23ed23a.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // Blanked so that fields from an earlier item are not shown.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615206090_edf23ed23a.resetTrackInfoScroll(this.activity);
        // showingTrackInfo is set before showDialog(2), so the flag is already true when the
        // activity builds and prepares the dialog.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
