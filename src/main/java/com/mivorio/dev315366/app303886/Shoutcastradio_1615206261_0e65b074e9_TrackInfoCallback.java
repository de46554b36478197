/*
 * Callback that copies one audio item's track info into the activity's trackInfo fields before
 * opening dialog 2. Dialog 3 is removed and the info task cleared first, then the fields are set.
 * The pending item is cleared just before the dialog is shown.
 */
package com.mivorio.dev315366.app303886;

// When the track info retrieval process returns, populate dialog data fields and show dialog.
final class Shoutcastradio_1615206261_0e65b074e9_TrackInfoCallback implements InfoCallback {

    final Shoutcastradio_1615206261_0e65b074e9 activity;
    final AudioItem item;

    Shoutcastradio_1615206261_0e65b074e9_TrackInfoCallback(final Shoutcastradio_1615206261_0e65b074e9 mainActivity, final AudioItem audioItem) {
        activity = mainActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            // With no result the tags are blanked rather than left over from an earlier item.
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
