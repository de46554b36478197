/*
 * Applies a track info lookup result for one AudioItem to the activity through onInfo. Dialog 3 is
 * removed and clearInfoTask is called first. The title and description come from the item, and
 * artist, album and year from the TrackInfo. resetTrackInfoScroll then runs, showingTrackInfo is
 * set, and clearPendingItem is called just before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202198_71b721804d_TrackInfoCallback
    implements InfoCallback
{
    final Shoutcastradio_1615202198_71b721804d activity;
    final AudioItem item;

    @Override
    public final void onInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615202198_71b721804d.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null trackInfo still opens the dialog, with empty strings for artist, album and year.
        if(trackInfo != null)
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
        Shoutcastradio_1615202198_71b721804d.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1615202198_71b721804d.clearPendingItem(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1615202198_71b721804d_TrackInfoCallback(Shoutcastradio_1615202198_71b721804d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
