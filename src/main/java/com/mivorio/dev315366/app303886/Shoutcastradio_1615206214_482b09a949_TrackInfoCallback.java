package com.mivorio.dev315366.app303886;

/**
 * Track info callback for one item; title and description always come from the item, the rest from
 * the result.
 */
final class Shoutcastradio_1615206214_482b09a949_TrackInfoCallback implements InfoCallback
{

    final Shoutcastradio_1615206214_482b09a949 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Removes dialog 3 and clears the info task before the info fields are filled and dialog 2
        // is shown.
        activity.removeDialog(3);
        Shoutcastradio_1615206214_482b09a949.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null result still shows the dialog, with empty artist, album and year, so no field
        // keeps the previous item's values.
        if (info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Cleared on both paths; the lookup result does not fill it here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615206214_482b09a949.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Runs after showingTrackInfo is set; the empty-info runnable clears the pending item
        // before filling anything.
        Shoutcastradio_1615206214_482b09a949.clearPendingItem(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1615206214_482b09a949_TrackInfoCallback(Shoutcastradio_1615206214_482b09a949 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
