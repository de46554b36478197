package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5_ShowEmptyTrackInfoRunnable
        implements Runnable
{

    final Shoutcastradio_1615199496_c2d2d982f5 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615199496_c2d2d982f5_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615199496_c2d2d982f5 s, AudioItem audioitem)
    {
                super();
                this.this$0 = s;
                val$item = audioitem;
    }

    @Override
    public final void run()
    {
                // This path shows the info dialog with blank track fields, using only the item's
                // title and description.
                this.this$0.removeDialog(3);
                Shoutcastradio_1615199496_c2d2d982f5.clearInfoTask(this.this$0);
                Shoutcastradio_1615199496_c2d2d982f5.clearPendingItem(this.this$0);
                this.this$0.trackInfoTitle = val$item.title;
                this.this$0.trackInfoYear = "";
                this.this$0.trackInfoArtist = "";
                this.this$0.trackInfoAlbum = "";
                this.this$0.trackInfoShoutcast = "";
                this.this$0.trackInfoDescription = val$item.description;
                Shoutcastradio_1615199496_c2d2d982f5.resetTrackInfoScroll(this.this$0);
                this.this$0.showingTrackInfo = true;
                this.this$0.showDialog(2);
    }
}
