/*
 * Fills the activity's track-info fields from a lookup result and opens dialog 2. Dialog 3 is
 * removed and the info task cleared first. The title and description always come from the captured
 * item, while artist, album and year come from the result.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205795_bd9124b9bf_TrackInfoCallback implements InfoCallback {

    final Shoutcastradio_1615205795_bd9124b9bf activity;
    final AudioItem item;

    Shoutcastradio_1615205795_bd9124b9bf_TrackInfoCallback(Shoutcastradio_1615205795_bd9124b9bf activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        activity.removeDialog(3);
        Shoutcastradio_1615205795_bd9124b9bf.clearInfoTask(activity);
        activity.trackInfoTitle = this.item.title;
        // A null result gives empty artist, album and year instead of an early return, so the
        // dialog opens either way.
        if (track != null) {
            activity.trackInfoArtist = track.artist;
            activity.trackInfoAlbum = track.album;
            activity.trackInfoYear = track.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blanked on this path, whatever the result holds.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615205795_bd9124b9bf.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1615205795_bd9124b9bf.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
