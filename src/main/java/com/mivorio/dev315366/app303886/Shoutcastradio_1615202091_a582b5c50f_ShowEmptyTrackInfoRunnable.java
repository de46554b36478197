package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the track info dialog with only the item's own title and description.
 */
final class Shoutcastradio_1615202091_a582b5c50f_ShowEmptyTrackInfoRunnable
        implements Runnable
{
    final Shoutcastradio_1615202091_a582b5c50f activity;

    final com.mivorio.dev315366.app303886.AudioItem item;

    Shoutcastradio_1615202091_a582b5c50f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202091_a582b5c50f activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Same steps as the InfoCallback path with no track info, except that the pending item is
        // cleared before the fields are set.
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.pendingInfoItem = null;
        activity.trackInfoTitle = item.title;
        // Chained assignment sets artist, album and year to the same empty string in one
        // statement.
        activity.trackInfoArtist = activity.trackInfoAlbum = activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Scroll is reset to 0 and the flag set before showDialog(2), so both hold when the dialog
        // is created.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
