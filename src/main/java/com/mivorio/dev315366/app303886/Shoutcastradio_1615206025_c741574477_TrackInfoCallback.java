/*
 * Completes a track-info lookup for the stored AudioItem. onInfo closes dialog 3 and clears the
 * activity's info task. It copies title and description from the item and artist, album and year
 * from the TrackInfo, clears the Shoutcast field and resets scrolling. Finally it clears the
 * pending item and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206025_c741574477_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615206025_c741574477 activity;
    final AudioItem item;
    Shoutcastradio_1615206025_c741574477_TrackInfoCallback(
            Shoutcastradio_1615206025_c741574477 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
    	activity.removeDialog(3);
        Shoutcastradio_1615206025_c741574477.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        
        // A null result is not treated as an error: the same dialog opens with blank artist, album
        // and year.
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
        Shoutcastradio_1615206025_c741574477.resetTrackInfoScroll(activity);
        // Dialog 2 is shown only after the fields are filled.
        activity.showingTrackInfo = true;
        Shoutcastradio_1615206025_c741574477.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
