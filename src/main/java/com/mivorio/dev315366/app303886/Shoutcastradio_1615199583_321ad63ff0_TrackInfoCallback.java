/*
 * Handles a finished track-info lookup for one item. onTrackInfo removes dialog 3, clears the info
 * task, fills the trackInfo fields, resets the scroll, raises showingTrackInfo, clears the pending
 * item and opens dialog 2, in that order.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199583_321ad63ff0_TrackInfoCallback implements InfoCallback
{
    final Shoutcastradio_1615199583_321ad63ff0 activity;
    final AudioItem item;
    
    Shoutcastradio_1615199583_321ad63ff0_TrackInfoCallback(Shoutcastradio_1615199583_321ad63ff0 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615199583_321ad63ff0.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // On null, artist, album and year are set to empty strings, so the dialog still opens with
        // the item's title and description.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = ""; 
        activity.trackInfoDescription = (item.description);
        Shoutcastradio_1615199583_321ad63ff0.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Cleared after showingTrackInfo is set, the opposite order from
        // ShowEmptyTrackInfoRunnable.
        Shoutcastradio_1615199583_321ad63ff0.clearPendingItem(activity);
        activity.showDialog(2);
    }
}
