/*
 * Callback that turns a TrackInfo result for one item into the activity's track-info fields and
 * opens dialog 2. Dialog 3 and the info task are cleared first. The title comes from the item,
 * artist, year and album from the result, and the description slot from the item's url.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201457_271519784e_TrackInfoCallback implements InfoCallback
{
    final Shoutcastradio_1615201457_271519784e activity;
    final AudioItem item;
    
    Shoutcastradio_1615201457_271519784e_TrackInfoCallback(Shoutcastradio_1615201457_271519784e activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615201457_271519784e.clearInfoTask(activity);
        activity.trackInfoTitle = item.title;
        // A null result is not treated as an error here: the three fetched fields become empty
        // strings and the dialog still opens.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoYear = trackInfo.year;
            activity.trackInfoAlbum = trackInfo.album;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.url;

        Shoutcastradio_1615201457_271519784e.resetTrackInfoScroll(activity);
        // showingTrackInfo is set before dialog 2 is shown, so the dialog opens with complete data.
        activity.showingTrackInfo = true;
        Shoutcastradio_1615201457_271519784e.clearPendingItem(activity);
        activity.showDialog(2);
    }
};
