/*
 * Runnable that opens dialog 2 for one AudioItem from the item alone. After dialog 3 is removed
 * and the info task and pending item are cleared, the title and description are copied, artist,
 * album, year and the shoutcast field are emptied, and the scroll is reset.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206214_482b09a949_ShowEmptyTrackInfoRunnable implements Runnable
{

    final Shoutcastradio_1615206214_482b09a949 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615206214_482b09a949.clearInfoTask(activity);
        Shoutcastradio_1615206214_482b09a949.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615206214_482b09a949.resetTrackInfoScroll(activity);
        // Set before showDialog(2), so the flag is true while the dialog is built.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1615206214_482b09a949_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206214_482b09a949 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
