/*
 * Completes a track-info lookup for one item. It removes dialog 3, calls clearInfoTask, fills the
 * activity's fields from the item and the returned TrackInfo, calls clearPendingItem and opens
 * dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203528_dee463548c_TrackInfoCallback
        implements InfoCallback {
    final Shoutcastradio_1615203528_dee463548c activity;
    final AudioItem item;

    Shoutcastradio_1615203528_dee463548c_TrackInfoCallback(Shoutcastradio_1615203528_dee463548c activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Shoutcastradio_1615203528_dee463548c.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null TrackInfo gives empty artist, year and album, and the dialog still opens.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoYear = trackInfo.year;
            activity.trackInfoAlbum = trackInfo.album;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoShoutcast = "";
        // As in the empty-info runnable, the description shown is the item's url.
        activity.trackInfoDescription = item.url;
        Shoutcastradio_1615203528_dee463548c.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1615203528_dee463548c.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
