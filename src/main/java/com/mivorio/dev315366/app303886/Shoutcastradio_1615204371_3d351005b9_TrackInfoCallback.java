/*
 * Copies a track-info lookup result into the activity and opens dialog 2. It first closes dialog 3
 * and drops the info task. Title and description come from the stored item, and artist, album and
 * year come from the result. The Shoutcast field is emptied, the scroll reset and showingTrackInfo
 * set before the pending item is cleared.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204371_3d351005b9_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615204371_3d351005b9 activity;
    final AudioItem item;

    Shoutcastradio_1615204371_3d351005b9_TrackInfoCallback(Shoutcastradio_1615204371_3d351005b9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.trackInfoTitle = item.title;
        // With a null result, artist, album and year are set to empty strings.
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
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.clearPendingItem();
        activity.showDialog(2);
    }
}
