package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206214_482b09a949_ShowEmptyTrackInfoRunnable implements Runnable
{

    final Shoutcastradio_1615206214_482b09a949 this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        // Shows the info dialog without looking anything up: only title and description come from
        // the item, and every other field is cleared.
        this$0.removeDialog(3);
        Shoutcastradio_1615206214_482b09a949.clearInfoTask(this$0);
        Shoutcastradio_1615206214_482b09a949.clearPendingItem(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1615206214_482b09a949.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Shoutcastradio_1615206214_482b09a949_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206214_482b09a949 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }
}
