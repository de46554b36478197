/*
 * Shows the track-info dialog for an item without lookup data. The activity's static helpers are
 * called first, then the fields are filled from the item and dialog 2 opens.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203528_dee463548c_ShowEmptyTrackInfoRunnable
        implements Runnable {
    final Shoutcastradio_1615203528_dee463548c activity;
    final AudioItem item;

    Shoutcastradio_1615203528_dee463548c_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203528_dee463548c activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1615203528_dee463548c.clearInfoTask(activity);
        // This is called before the fields are written, whereas TrackInfoCallback calls it
        // afterwards.
        Shoutcastradio_1615203528_dee463548c.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        // The description field takes the item's url, not its description.
        activity.trackInfoDescription = item.url;
        Shoutcastradio_1615203528_dee463548c.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
