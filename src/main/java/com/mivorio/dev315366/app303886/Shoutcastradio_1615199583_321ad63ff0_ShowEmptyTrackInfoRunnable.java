package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199583_321ad63ff0_ShowEmptyTrackInfoRunnable
    implements Runnable
{
    final Shoutcastradio_1615199583_321ad63ff0 this$0;
    final AudioItem val$a;
    
    Shoutcastradio_1615199583_321ad63ff0_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615199583_321ad63ff0 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$a = audioitem;
    }

    /**
     * Fallback that opens the same dialog using only the item's title and description, with every
     * other track field empty.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Shoutcastradio_1615199583_321ad63ff0.clearInfoTask(this$0);
        Shoutcastradio_1615199583_321ad63ff0.clearPendingItem(this$0);
        this$0.trackInfoTitle = val$a.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        Shoutcastradio_1615199583_321ad63ff0.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
