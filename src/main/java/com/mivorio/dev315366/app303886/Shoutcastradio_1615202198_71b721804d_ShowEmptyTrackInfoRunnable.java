/*
 * Opens dialog 2 for an AudioItem with no fetched track data. It removes dialog 3, calls the
 * static helpers clearInfoTask and clearPendingItem, and copies the item's title and description.
 * It blanks artist, album, year and shoutcast, then calls resetTrackInfoScroll and sets
 * showingTrackInfo before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202198_71b721804d_ShowEmptyTrackInfoRunnable
    implements Runnable
{
    final Shoutcastradio_1615202198_71b721804d activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615202198_71b721804d.clearInfoTask(activity);
        Shoutcastradio_1615202198_71b721804d.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615202198_71b721804d.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1615202198_71b721804d_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615202198_71b721804d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
