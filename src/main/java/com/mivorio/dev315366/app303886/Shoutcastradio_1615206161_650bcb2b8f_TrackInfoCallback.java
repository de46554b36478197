/*
 * Listener that gets a TrackInfo for one AudioItem and shows it in dialog 2. Dialog 3 is removed
 * and the info task cleared. The title and description are taken from the item, artist, album and
 * year from the TrackInfo, and the shoutcast field is always emptied before the scroll is reset.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206161_650bcb2b8f_TrackInfoCallback implements TrackInfoListener {

    final Shoutcastradio_1615206161_650bcb2b8f activity;
    private final AudioItem item;

    Shoutcastradio_1615206161_650bcb2b8f_TrackInfoCallback(Shoutcastradio_1615206161_650bcb2b8f outer, AudioItem item) {
        activity = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        Shoutcastradio_1615206161_650bcb2b8f.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // Use the received track information if there is any.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            // With a null TrackInfo the dialog still opens, with these fields empty so no earlier
            // track's values are shown.
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615206161_650bcb2b8f.resetTrackInfoScroll(activity);
        // Set before clearPendingItem and showDialog so those calls see the info as showing.
        activity.showingTrackInfo = true;
        Shoutcastradio_1615206161_650bcb2b8f.clearPendingItem(activity);
        activity.showDialog(2);
    }

}
