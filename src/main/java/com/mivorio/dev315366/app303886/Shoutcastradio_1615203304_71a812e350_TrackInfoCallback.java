package com.mivorio.dev315366.app303886;

/**
 * Fills the activity's track info fields from a lookup result and shows the info dialog; a null
 * result leaves artist, album and year empty.
 */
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
        // The updater is stopped before the fields change and restarted after, so it picks up the
        // new track.
        activity.stopTrackInfoUpdaterService();
        activity.trackInfoTitle = item.title;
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
        activity.startTrackInfoUpdaterService();
        activity.showingTrackInfo = true;
        activity.enableNotificationInfo();
        activity.showDialog(2);
    }
}
