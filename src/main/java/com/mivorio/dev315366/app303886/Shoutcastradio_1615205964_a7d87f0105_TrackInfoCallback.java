/*
 * Completes a track-info request for the stored AudioItem. When the result arrives, it removes
 * dialog 3 and clears the activity's info task. It then fills the activity's track-info fields
 * from the item and the TrackInfo, resets the scroll, clears the pending item and opens dialog 2
 * to display them.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205964_a7d87f0105_TrackInfoCallback implements InfoCallback
{

    final Shoutcastradio_1615205964_a7d87f0105 activity;
    final AudioItem item;

    Shoutcastradio_1615205964_a7d87f0105_TrackInfoCallback(Shoutcastradio_1615205964_a7d87f0105 shoutcastRadioActivity, AudioItem trackItem)
    {
        activity = shoutcastRadioActivity;
        item = trackItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615205964_a7d87f0105.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null TrackInfo still opens dialog 2, with artist, album and year set to empty strings.
        // Title and description come from the item on both paths.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615205964_a7d87f0105.resetTrackInfoScroll(activity);
        activity.trackInfoShowing = true;
        Shoutcastradio_1615205964_a7d87f0105.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
