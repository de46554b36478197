/*
 * Fills the activity's track info fields for one item from read tags and shows dialog 2: title and
 * description come from the item, and artist, album and year from the TrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_TrackInfoCallback implements InfoCallback {
        final ShoutcastradioActivity activity; final AudioItem track;

    ShoutcastradioActivity_TrackInfoCallback(ShoutcastradioActivity activity, AudioItem item) {
        this.activity = activity;
        this.track = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        ShoutcastradioActivity.clearInfoTask(activity);
        activity.trackInfoTitle = this.track.title;
        // A null info still shows the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The extra field is blank on both paths.
        activity.trackInfoExtra = "";
        activity.trackInfoDescription = this.track.description;
        ShoutcastradioActivity.resetTrackInfoScroll(activity);
        activity.trackInfoReady = true;
        ShoutcastradioActivity.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
