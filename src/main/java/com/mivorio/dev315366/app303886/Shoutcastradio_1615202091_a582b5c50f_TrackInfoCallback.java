/*
 * Applies a track info lookup result for one AudioItem and opens dialog 2. It removes dialog 3,
 * nulls infoTask, and takes title and description from the item and artist, album and year from
 * the TrackInfo. It then empties trackInfoShoutcast, zeroes trackInfoScrollY and sets
 * showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202091_a582b5c50f_TrackInfoCallback
        implements InfoCallback
{
    final Shoutcastradio_1615202091_a582b5c50f activity;

    final com.mivorio.dev315366.app303886.AudioItem item;

    Shoutcastradio_1615202091_a582b5c50f_TrackInfoCallback(Shoutcastradio_1615202091_a582b5c50f activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            // When trackInfo is null, the chained assignment gives all three fields the same empty
            // string.
            activity.trackInfoArtist =
                activity.trackInfoAlbum =
                activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The pending item is cleared after showingTrackInfo is set, unlike the Runnable variant,
        // which clears it earlier.
        activity.pendingInfoItem = null;
        activity.showDialog(2);
    }

}
