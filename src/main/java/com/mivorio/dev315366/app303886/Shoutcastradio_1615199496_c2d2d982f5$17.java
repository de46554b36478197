package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5$17
        implements Runnable
{

    final Shoutcastradio_1615199496_c2d2d982f5 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615199496_c2d2d982f5$17(Shoutcastradio_1615199496_c2d2d982f5 s, AudioItem audioitem)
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
                Shoutcastradio_1615199496_c2d2d982f5.access$5200(this.this$0);
                Shoutcastradio_1615199496_c2d2d982f5.access$5400(this.this$0);
                this.this$0.trackInfoTitle = val$item.title;
                this.this$0.trackInfoYear = "";
                this.this$0.trackInfoArtist = "";
                this.this$0.trackInfoAlbum = "";
                this.this$0.trackInfoShoutcast = "";
                this.this$0.trackInfoDescription = val$item.description;
                Shoutcastradio_1615199496_c2d2d982f5.access$5000(this.this$0);
                this.this$0.showingTrackInfo = true;
                this.this$0.showDialog(2);
    }
}
