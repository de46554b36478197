/*
 * Shows dialog 2 for the captured item without lookup data, after removing dialog 3 and clearing
 * the info task and pending item.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203699_df2c153061_ShowEmptyTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1615203699_df2c153061 owner;
    final AudioItem item;

    Shoutcastradio_1615203699_df2c153061_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203699_df2c153061 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Shoutcastradio_1615203699_df2c153061.clearInfoTask(owner);
        // Runs before the fields are filled, unlike the track-info callback, which calls it after
        // setting showingTrackInfo.
        Shoutcastradio_1615203699_df2c153061.clearPendingItem(owner);
        owner.trackInfoTitle = item.title;
        // Only title and description come from the item; the other four fields are emptied.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1615203699_df2c153061.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
