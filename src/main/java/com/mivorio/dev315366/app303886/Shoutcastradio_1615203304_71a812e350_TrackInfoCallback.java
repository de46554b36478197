/*
 * Callback that fills the activity's track info fields from one AudioItem plus an optional
 * TrackInfo, then shows dialog 2. Dialog 3 is removed and infoTask nulled first, and the scroll
 * position is reset to 0.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203304_71a812e350_TrackInfoCallback implements InfoCallback{

    final AudioItem item;
    final Shoutcastradio_1615203304_71a812e350 activity;

    Shoutcastradio_1615203304_71a812e350_TrackInfoCallback(Shoutcastradio_1615203304_71a812e350 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.title;
        // For a null info, artist, album and year become empty strings, not null.
        // trackInfoShoutcast is blanked on both branches.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
