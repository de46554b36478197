/*
 * Runnable that shows dialog 2 for one AudioItem with blank metadata. It removes dialog 3 and
 * calls the static helpers to clear the info task and the pending item. Title and description are
 * taken from the item while artist, album, year and trackInfoShoutcast are emptied, and the scroll
 * is then reset.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203352_9c67c63c3a_ShowEmptyTrackInfoRunnable
    implements Runnable
{

    final Shoutcastradio_1615203352_9c67c63c3a activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615203352_9c67c63c3a.clearInfoTask(activity);
        // The pending item is cleared before the fields are filled, the opposite order from
        // TrackInfoCallback, which clears it last.
        Shoutcastradio_1615203352_9c67c63c3a.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615203352_9c67c63c3a.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1615203352_9c67c63c3a_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203352_9c67c63c3a final_shoutcastradio_1615203352_9c67c63c3a,
            AudioItem audioitem)
    {
        activity = final_shoutcastradio_1615203352_9c67c63c3a;
        item = audioitem;
    }
}
