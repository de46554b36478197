/*
 * Fills the activity's trackInfo fields and opens dialog 2 once a track-info lookup returns. It
 * first closes dialog 3 and drops the info task through static helpers. Title and description come
 * from the stored item, and artist, album and year come from the result. The Shoutcast field is
 * emptied before the scroll is reset.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204333_201a590511_TrackInfoCallback
    implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615204333_201a590511.clearInfoTask(activity);
        activity.trackInfoTitle = audioItem.title;
        // A null result still shows the dialog, with the artist, album and year fields left
        // empty.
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
        activity.trackInfoDescription = audioItem.description;
        Shoutcastradio_1615204333_201a590511.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Here the pending item is cleared after showingTrackInfo is true. The empty-info runnable
        // does the same step before it writes any field.
        Shoutcastradio_1615204333_201a590511.clearPendingItem(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1615204333_201a590511_TrackInfoCallback(Shoutcastradio_1615204333_201a590511 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final Shoutcastradio_1615204333_201a590511 activity;
    final AudioItem audioItem;
}
