/*
 * Runnable that opens dialog 2 for an item without fetched metadata. It removes dialog 3, clears
 * the info task and pending item, blanks artist, year, album and the shoutcast slot, and takes the
 * title from the item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201457_271519784e_ShowEmptyTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1615201457_271519784e activity;
    final AudioItem item;
    
    Shoutcastradio_1615201457_271519784e_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615201457_271519784e activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615201457_271519784e.clearInfoTask(activity);
        Shoutcastradio_1615201457_271519784e.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        // The description slot is filled from the item's url here, not from a description field.
        activity.trackInfoDescription = item.url;

        Shoutcastradio_1615201457_271519784e.resetTrackInfoScroll(activity);
        // showingTrackInfo is set before showDialog, as in the track-info callback, so dialog 2 does not
        // see partial data.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
};
