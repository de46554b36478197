package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class Shoutcastradio_1615203352_9c67c63c3a_ShowEmptyTrackInfoRunnable
    implements Runnable
{

    final Shoutcastradio_1615203352_9c67c63c3a this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1615203352_9c67c63c3a.clearInfoTask(this$0);
        Shoutcastradio_1615203352_9c67c63c3a.clearPendingItem(this$0);
        // All other fields are blanked so values from an earlier item are not shown.
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1615203352_9c67c63c3a.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1615203352_9c67c63c3a_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203352_9c67c63c3a final_shoutcastradio_1615203352_9c67c63c3a,
            AudioItem audioitem)
    {
        this$0 = final_shoutcastradio_1615203352_9c67c63c3a;
        val$item = audioitem;
    }
}
