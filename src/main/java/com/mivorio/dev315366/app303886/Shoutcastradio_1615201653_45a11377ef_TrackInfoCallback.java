/*
 * Applies a track info lookup result for one AudioItem to the activity and opens dialog 2. It
 * removes dialog 3 and calls clearInfoTask, then fills title and description from the item and
 * artist, album and year from the TrackInfo. It calls resetTrackInfoScroll, sets showingTrackInfo,
 * and calls clearPendingItem just before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201653_45a11377ef_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615201653_45a11377ef activity;
    final AudioItem item;

    Shoutcastradio_1615201653_45a11377ef_TrackInfoCallback(Shoutcastradio_1615201653_45a11377ef activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Shoutcastradio_1615201653_45a11377ef.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null TrackInfo does not stop the dialog; it only yields empty strings for these three
        // fields.
        if(trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615201653_45a11377ef.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1615201653_45a11377ef.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
