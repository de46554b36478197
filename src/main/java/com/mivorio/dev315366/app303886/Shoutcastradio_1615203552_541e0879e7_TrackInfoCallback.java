/*
 * Completes a track-info lookup for one item. It removes dialog 3, nulls trackInfoTask, copies the
 * item and the returned TrackInfo into the activity's fields, nulls pendingItem and opens dialog
 * 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203552_541e0879e7_TrackInfoCallback implements InfoCallback {
    private final Shoutcastradio_1615203552_541e0879e7 activity;
    private final AudioItem item;

    Shoutcastradio_1615203552_541e0879e7_TrackInfoCallback(Shoutcastradio_1615203552_541e0879e7 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null TrackInfo still opens the dialog, and artist, album and year then hold empty
        // strings rather than null.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Fields are set before showDialog so the dialog shows this item, not the one shown
        // before.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // pendingItem is nulled only after every field is set.
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
